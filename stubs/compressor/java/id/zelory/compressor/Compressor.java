// Replacement for Compressor 1.x (id.zelory.compressor), which no registry serves in the API this
// app calls (only 2.x/3.x are served): Builder and compressToFileAsObservable. The image is
// turned upright from its EXIF orientation, shrunk to fit within maxWidth x maxHeight (never
// enlarged) and written in the cache folder with the chosen format and quality.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

public class Compressor {

    private final Context context;
    private final float maxWidth;
    private final float maxHeight;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    private Compressor(Builder builder) {
        context = builder.context;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        compressFormat = builder.compressFormat;
        quality = builder.quality;
    }

    /**
     * Compresses when subscribed; emits the new file or the error.
     */
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.defer(new Func0<Observable<File>>() {
            @Override
            public Observable<File> call() {
                try {
                    return Observable.just(compressToFile(file));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image " + file);
        }
        int rotation = getRotation(file);
        boolean sideways = rotation % 180 != 0;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));

        // Decode at the smallest power-of-two reduction that is still at least the target size.
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= width * scale && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("Cannot decode image " + file);
        }

        int decodedWidth = sideways ? decoded.getHeight() : decoded.getWidth();
        float decodedScale = Math.min(1f, width * scale / decodedWidth);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(decodedScale, decodedScale);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File folder = new File(context.getCacheDir(), "compressor");
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File output = new File(folder, file.getName());
        FileOutputStream out = new FileOutputStream(output);
        try {
            result.compress(compressFormat, quality, out);
        } finally {
            out.close();
        }
        if (result != decoded) {
            result.recycle();
        }
        decoded.recycle();
        return output;
    }

    private static int getRotation(File file) throws IOException {
        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * The library's Builder starts from a 612 x 816 bound. This stub starts from 1080 x 1920,
         * so a caller that sets no maximum gets larger images here than from the library.
         */
        private float maxWidth = 1080;
        private float maxHeight = 1920;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int quality = 80;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
