package app.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap reading and writing: decoding from bytes and content URIs within size limits, turning by
 * the EXIF orientation, and the picture gallery (the public pictures folder). A limit of 0 or less means none.
 */
public final class BitmapDecoder {
    /**
     * Recording quality of the camera when the script sets none.
     */
    public static final int DEFAULT_QUALITY = CamcorderProfile.QUALITY_HIGH;

    private BitmapDecoder() {
    }

    /**
     * Close errors are ignored so they never replace the method's own result.
     */
    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    private static ContentResolver resolver() {
        return KonyMain.getAppContext().getContentResolver();
    }

    /**
     * The bitmap at a content or file URI, or null when it cannot be read.
     */
    public static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        // A missing file, missing permission or undecodable data all give null; the stream is
        // closed either way.
        InputStream in = null;
        try {
            in = resolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap decodeUri(Uri uri, BitmapFactory.Options options) {
        return decode(uri, options);
    }

    public static Bitmap decodeBytes(byte[] bytes, int maxHeight, int maxWidth) {
        return decodeScaled(bytes, maxHeight, maxWidth);
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the limits, then scales to
     * fit them. Example: 4000x3000 within 1000x1000 is read at 1/2, then scaled to 1000x750.
     */
    public static Bitmap decodeScaled(byte[] bytes, int maxHeight, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With no limit set, the image is decoded once at full size.
        if (maxHeight > 0 || maxWidth > 0) {
            // First pass reads only the dimensions; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            // Doubles while half the sampled size still meets each set limit, so the decoded image
            // never falls below a limit. E.g. 4000x3000 within 1000x1000: 2000 and 1000 still meet
            // the width limit, 500 does not, so sample 4 gives 1000x750 with nothing left to
            // scale.
            while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            // Fresh options so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Sampling only gets within a factor of two of the limits; the final scale brings the
        // bitmap inside them.
        return bitmap != null ? scaleBitmap(bitmap, maxHeight, maxWidth) : null;
    }

    /**
     * The bitmap shrunk, keeping its proportions, to fit the limits; one that fits is returned
     * as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxHeight, int maxWidth) {
        float scale = 1f;
        // The smaller of the two ratios wins so both limits hold; a limit of 0 or less is ignored.
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel: 1000x2 limited to width 100 gives 100x1, not
        // 100x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // Flipped and transposed EXIF orientations map to 0 and are returned unturned.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height; true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int orientationOf(InputStream in) {
        try {
            // Any read error counts as normal orientation; the stream is always closed here,
            // including one opened from a URI.
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_NORMAL;
        } finally {
            close(in);
        }
    }

    /**
     * The bitmap turned upright by the orientation recorded in the image bytes.
     */
    public static Bitmap applyOrientation(byte[] bytes, Bitmap bitmap) {
        // EXIF data are read from the bytes again, separately from the already decoded bitmap.
        return rotate(bitmap, orientationOf(new ByteArrayInputStream(bytes)));
    }

    public static Bitmap applyOrientation(Uri uri, Bitmap bitmap) {
        try {
            // openInputStream may throw before orientationOf takes the stream; the bitmap is then
            // returned unturned.
            return rotate(bitmap, orientationOf(resolver().openInputStream(uri)));
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * The bitmap turned upright when its source data are image bytes.
     */
    public static Bitmap adjustBitmap(Object sourceData, Bitmap bitmap) {
        // Only byte arrays are checked for EXIF here; any other source returns the bitmap as it
        // is.
        return sourceData instanceof byte[] ? applyOrientation((byte[]) sourceData, bitmap) : bitmap;
    }

    private static File albumFolder(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    /**
     * The gallery picture of that name in the album, or null.
     */
    public static Uri findGalleryImage(String albumName, String imageName) {
        File file = new File(albumFolder(albumName), imageName);
        // Only existence is checked; the file is not opened.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Writes the bitmap into the album folder of the public pictures as a PNG or (any other
     * extension) a JPEG, announces it to the media scanner and returns the name it got; without
     * overwrite an existing name gets a number, e.g. "card_1.jpg". Null when nothing was written.
     */
    public static String saveToGallery(Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extension) throws java.io.IOException {
        // Any extension other than "png", including null, gives a JPEG.
        boolean png = "png".equalsIgnoreCase(extension);
        String suffix = png ? ".png" : ".jpg";
        File folder = albumFolder(albumName);
        // An existing folder is used as is; only a missing folder that mkdirs cannot create
        // returns null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String name = imageName + suffix;
        if (!overwrite) {
            // Counts up from 1 to the first free name: with card.jpg taken, card_1.jpg, then
            // card_2.jpg.
            for (int n = 1; new File(folder, name).exists(); n++) {
                name = imageName + "_" + n + suffix;
            }
        }
        File file = new File(folder, name);
        // Opened outside the try, so failing to create the file throws IOException instead of
        // returning null.
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 100; PNG ignores the quality value.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } finally {
            close(out);
        }
        // The scan makes the file visible to gallery apps; its completion is not awaited.
        MediaScannerConnection.scanFile(KonyMain.getAppContext(), new String[] {file.getPath()}, null, null);
        return name;
    }

    /**
     * A new file for a recording: 3GP or MP4 by the recorder's file format, in the public movies
     * folder when the recording goes to the media store (output format 1), else in the app's
     * files.
     */
    public static File createOutputFile(int fileFormat, int outputFormat) {
        Context context = KonyMain.getAppContext();
        // outputFormat 1 writes to the shared Movies folder; any other value keeps the file in
        // app-private storage.
        File folder = outputFormat == 1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) : context.getFilesDir();
        String extension = fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        // Named by the current time in milliseconds, so two calls in the same millisecond get the
        // same name.
        return new File(folder, "VID_" + System.currentTimeMillis() + extension);
    }
}
