package com.velririo.clickmoney.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.velririo.clickmoney.Constants;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.rest.model.UploadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Static helpers for toasts, progress dialogs, image files and refreshing the stored user.
 */
public final class CommonUtils {

    private static final int JPEG_QUALITY = 90;

    private CommonUtils() {
    }

    /**
     * Toasts on the main thread, so it may be called from any thread. Nothing happens without a
     * context (a detached fragment passes null).
     */
    public static void showToast(final String message, Context context) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(int stringRes, Context context) {
        if (context == null) return;
        showToast(context.getString(stringRes), context);
    }

    /**
     * A built, not yet shown, spinner dialog. Back cancels it; a touch outside does not.
     */
    public static MaterialDialog getIndeterminatedProgressDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.loading)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * A built, not yet shown, upload progress bar from 0 to max.
     */
    public static MaterialDialog getProgressDialog(Context context, int max) {
        return new MaterialDialog.Builder(context)
                .content(R.string.text_action_uploading)
                .progress(false, max, true)
                .canceledOnTouchOutside(false)
                .build();
    }

    public static boolean isCurrentLocaleZh() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache directory and returns its path, or null if
     * it could not be written. It blocks.
     */
    public static String saveImage(Bitmap bitmap, Context context) {
        return writeJpeg(bitmap, context.getCacheDir());
    }

    /**
     * Writes the bitmap as a JPEG into the "velririo" directory on external storage when
     * subscribed, and emits its path, or null if it could not be written.
     */
    public static Observable<String> saveImage(final Bitmap bitmap) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return writeJpeg(bitmap, getDefaultDirectory());
            }
        });
    }

    /**
     * Downloads the image at url into the "velririo" directory on external storage, adds it to
     * the gallery and toasts the outcome. It returns at once; the work runs on the io scheduler.
     */
    public static void saveImageToStorage(final Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                Bitmap bitmap = Picasso.with(appContext).load(url).get();
                String path = writeJpeg(bitmap, getDefaultDirectory());
                if (path == null) throw new IOException("image not written");
                return path;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String path) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(new File(path)));
                        appContext.sendBroadcast(mediaScanIntent);
                        Toast.makeText(appContext, R.string.toast_image_saved, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Deletes the file at path on a background thread.
     */
    public static void deleteFileInBg(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(path).delete();
            }
        }).start();
    }

    /**
     * Uploads the image file to the main host and emits its link. A response that is not a
     * success ends the stream with an error carrying the server's reason.
     */
    public static Observable<String> uploadImage(String token, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return RetrofitManager.getAuctionService().uploadImage(token, body)
                .flatMap(new Func1<UploadResult, Observable<String>>() {
                    @Override
                    public Observable<String> call(UploadResult result) {
                        if (result != null && result.success()) {
                            return Observable.just(result.link);
                        }
                        return Observable.error(new IOException(result != null ? result.getReason() : null));
                    }
                });
    }

    /*
     * The send*Intent helpers: no receiver for such intents exists in this app, so each does here
     * what the push handler does for the same news (PigFireBaseMessageHandler.updatePointsAndToast):
     * toast, then reload the user in the background and store it.
     */

    /**
     * Points were credited: toasts them, shows the record badge and reloads the user.
     */
    public static void sendGiftToastIntent(Context context, int points) {
        Toast.makeText(context, context.getString(R.string.toast_received_points, String.valueOf(points)), Toast.LENGTH_SHORT).show();
        PrefsHelper.setRecordBadgeShow(context, true);
        sendReloadUserIntent(context);
    }

    /**
     * Points were spent on a purchase: toasts the cost and reloads the user.
     */
    public static void sendPurchaseCompleteIntent(Context context, int cost) {
        Toast.makeText(context, context.getString(R.string.toast_exchange, String.valueOf(cost)), Toast.LENGTH_SHORT).show();
        sendReloadUserIntent(context);
    }

    /**
     * Reloads the user from the server on the io scheduler and stores it, which also updates the
     * points shown. A failed reload keeps the stored user.
     */
    public static void sendReloadUserIntent(Context context) {
        final Context appContext = context.getApplicationContext();
        final String token = PrefsHelper.getAccessToken(appContext);
        Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() {
                return LoginInfo.getUserInfo(token);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (user != null) PrefsHelper.storeUserInfo(appContext, user);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private static File getDefaultDirectory() {
        return new File(Environment.getExternalStorageDirectory(), Constants.DIR_DEFAULT_PATH);
    }

    /**
     * Writes a JPEG named IMAGE_yyyyMMdd_HHmmss_<digits>.jpg into dir (made if missing) and
     * returns its path, or null when it fails.
     */
    private static String writeJpeg(Bitmap bitmap, File dir) {
        OutputStream out = null;
        try {
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File file = File.createTempFile("IMAGE_" + timeStamp + "_", ".jpg", dir);
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) return null;
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
