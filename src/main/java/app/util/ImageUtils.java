package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;

import java.io.IOException;

/**
 * Image helpers: loading a remote picture into an ImageView, turning a photo upright from its EXIF
 * orientation, and a tinted background shape.
 */
public class ImageUtils {

    public static void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) return;
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /** Loads the picture scaled down to at most size x size pixels. */
    public static void loadImage(ImageView imageView, String url, int size) {
        if (TextUtils.isEmpty(url)) return;
        Glide.with(imageView.getContext()).load(url).override(size).into(imageView);
    }

    /**
     * Rotates the bitmap by the EXIF orientation of the file at path. An unreadable file or an
     * upright photo gives the bitmap back unrotated. The result is mutable: callers draw on it
     * (MyAttendance stamps the time on the selfie), and decoded bitmaps are not.
     */
    public static Bitmap fixOrientation(String path, Bitmap bitmap) {
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            // An unreadable file is taken as upright.
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Gives the view the drawable as background, tinted with the colour resource. */
    public static void setTintedBackground(View view, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), colorRes));
        view.setBackground(drawable);
    }
}
