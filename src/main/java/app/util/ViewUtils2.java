/*
 * View helpers: a brief click lockout, memory-friendly bitmap decoding, a no-op TextWatcher,
 * relative and clock-time text from "yyyy-MM-dd HH:mm:ss" strings, drawable tinting and a profile
 * picture dialog. The time helpers parse in the default time zone and compare against
 * System.currentTimeMillis. decodeSampledBitmap relies on calculateInSampleSize between its two
 * decode passes.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ViewUtils2 {

    /**
     * Dims the view to half opacity and blocks clicks. After 150 ms a posted task calls enableView
     * to restore full opacity and clickability.
     */
    public static void disableTemporarily(View view) {
        view.setClickable(false);
        view.setAlpha(0.5f);

        // re-enable the view after a delay
        view.postDelayed(() -> enableView(view), 150);
    }

    /**
     * Returns the largest power of two that keeps both sampled dimensions at or above the request,
     * or 1 if the image already fits. Example: a 4000x3000 image with a 500x500 request gives
     * halves of 2000 and 1500. The factor goes 1, 2, 4 and stops because 1500/4 is 375, below 500.
     * So it returns 4, and the image decodes at about 1000x750.
     */
    private final static int calculateInSampleSize(BitmapFactory.Options options        , int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keep doubling the sample size while both halved dimensions
            // still reach the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public final static Bitmap decodeSampledBitmap(Resources resources, int id, int reqWidth,
                                                   int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The flag
        // must be cleared before the second call, or no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, id, options);
    }

    /**
     * Implements all three TextWatcher callbacks as no-ops, so callers can subclass it and
     * override only the one they need.
     */
    public static class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative phrase. Empty input, a parse failure, a
     * future time or a non-positive time all give "0 Sec".
     */
    public static String toTimeAgo(String  startTime) {
        if (TextUtils.isEmpty(startTime)){
            return "0 Sec";
        }
        long startTimeInMilli, stopTimeInMilli;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            startTimeInMilli = formatter.parse(startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "0 Sec";
        }
        // Values under 1,000,000,000,000 are taken as seconds and scaled up to milliseconds.
        if (startTimeInMilli < 1_000_000_000_000L) {
            startTimeInMilli *= 1000;
        }
        stopTimeInMilli = System.currentTimeMillis();
        if (startTimeInMilli > stopTimeInMilli || startTimeInMilli <= 0) {
            return "0 Sec";
        }

        final long diff = stopTimeInMilli - startTimeInMilli;
        // Buckets: under 1 minute "just now", under 2 minutes "a minute ago", under 50 minutes
        // whole minutes, under 90 minutes "an hour ago", under 24 hours whole hours, under 48
        // hours "yesterday", then the start date. Example: 90 minutes gives 5,400,000 / 3,600,000
        // = 1, so the result is "1 hours ago".
        if (diff < 60 * 1000) {
            return "just now";
        } else if (diff < 2 * 60 * 1000) {
            return "a minute ago";
        } else if (diff < 50 * 60 * 1000) {
            return diff / (60 * 1000) + " minutes ago";
        } else if (diff < 90 * 60 * 1000) {
            return "an hour ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + " hours ago";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "yesterday";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat ("dd MMM, yyyy", Locale.ENGLISH);
            return formatter.format(startTimeInMilli);
        }
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as a 12-hour clock time, so 14:05:00 becomes "02:05
     * PM". Empty input gives an empty string.
     */
    public static String formatTime12Hour(String  startTime) {
        if (TextUtils.isEmpty(startTime)){
            return "";
        }
        long startTimeInMilli;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            startTimeInMilli = formatter.parse(startTime).getTime();
            SimpleDateFormat displayFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            return displayFormatter.format(startTimeInMilli);

        } catch (ParseException e) {
            e.printStackTrace();
            return "0 Sec";
        }
    }

   /**
    * Uses the same parsing, guards and bucket edges as toTimeAgo, with short unit labels. For
    * example, 42,500 ms gives "42 Sec". Past 48 hours it counts whole days: 302,400,000 ms divided
    * by 86,400,000 gives "3 Days".
    */
   public static String toShortTimeAgo(String  startTime) {
        if (TextUtils.isEmpty(startTime)){
            return "0 Sec";
        }
        long startTimeInMilli, stopTimeInMilli;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            startTimeInMilli = formatter.parse(startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "0 Sec";
        }

        if (startTimeInMilli < 1_000_000_000_000L) {
            startTimeInMilli *= 1000;
        }

        stopTimeInMilli = System.currentTimeMillis();
        if (startTimeInMilli > stopTimeInMilli || startTimeInMilli <= 0) {
            return "0 Sec";
        }

        final long diff = stopTimeInMilli - startTimeInMilli;
        if (diff < 60 * 1000) {
            return diff/1000 + " Sec";
        } else if (diff < 2 * 60 * 1000) {
            return "1 Min";
        } else if (diff < 50 * 60 * 1000) {
            return diff / (60 * 1000) + " Mins";
        } else if (diff < 90 * 60 * 1000) {
            return "1 Hr";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + " Hrs";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "yesterday";
        } else {
            return diff / (86400 * 1000) + " Days";
        }
    }

    /**
     * Wraps the drawable and mutates it before tinting, so the color applies to this instance and
     * not to other users of the same resource.
     */
    public static final Drawable tintDrawable(
            @DrawableRes int drawableResId,
            @ColorInt int color,
            Context context
    ) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        DrawableCompat.setTint(drawable.mutate(), color);
        return drawable;
    }

    /**
     * Same as tintDrawable, but resolves the color resource through the given Context first.
     */
    public static final Drawable tintDrawableFromColorRes(Context context, @DrawableRes int drawableResId, @ColorRes int colorResId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorResId));
        return drawable;
    }

    private static void enableView(View view) {
        view.setClickable(true);
        view.setAlpha(1.0f);
    }

    public static final void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setViewElevation(View v, int elevation) {
        v.setElevation(elevation);
    }

    /**
     * Shows a dialog with no title and a transparent background, holding the user's picture and
     * name. It is at least 75 percent of the screen width, which is 810 px on a 1080 px screen,
     * and it is returned already shown. The edit icon is hidden, and touches outside do not cancel
     * it, so the close icon is the on-screen way out.
     */
    public static Dialog showProfileImageDialog(Context context, String imgUrl, String userName){
        View loPhoto = View.inflate(context, R.layout.dialog_change_profile_image, null);
        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.75);
        loPhoto.setMinimumWidth(width);
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(loPhoto);

        dialog.setCanceledOnTouchOutside(false);
        ImageView imageView = dialog.findViewById(R.id.profilePic);
        final ProgressBar progress = dialog.findViewById(R.id.progress);
        MyTextView tvUserName = dialog.findViewById(R.id.tvUserName);
        ImageView ivEditImage = dialog.findViewById(R.id.ivEditImage);

        ImageUtils.loadImage(imageView, imgUrl, 500);
       tvUserName.setText(userName);

        ivEditImage.setVisibility(View.GONE);

        View btnClose = dialog.findViewById(R.id.ivClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // To prevent Multiple events
                final View view = v;
                view.setAlpha (0.5f);
                view.setClickable(false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

}
