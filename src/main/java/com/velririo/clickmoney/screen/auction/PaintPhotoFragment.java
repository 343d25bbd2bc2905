/*
 * Lets the user paint red strokes over a photo and returns the painted copy. The photo named by
 * the file argument is loaded into a DrawingView, and the brush size is read from and written back
 * to PrefsHelper. A first-use hint can be suppressed with a checkbox. Confirming runs
 * SaveImageTask, which snapshots the view on the main thread and writes the file in the
 * background. It then finishes the activity with RESULT_OK and the saved path, or with
 * RESULT_CANCELED if either path is missing. CropPhotoFragment launches it with
 * REQUEST_TYPE_MODIFY_PHOTO and reads both path extras from the result.
 */
package com.velririo.clickmoney.screen.auction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.view.CircleView;
import com.velririo.common.view.DrawingView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PaintPhotoFragment extends Fragment {

  public static final String KEY_FILE_URI = "key_original_file_uri";
  public static final String KEY_MODIFIED_FILE_URI = "key_modified_file_uri";
  /**
   * Request code CropPhotoFragment uses to launch this screen and to recognise its result.
   */
  public static final int REQUEST_TYPE_MODIFY_PHOTO = 400;

  @BindView(R.id.drawingView) DrawingView mDrawingView;
  /**
   * Replaced each time the stroke dialog is built and read by that dialog's OK callback; null
   * before the first dialog.
   */
  SeekBar mSeekBar;
  /**
   * Bound to the first-use dialog's checkbox when that dialog is built.
   */
  private CheckBox dontShowAgainCheckBox;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    getActivity().setTitle(R.string.text_auction_item_brush_first_use_title);
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    String origFileUri = getArguments().getString(KEY_FILE_URI, null);
    // With no path the drawing view shows no photo. Painting and saving still run, but
    // onPostExecute then returns RESULT_CANCELED.
    if (origFileUri != null) {
      Picasso.with(getActivity())
          .load(new File(origFileUri))
          .into(mDrawingView);

    }
    mDrawingView.setDrawingColor(ContextCompat.getColor(getActivity(), R.color.red_700));
    // The stroke width comes from PrefsHelper, where the stroke dialog's OK button stores each new
    // choice, so the size carries over between sessions.
    mDrawingView.setDrawingStroke(PrefsHelper.getStoredBrushSize(getActivity(), 40));
    // Shown on each open until the hint is confirmed with its checkbox ticked.
    if (shouldShowFirstUseDialog()) showFirstUseDialog();
    if (getActivity() != null) {
      Tracker tracker = ((com.velririo.clickmoney.Application) getActivity().getApplication()).getTracker();
      tracker.setScreenName("商品圖片塗鴉");
      tracker.send(
          new HitBuilders.ScreenViewBuilder().build()
      );
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_paint_photo, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_confirm, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_confirm) {
      // Saving is reached only through the confirmation dialog's positive button; the negative
      // button just closes it.
      showFinishConfirmDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  private void showFinishConfirmDialog() {
    new MaterialDialog.Builder(getActivity())
        .content(R.string.text_auction_item_brush_masked_confirmed)
        .positiveText(android.R.string.yes)
        .negativeText(android.R.string.no)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            onMaskOperationDone();
          }
        })
        .show();
  }

  private void onMaskOperationDone() {
    // save image file in back ground thread
    new SaveImageTask().execute();
  }


  private class SaveImageTask extends AsyncTask<Void, Void, String> {

    /**
     * Created when the task is constructed, so getActivity() must be non-null at that moment.
     */
    MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());

    private Bitmap mBitmap;

    @SuppressWarnings("deprecation")
    @Override protected void onPreExecute() {
      dialog.show();
      // The drawing cache captures the view with its strokes. It is copied on the main thread and
      // released right after.
      mDrawingView.buildDrawingCache();
      Bitmap cache = mDrawingView.getDrawingCache();
      // With no cache, null is passed on to the save; otherwise the copy is immutable and
      // independent of the cache destroyed next.
      mBitmap = cache != null ? cache.copy(cache.getConfig(), false) : null;
      mDrawingView.destroyDrawingCache();
    }

    @Override protected String doInBackground(Void... params) {
      // Runs off the main thread and works from the bitmap copy made in onPreExecute, not from the
      // view.
      return CommonUtils.saveImage(mBitmap, getActivity());
    }

    @Override protected void onPostExecute(String savedPath) {
      // Runs on the main thread after the save; the dialog is dismissed whatever the outcome.
      dialog.dismiss();
      String origFileUri = getArguments().getString(KEY_FILE_URI, null);
      // write modified file uri back when the original photo uri is present
      if (origFileUri != null && savedPath != null) {
        // The launching intent is returned with the new path added, so the original path extra it
        // was started with also reaches the caller.
        Intent intent = getActivity().getIntent();
        intent.putExtra(KEY_MODIFIED_FILE_URI, savedPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
      } else {
        getActivity().setResult(Activity.RESULT_CANCELED);
      }
      // Every outcome finishes the screen, so a failed save is not retried here.
      getActivity().finish();
    }
  }

  @OnClick(R.id.iv_brush_btn) protected void onBrushBtnClicked() {
    showStrokeSizeDialog();
  }

  private void showStrokeSizeDialog() {
    MaterialDialog strokDialog = new MaterialDialog.Builder(getActivity())
        .title(R.string.dialog_title_brush_stroke)
        .customView(R.layout.stroke_seekbar, true)
        .positiveText(android.R.string.ok)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            if (mSeekBar != null) {
              // The seek bar is offset by the minimum: progress 30 gives a stroke of 40, and
              // progress 0 gives 10.
              int strokeSize = mSeekBar.getProgress() + getStrokeMiniSize();
              PrefsHelper.storeBrushSize(getActivity(), strokeSize);
              mDrawingView.setDrawingStroke(strokeSize);
            }
          }
        })
        .build();

    final CircleView circle = (CircleView) strokDialog.getCustomView().findViewById(R.id.circleView);
    mSeekBar = (SeekBar) strokDialog.getCustomView().findViewById(R.id.strokeSeekBar);
    int strokeSize = mDrawingView.getDrawingStroke();
    // Inverse of the offset used on OK: a current stroke of 40 puts the bar at 30.
    mSeekBar.setProgress(strokeSize - getStrokeMiniSize());
    circle.setRadius(strokeSize);

    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Previews the size live; nothing is stored until OK is pressed.
        circle.setRadius(progress + getStrokeMiniSize());
        circle.invalidate();
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    strokDialog.show();
  }

  private int getStrokeMiniSize() {
    // Smallest stroke the dialog can set; it is added to the seek bar progress on the way out and
    // subtracted on the way in.
    return 10;
  }

  @OnClick(R.id.iv_undo) protected void onUndoBtnClicked() {
    mDrawingView.undoOperation();
  }

  private boolean shouldShowFirstUseDialog() {
    // True until PrefsHelper records that the brush hint was confirmed with the checkbox ticked.
    return !PrefsHelper.isUserLearnedBrush(getActivity());
  }

  private void showFirstUseDialog() {
    final MaterialDialog firsrUseDialog = new MaterialDialog
        .Builder(getActivity())
        .title(R.string.text_auction_item_brush_first_use_title)
        .customView(R.layout.dialog_user_first_paint, true)
        .positiveText(android.R.string.ok)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            // The flag is stored only on OK with the box ticked; any other way of closing shows
            // the hint again next time.
            if (dontShowAgainCheckBox != null && dontShowAgainCheckBox.isChecked()) {
              PrefsHelper.setUserLearnedBrush(getActivity());
            }
          }
        })
        .build();
    // Looked up after build, so the OK callback can read the box's state.
    dontShowAgainCheckBox = (CheckBox) firsrUseDialog.getCustomView().findViewById(R.id.dontShowConfirm);
    firsrUseDialog.show();
  }
}
