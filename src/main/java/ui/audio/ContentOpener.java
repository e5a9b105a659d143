/*
 * Two static helpers: isYouTubeLink checks the host of the trimmed, parsed link, and
 * openYouTubeLink sends an ACTION_VIEW intent for it and shows a toast when starting it fails.
 */
package ui.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.util.ToastUtils;

/**
 * YouTube links in posts and attachments: recognised before the file-type players, and handed to
 * the YouTube app or the browser.
 */
public class ContentOpener {

    public static boolean isYouTubeLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        String host = Uri.parse(link.trim()).getHost();
        if (host == null) return false;
        host = host.toLowerCase();
        // Exact matches plus the ".youtube.com" suffix accept subdomains such as www or m but
        // reject a look-alike like notyoutube.com.
        return host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com");
    }

    public static void openYouTubeLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        // A non-Activity context, such as the application, can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, "No Application found.");
        }
    }
}
