/*
 * First step of a two-step photo edit. The user crops and can rotate a photo; the crop is saved
 * off the main thread, then PaintPhotoFragment is launched on the saved file. When painting
 * returns OK with both paths, this fragment's activity finishes with the cropped and painted file
 * paths as result extras. When painting is cancelled, the saved crop is deleted. The image is
 * reloaded on each resume and released on each pause, and saveSubscription ties the background
 * save to the view's lifetime.
 */
package com.velririo.clickmoney.screen.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.isseiaoki.simplecropview.CropImageView;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.BaseFragment;
import com.squareup.picasso.Picasso;

import java.io.File;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CropPhotoFragment extends BaseFragment {

  /**
   * Same string as PaintPhotoFragment.KEY_FILE_URI, and KEY_CROPPED_FILE_URI uses the same string
   * as PaintPhotoFragment.KEY_MODIFIED_FILE_URI.
   */
  public static final String KEY_FILE_URI = "key_original_file_uri";
  public static final String KEY_CROPPED_FILE_URI = "key_modified_file_uri";
  public static final String KEY_PAINTED_FILE_URI = "key_painted_file_uri";

  /**
   * Path of the last saved crop, kept so it can be deleted if painting is cancelled.
   */
  private String croppedFileUri;
  /**
   * The pending save; it is unsubscribed in onDestroyView so its callbacks stop once the view is
   * gone.
   */
  private Subscription saveSubscription;

  @BindView(R.id.cropImageView) CropImageView cropImageView;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_crop_photo, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    getActivity().setTitle(R.string.text_menu_crop);
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    if (getActivity() != null) {
      Tracker tracker = ((com.velririo.clickmoney.Application) getActivity().getApplication()).getTracker();
      tracker.setScreenName("裁切圖片");
      tracker.send(
          new HitBuilders.ScreenViewBuilder().build()
      );
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Drops the bitmap while paused; onResume loads it again.
    cropImageView.setImageDrawable(null);
  }

  @Override public void onResume() {
    super.onResume();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Screen size bounds the decoded image. A 4000x3000 photo on a 1080x1920 screen is fitted to
    // 1080x810, while an 800x600 photo stays as is because only scaling down is allowed.
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;

    String origFileUri = getArguments().getString(KEY_FILE_URI, null);
    // Without the argument nothing is loaded and the crop view stays empty.
    if (origFileUri != null) {
      Picasso.with(getActivity())
          .load(new File(origFileUri))
          .resize(width, height)
          .centerInside()
          .onlyScaleDown()
          .into(cropImageView);
    }
  }

  @Override public void onDestroyView() {
    if (saveSubscription != null) {
      saveSubscription.unsubscribe();
      saveSubscription = null;
    }
    super.onDestroyView();
  }

  @OnClick(R.id.btn_rotate) protected void onRotateBtnClicked() {
    // Each tap adds a 270 degree turn, so four taps bring the image back to its start.
    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_next, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_next) {
      onCropOperationDone();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  private void launchPaintPhotoActivity(String fileUri) {
    Intent intent = new Intent();
    // The generic host activity shows the fragment named in the extra; the request code routes its
    // result back to onActivityResult.
    intent.setClassName("com.velririo.clickmoney", CommonLightActivity.class.getName());
    intent.putExtra("key_fragment_name", PaintPhotoFragment.class.getName());
    intent.putExtra(PaintPhotoFragment.KEY_FILE_URI, fileUri);
    intent.putExtra("key_enable_swipe_back", false);
    startActivityForResult(intent, PaintPhotoFragment.REQUEST_TYPE_MODIFY_PHOTO);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PaintPhotoFragment.REQUEST_TYPE_MODIFY_PHOTO) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        String origFileUri = data.getStringExtra(PaintPhotoFragment.KEY_FILE_URI);
        String modifiedFileUri = data.getStringExtra(PaintPhotoFragment.KEY_MODIFIED_FILE_URI);
        // Both paths are required. The original one comes back because PaintPhotoFragment returns
        // its own launching intent, which carries the file extra set in launchPaintPhotoActivity.
        if (origFileUri != null && modifiedFileUri != null) {
          Intent intent = getActivity().getIntent();

          // The result reuses this activity's launching intent, adding the cropped path (the file
          // painting started from) and the painted path.
          intent.putExtra(KEY_CROPPED_FILE_URI, origFileUri);
          intent.putExtra(KEY_PAINTED_FILE_URI, modifiedFileUri);
          getActivity().setResult(Activity.RESULT_OK, intent);
          getActivity().finish();
        } else {
          // Marked cancelled, but the activity stays open.
          getActivity().setResult(Activity.RESULT_CANCELED);
        }
        return;
      } else {
        // remove cropped photo
        CommonUtils.deleteFileInBg(croppedFileUri);
      }
    }
    // Only the paint request is consumed here. Any other request code, and the cancelled-paint
    // case after the crop is deleted, go on to super.
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void onCropOperationDone() {
    saveImage();
  }

  private void saveImage() {
    // The dialog stays up until onNext or onError hides it.
    showProgressDialog(true);

    // The cropped bitmap is taken on the main thread before subscribing. Only the file write runs
    // on the io scheduler, and results return on the main thread for UI work.
    saveSubscription = CommonUtils.saveImage(cropImageView.getCroppedBitmap())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            // Any save failure is reported as out of memory and logged; the crop screen stays
            // open.
            showToast(R.string.text_error_out_of_memory);
            Crashlytics.logException(e);
            showProgressDialog(false);
          }

          @Override public void onNext(String saveUri) {
            showProgressDialog(false);
            // A null path from the save counts as failure and ends the flow with RESULT_CANCELED.
            if (saveUri != null) {
              croppedFileUri = saveUri;
              launchPaintPhotoActivity(saveUri);
            } else {
              showToast(R.string.text_error_out_of_memory);
              getActivity().setResult(Activity.RESULT_CANCELED);
              getActivity().finish();
            }
          }
        });
  }
}
