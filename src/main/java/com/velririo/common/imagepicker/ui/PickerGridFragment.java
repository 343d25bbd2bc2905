/*
 * Shows the device's images from the media store in a grid and lets the user pick either one image
 * or an ordered set of up to DEFAULT_MAX_SELECTION images. The chosen file paths go back to the
 * calling activity as its result. When the activity is created, a query runs on an io thread, and
 * its single list fills both the grid and a folder list in a bottom sheet. Tapping a folder row
 * swaps the grid to that folder's cells. pickedImagePathList is the shared state: each picked
 * cell's number is its index in that list plus one, and adjustOrder, onItemClicked and the options
 * menu all read it. A camera menu item captures a new photo into a fresh file and returns it at
 * once.
 */
package com.velririo.common.imagepicker.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.AbstractGridFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;
import com.velririo.common.adapter.CommonRcvAdapter;
import com.velririo.common.imagepicker.entity.ImageCell;
import com.velririo.common.imagepicker.entity.ImageFolder;
import com.squareup.picasso.Picasso;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PickerGridFragment extends AbstractGridFragment {
    /**
     * Limit on picks in multi mode. It is also the total shown in the title and the number named
     * in the limit toast.
     */
    private static final int DEFAULT_MAX_SELECTION = 10;
    /**
     * Used both as the incoming intent extra with paths already picked and as the result extra
     * with the final ordered list.
     */
    public static final String KEY_PICKED_PATH_ARRAY_LIST = "key_path_list";
    public static final String KEY_PICKED_SINGLE_PHOTO_PATH = "key_single_path";
    /**
     * getLaunchIntent stores this flag as an intent extra, while onActivityCreated reads it from
     * getArguments(), so the value seen is whatever the fragment arguments hold; when absent it
     * reads as false.
     */
    private static final String KEY_CHOICE_MODE_SINGLE = "key_choice_mode_single";
    /**
     * Picked paths in pick order: the path at index i is the cell labelled i+1. onActivityCreated
     * replaces this list with the intent's list when one was passed.
     */
    private ArrayList<String> pickedImagePathList = new ArrayList<String>();
    private boolean singleChoiceMode = false;

    @BindView(R.id.bottomSheetHeaderText)
    TextView bottomHeaderTextView;
    @BindView(R.id.arrowView)
    ImageView arrowView;
    @BindView(R.id.bottomSheet)
    View bottomSheetView;
    @BindView(R.id.folderList)
    RecyclerView mFolderView;
    /**
     * Null until setupFolderSpinner runs after the media list arrives, which is why
     * toggleBottomSheet checks it.
     */
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Kept so onDestroyView can stop the query, so its callbacks no longer reach views that are
     * gone.
     */
    private Subscription mediaSubscription;

    private CommonRcvAdapter<ImageFolder> mFolderAdapter = new CommonRcvAdapter<ImageFolder>(null) {
        @Override
        public int getItemType(ImageFolder model) {
            return 0;
        }

        @Override
        public AdapterItem createItem(int type) {
            return new SimpleFolderItem();
        }

        // Folder cells are the same objects as in the all-images list, but renumbering after an
        // unpick only touches the cells on screen. Running adjustOrder here refreshes the numbers
        // of picked cells before the grid shows them.
        @Override
        public void onListItemClicked(int position, ImageFolder item) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            adjustOrder(item.getCellList());
            bottomHeaderTextView.setText(item.getDisplayName());
            mAdapter.setData(item.getCellList());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean onListItemLongClicked(int position, ImageFolder item) {
            return false;
        }
    };

    private CommonRcvAdapter<ImageCell> mAdapter = new CommonRcvAdapter<ImageCell>(null) {

        @Override
        public int getItemType(ImageCell model) {
            return 0;
        }

        @Override
        public AdapterItem createItem(int type) {
            return createGridItem();
        }

        @Override
        public void onListItemClicked(int position, ImageCell item) {
            PickerGridFragment.this.onItemClicked(position, item);
        }

        @Override
        public boolean onListItemLongClicked(int position, ImageCell item) {
            return PickerGridFragment.this.onItemLongClicked(position, item);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_picker_grid;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The second getLaunchIntent overload passes paths to preselect; without the extra the
        // empty list stays.
        if (getActivity().getIntent().getStringArrayListExtra(KEY_PICKED_PATH_ARRAY_LIST) != null) {
            pickedImagePathList = getActivity().getIntent().getStringArrayListExtra(KEY_PICKED_PATH_ARRAY_LIST);
        }
        singleChoiceMode = getArguments().getBoolean(KEY_CHOICE_MODE_SINGLE);
        setHasOptionsMenu(true);
        // Runs here because the query needs the activity's ContentResolver.
        initializeData();
    }

    private void initializeData() {
        // The query runs on an io thread and results arrive on the main thread, where views may be
        // changed. The source emits the whole list once and then completes.
        mediaSubscription = getAllMediaThumbnailPathObservable(getActivity().getContentResolver()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ImageCell>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the message is shown as a toast, and displayContent is not called.
                e.printStackTrace();
                CommonUtils.showToast(e.getMessage(), getActivity());
            }

            @Override
            public void onNext(List<ImageCell> imageCells) {
                // The folder list and its header are built first, then picked cells get their
                // numbers before the grid gets its data. In single mode the total passed to
                // setTitleCount is 1, which it turns into the plain title.
                setupFolderSpinner(imageCells);
                adjustOrder(imageCells);
                mAdapter.setData(imageCells);
                mAdapter.notifyDataSetChanged();
                setTitleCount(pickedImagePathList.size(), singleChoiceMode ? 1 : DEFAULT_MAX_SELECTION);
                displayContent();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Null when the view is destroyed before onActivityCreated started the query.
        if (mediaSubscription != null) {
            mediaSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Groups cells by parent directory. contains and indexOf use ImageFolder.equals, so grouping
     * depends on how that compares two folders made from the same directory. Example: /a/x.jpg,
     * /b/y.jpg and /a/z.jpg give folder a with [x, z] and folder b with [y]. Each cell scans the
     * folder list, so cost grows with cells times folders.
     */
    private List<ImageFolder> getFolderList(List<ImageCell> imageCells) {
        List<ImageFolder> imageFolderList = new ArrayList<ImageFolder>();
        for (ImageCell imageCell : imageCells) {
            File folder = new File(imageCell.getImgPath()).getParentFile();
            ImageFolder imageFolder = new ImageFolder(folder.getName(), folder.getAbsolutePath());
            if (imageFolderList.contains(imageFolder)) {
                ImageFolder parentFolder = imageFolderList.get(imageFolderList.indexOf(imageFolder));
                parentFolder.addImageCell(imageCell);
            } else {
                imageFolder.addImageCell(imageCell);
                imageFolderList.add(imageFolder);
            }
        }
        // String.compareTo is case-sensitive, so a folder named "B" sorts before one named "a".
        Collections.sort(imageFolderList, new Comparator<ImageFolder>() {
            @Override
            public int compare(ImageFolder lhs, ImageFolder rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        // Added after sorting so the all-images entry, which holds the full list under the path
        // "/", stays at index 0. setupFolderSpinner reads index 0 for the header text.
        ImageFolder allImages = new ImageFolder(getString(R.string.text_all_images), "/");
        allImages.setImageCellList(imageCells);
        imageFolderList.add(0, allImages);
        return imageFolderList;
    }

    @OnClick(R.id.bottomSheetHeader)
    protected void onBottomSheetHeaderClicked() {
        toggleBottomSheet();
    }

    /**
     * Only the two settled states switch; a tap while the sheet is dragging or settling does
     * nothing.
     */
    private void toggleBottomSheet() {
        if (bottomSheetBehavior != null) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Fills the folder list and sets up the bottom sheet, starting collapsed with the header
     * showing the all-images entry.
     */
    private void setupFolderSpinner(List<ImageCell> imageCells) {
        List<ImageFolder> imageFolderList = getFolderList(imageCells);
        mFolderView.setAdapter(mFolderAdapter);
        mFolderView.setItemAnimator(new DefaultItemAnimator());
        mFolderView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mFolderView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.grey_400)
                .size(1)
                .showLastDivider()
                .build());
        mFolderAdapter.setData(imageFolderList);
        mFolderAdapter.notifyDataSetChanged();
        bottomHeaderTextView.setText(imageFolderList.get(0).getDisplayName());

        // BottomSheetBehavior.from reads the sheet view's layout params, so bottomSheetView must
        // sit in a CoordinatorLayout with a bottom sheet behavior, or this throws.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow points up while collapsed and down while expanded; other states leave
                // it as it is.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    arrowView.setImageResource(R.drawable.ic_triangle_arrow_up);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    arrowView.setImageResource(R.drawable.ic_triangle_arrow_down);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Sets each picked cell's order to its 1-based position in pickedImagePathList and leaves
     * cells that are not picked unchanged. Example: picks [p, q] give p order 1 and q order 2.
     */
    private void adjustOrder(List<ImageCell> imageCells) {
        for (ImageCell imageCell : imageCells) {
            if (pickedImagePathList.contains(imageCell.getImgPath())) {
                imageCell.setOrder(pickedImagePathList.indexOf(imageCell.getImgPath()) + 1);
            }
        }
    }

    /**
     * Example: 3 picks of 10 formats action_attach_photo_num with 3 and 10, while a total of 1 or
     * less shows the plain title. The activity check skips the update when the fragment is
     * detached.
     */
    private void setTitleCount(int current, int total) {
        if (getActivity() != null) {
            if (total > 1) {
                getActivity().setTitle(String.format(getString(R.string.action_attach_photo_num), current, total));
            } else {
                getActivity().setTitle(R.string.action_attach_photo);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_image_picker, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                onPhotoPickConfirmed();
                return true;
            case R.id.menu_camera:
                dispatchTakePictureIntent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In single mode a tap returns at once, so confirm is hidden. In multi mode, camera shows
        // only when a camera exists and nothing is picked, and confirm shows once something is
        // picked. onItemClicked calls invalidateOptionsMenu so this runs again after each tap.
        if (singleChoiceMode) {
            menu.findItem(R.id.menu_confirm).setVisible(false);
        } else {
            menu.findItem(R.id.menu_camera).setVisible(Utils.isCameraAvailable(getActivity())
                    && !isAnyItemPicked());
            menu.findItem(R.id.menu_confirm).setVisible(isAnyItemPicked());
        }
    }

    private boolean isAnyItemPicked() {
        return !pickedImagePathList.isEmpty();
    }

    /**
     * Returns one path under its own key and finishes the host activity.
     */
    private void onSinglePhotoPickConfirmed(final String singlePhotoPath) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PICKED_SINGLE_PHOTO_PATH, singlePhotoPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void onPhotoPickConfirmed() {
        Intent intent = new Intent();
        // The list goes out in pick order, so callers receive images in the numbered order shown
        // on the cells.
        intent.putStringArrayListExtra(KEY_PICKED_PATH_ARRAY_LIST, pickedImagePathList);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private AdapterItem createGridItem() {
        return new ImageCellItem(getActivity());
    }

    private boolean onItemLongClicked(int position, ImageCell item) {

        return false;
    }

    private void onItemClicked(int position, ImageCell item) {
        if (singleChoiceMode) {
            onSinglePhotoPickConfirmed(item.getImgPath());
        } else {
            // Unpicking removes the path, hides this cell's number and renumbers every other shown
            // cell that still has one. Example: with picks [a, b, c], tapping a leaves [b, c], so
            // b goes from 2 to 1 and c from 3 to 2.
            if (pickedImagePathList.contains(item.getImgPath())) {
                pickedImagePathList.remove(item.getImgPath());
                item.setOrder(-1);
                for (ImageCell imageCell : mAdapter.getData()) {
                    // Order -1 marks an unpicked cell, including the one just tapped; without this
                    // skip indexOf would give -1, plus one, and the cell would show 0.
                    if (imageCell.getOrder() == -1) continue;
                    imageCell.setOrder(pickedImagePathList.indexOf(imageCell.getImgPath()) + 1);
                }
                // Refreshes the whole grid because any number of cells may have been renumbered.
                mAdapter.notifyDataSetChanged();
            } else if (pickedImagePathList.size() < DEFAULT_MAX_SELECTION) {
                pickedImagePathList.add(item.getImgPath());
                // The new pick's number equals the list size after the add, so only this one cell
                // needs redrawing.
                item.setOrder(pickedImagePathList.size());
                mAdapter.notifyItemChanged(position);
            } else {
                // At the limit the tap is refused with a toast naming the limit, and nothing
                // changes.
                CommonUtils.showToast(String.format(getString(R.string.msg_max_select_num), DEFAULT_MAX_SELECTION), getActivity());
            }

            // Title and menu refresh after every multi-mode tap, including a refused one.
            setTitleCount(pickedImagePathList.size(), DEFAULT_MAX_SELECTION);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * DATA gives the file path that becomes the cell's key, and SIZE filters out empty files.
     * DATE_ADDED is projected but not read below; ordering comes from the sort clause.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED
    };

    /**
     * Returns images newest first and skips rows with size 0. Returns an empty list if the query
     * gives no cursor. If reading throws, the exception is rethrown. The cursor is closed on both
     * paths.
     */
    private List<ImageCell> getAllMediaThumbnailsPath(ContentResolver cr) {
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final Cursor cursor = cr.query(uri, IMAGE_PROJECTION, null, null, "date_added DESC");
        if (cursor == null) {
            return new ArrayList<ImageCell>();
        }
        List<ImageCell> result = null;
        try {
            // getCount only sizes the list up front; rows with size 0 are dropped, so the list may
            // end up shorter.
            result = new ArrayList<ImageCell>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // The columns are present because they are in the projection, so
                    // getColumnIndex finds them on each row.
                    final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (size > 0) {
                        result.add(new ImageCell(data));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;

        } catch (Exception e) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // Rethrown unchecked so it leaves the OnSubscribe call, from which RxJava routes it to
            // the observer's onError and its toast.
            throw new RuntimeException(e);
        }
    }

    /**
     * Emits exactly one list and then completes, or an error if reading fails. The query runs on
     * whatever thread subscribeOn picks.
     */
    private Observable<List<ImageCell>> getAllMediaThumbnailPathObservable(final ContentResolver cr) {
        return Observable.create(new Observable.OnSubscribe<List<ImageCell>>() {
            @Override
            public void call(Subscriber<? super List<ImageCell>> subscriber) {
                subscriber.onNext(getAllMediaThumbnailsPath(cr));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Path of the file last created for the camera; createImageFile sets it and onActivityResult
     * reads it once the camera returns.
     */
    String mCurrentPhotoPath;
    /**
     * Request code that onActivityResult matches to tell a camera result apart from other results.
     */
    static final int REQUEST_TAKE_PHOTO = 200;

    /**
     * Creates a file in a velririo directory on external storage, named IMAGE_yyyyMMdd_HHmmss_
     * plus digits and .jpg. createTempFile adds the digits, so two shots in the same second get
     * different names. The mkdirs result is not checked. If the directory is missing,
     * createTempFile throws IOException.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMAGE_" + timeStamp + "_";
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/velririo");
        myDir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", myDir);
        // Stored before the camera starts so the result handler knows where the photo was written.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes on only if some app handles image capture; otherwise the menu tap does nothing.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // If the file cannot be created, the camera is not started and no message is
                // shown.
                return;
            }
            if (photoFile != null) {
                // FileProvider turns the file into a content URI to pass as the camera's output
                // target. The authority must match a provider declared for this app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getContext(), "com.velririo.clickmoney.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void galleryAddPic() {
        // Asks the media scanner to index the new photo so later media store queries include it;
        // skipped when no path was recorded.
        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            getContext().sendBroadcast(mediaScanIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled captures are ignored. In multi mode the new photo is
        // appended after any picks and the whole list is returned at once, so ten picks plus a
        // photo give eleven paths.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            galleryAddPic();
            if (singleChoiceMode) {
                onSinglePhotoPickConfirmed(mCurrentPhotoPath);
            } else {
                pickedImagePathList.add(mCurrentPhotoPath);
                onPhotoPickConfirmed();
            }
        }
    }

    /**
     * Grid cell view: binds its views from the row root, then on each bind shows the order badge
     * and loads the image file.
     */
    static class ImageCellItem implements AdapterItem<ImageCell> {
        @BindView(R.id.image)
        ImageView imageView;
        @BindView(R.id.order)
        TextView orderView;
        @BindView(R.id.orderContainer)
        View orderContainer;

        private Context context;

        ImageCellItem(Context context) {
            this.context = context;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_picker_image_cell;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ImageCell model, int position) {
            // Order -1 means unpicked; any other value is shown as the badge number, so order 2
            // shows "2".
            if (model.getOrder() != -1) {
                orderContainer.setVisibility(View.VISIBLE);
                orderView.setText(String.valueOf(model.getOrder()));
            } else {
                orderContainer.setVisibility(View.GONE);
            }
            // Picasso's fit() waits for the view's measured size before loading, and centerCrop
            // fills that size without distorting the image.
            Picasso.with(context).load(new File(model.getImgPath())).fit().centerCrop().into(imageView);
        }
    }

    /**
     * Folder row view that shows the folder's display name in a platform text1 TextView.
     */
    static class SimpleFolderItem implements AdapterItem<ImageFolder> {
        @BindView(android.R.id.text1)
        TextView textView;

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_simple_text;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ImageFolder model, int position) {
            textView.setText(model.getDisplayName());
        }
    }

    /**
     * Builds an intent to CommonLightActivity that carries this fragment's class name under
     * key_fragment_name and the choice-mode flag.
     */
    public static Intent getLaunchIntent(Context context, boolean isSingleChoice) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name", PickerGridFragment.class.getName());
        intent.putExtra(KEY_CHOICE_MODE_SINGLE, isSingleChoice);
        return intent;
    }

    /**
     * Multi-choice launch that can preselect paths; a null list adds no extra, so the picker
     * starts with no picks.
     */
    public static Intent getLaunchIntent(Context context, ArrayList<String> pickedImagePaths) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name", PickerGridFragment.class.getName());
        intent.putExtra(KEY_CHOICE_MODE_SINGLE, false);
        if (pickedImagePaths != null) {
            intent.putStringArrayListExtra(KEY_PICKED_PATH_ARRAY_LIST, pickedImagePaths);
        }
        return intent;
    }
}
