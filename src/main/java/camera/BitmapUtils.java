/*
 * Loads, shrinks and writes images for camera code. decodeSampledBitmap reads the EXIF rotation,
 * then decodes only the image bounds, picks a sample size against the upright dimensions, and
 * decodes the pixels in a second pass. saveBitmap writes JPEG data synchronously. saveToFile
 * writes raw bytes on a new thread and reports back through a Handler on the calling thread.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import listeners.FileSaveCallback;

public class BitmapUtils {

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int rotation) {

        int height, width;
        // A 90 or 270 degree EXIF rotation swaps width and height, so the sizes are compared
        // against the image as it will be shown upright.
        if (rotation == 90 || rotation == 270) {
            width = options.outHeight;
            height = options.outWidth;
        } else {
            height = options.outHeight;
            width = options.outWidth;
        }

        int inSampleSize = 1;
        // Picks the smaller axis ratio so the decoded image stays near the requested size on both
        // axes. widthRatio holds the height ratio here. Example: 4000 wide by 3000 high against
        // 1000x1000 gives round(3000/1000)=3 and round(4000/1000)=4, so 3 is used.
        if (height > reqHeight || width > reqWidth) {
            int widthRatio = Math.round((float) height / (float) reqHeight);
            int heightRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation to degrees. Any other value, including mirrored orientations, or a
     * read failure gives 0.
     */
    private static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            Log.e("exif", "Error when trying to get exif data from : " + imgPath, e);
        }
        return 0;
    }

    @Nullable
    public static Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) {

        int rotation = getExifRotation(imgPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        // The EXIF rotation is passed so that sampling is judged on the upright image.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, rotation);
        options.inJustDecodeBounds = false;

        // Null when the file cannot be decoded at the chosen sample size. The pixels keep the
        // file's orientation: callers turn them upright with ImageUtils.fixOrientation.
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality. False when there is no bitmap or the file
     * cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) return false;
        // try-with-resources closes the stream even when compress returns false or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("BitmapUtils", "Cannot write " + file, e);
            return false;
        }
    }

    /**
     * Shrinks the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) return null;
        // Example: 2000x1000 into an 800x800 box gives min(0.4, 0.8) = 0.4, so the result is
        // 800x400.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A ratio of 1 or more returns the same instance, with no copy made.
        if (ratio >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    public static void saveToFile(final byte[] byteArray, final File file, final FileSaveCallback callback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The callback runs there.
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                try {
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(byteArray);
                        outputStream.flush();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            // A null argument means success. On failure the exception that was
                            // thrown is passed instead.
                            callback.onFileSaved(null);
                        }
                    });
                }

                catch (final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onFileSaved(e);
                        }
                    });
                }
            }
        }.start();
    }
}
