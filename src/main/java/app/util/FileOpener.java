/*
 * Fetches files by URL into per-type local folders and opens or shares them with in-app players,
 * the PDF viewer or a chooser of other apps. On Android versions above 10, foldered files instead
 * go to the public Downloads folder through DownloadManager. downloadAndOpen and
 * downloadAndOpenOrShare reuse a file already on disk. Otherwise they show a progress dialog with
 * a Cancel button and enqueue an OkHttp call, whose DownloadCallback or FetchCallback writes the
 * file and calls back into openFile or shareFile. File types are coded as 1 image, 2 audio, 3
 * video and 4 other, as getFileType derives them from extensions. A failed download ends in a
 * toast, and its incomplete file is deleted so a later request does not reuse it.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import network.NetworkUtils;
import storage.StoragePaths;
import ui.audio.AudioPlayerDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Shared by every download started here: only the most recent call is held, and the Cancel
 * button of downloadAndOpen cancels whichever call is in this field when clicked.
 */
public class FileOpener {
    private static Call call;

    /**
     * Read by the Cancel button of downloadAndOpen at click time, so it cancels the latest call
     * started by either download method.
     */
    static Call getCall() {
        return call;
    }

    /**
     * Package-level entry point that lets the two callbacks reach the private failure handler.
     */
    static void reportDownloadFailure(Context context, File file) {
        showDownloadFailure(context, file);
    }

    /**
     * Deletes only the direct children of folder, so a non-empty subdirectory stays. Any
     * exception, including one from a null listing, is swallowed.
     */
    public static void deleteFilesIn(File folder){
        try{
            if (folder == null || !folder.exists() || !folder.isDirectory()) return;
            for(File file: folder.listFiles()){
                if (file.exists())
                    file.delete();
            }
        } catch(Exception exception){
        }
    }


    /**
     * view is made unclickable while the download runs and DownloadCallback re-enables it. If an
     * exception is thrown here, it is re-enabled at once.
     */
    public static void downloadAndOpen(final Context context, final View view,
                                      String urlString, String mimeType,
                                      int fileType, final boolean foldered) {
        try {
            Logger.log(urlString);
            if (TextUtils.isEmpty(urlString)) {
                ToastUtils.showToast(context, "Record not found");
                return;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && foldered) {
                // Above Android 10 foldered files go through the system download manager
                downloadToStorage(context, urlString, mimeType, fileType, foldered);
                return;
            }
            // Without +1 the leading slash is kept, e.g. "/notes.pdf", and new File(dir,
            // "/notes.pdf") still resolves inside dir.
            String filename = urlString.substring(urlString.lastIndexOf('/'));
            File dir;
            // Types 2 and 3 go to the audio and video folders. Every other type, images included,
            // goes to the PDF folder here.
            if (fileType == 2) dir = new File(StoragePaths.audiosDir);
            else if (fileType == 3) dir = new File(StoragePaths.videosDir);
            else dir = new File(StoragePaths.pdfDir);
            if (! dir.exists()) dir.mkdirs();
            File file = new File(dir, filename);
            // An existing file counts as already downloaded and is opened without any network
            // check.
            if (file.exists()) {
                openFile(context, file, mimeType, fileType, foldered);
                return;
            } else if (!NetworkUtils.isConnected(context)) {
                ToastUtils.showToast(context, R.string.internet);
                return;
            }
            view.setClickable(false);
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Fetching file....");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches cannot close the dialog, so the Cancel button is the only
            // way to stop the call.
            dialog.setCancelable(false);
            dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getCall() != null) getCall().cancel();
                }
            });
            dialog.show();
            // A new client is built for each download, with one-minute connect and read timeouts,
            // following both HTTP and HTTPS redirects.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .followRedirects(true).followSslRedirects(true).build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(urlString);
            builder.get();
            okhttp3.Request request = builder.build();
            // Stored in the shared field before enqueue so that the Cancel button can reach it.
            call = client.newCall(request);
            call.enqueue(new DownloadCallback(context, view, dialog, file, mimeType, fileType, foldered));
        } catch(Exception ex){
            if (view != null) view.setClickable(true);
            ToastUtils.showToast(context, R.string.downloading_failed);
        }
    }

    /**
     * Unlike in downloadAndOpen, the Cancel button here cancels ownCall, the call this invocation
     * started. The shared field is still updated.
     */
    public static void downloadAndOpenOrShare(final Context context, String urlString,
                                              String mimeType, int fileType, final boolean share, final boolean foldered) {
        try {
            Logger.log(urlString);
            if (TextUtils.isEmpty(urlString)) {
                ToastUtils.showToast(context, "Record not found");
                return;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && foldered) {
                downloadToStorage(context, urlString, mimeType, fileType, foldered);
                return;
            }

            // With no MIME type given, it is looked up from the text after the last dot of the
            // URL. For example, ".../notes.PDF" gives "PDF", which getMimeType lowercases to
            // "pdf".
            mimeType = TextUtils.isEmpty(mimeType)? getMimeType(
                    urlString.substring(urlString.lastIndexOf('.') + 1, urlString.length())):
                    mimeType;
            String filename = urlString.substring(urlString.lastIndexOf('/'), urlString.length());
            // Here images (type 1) get their own folder, followed by audio, video, and the PDF
            // folder for everything else.
            File dir = (fileType == 1)? new File(StoragePaths.imagesDir):
                    (fileType == 2)? new File(StoragePaths.audiosDir):
                            (fileType == 3)? new File(StoragePaths.videosDir):
                                    new File(StoragePaths.pdfDir);
            if (! dir.exists()) dir.mkdirs();
            File file = new File(dir, filename);
            if (file.exists()) {
                if (share) shareFile(context, file, fileType == 1? "image/*": mimeType);
                else openFile(context, file, fileType == 1? "image/*": mimeType, fileType, foldered);
                return;
            } else if (!NetworkUtils.isConnected(context)) {
                ToastUtils.showToast(context, R.string.internet);
                return;
            }

            // One-element array so that the anonymous listener can read a call that is assigned
            // after the listener is created.
            final Call[] ownCall = new Call[1];
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Fetching file....");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ownCall[0] != null) ownCall[0].cancel();
                }
            });
            dialog.show();
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .followRedirects(true).followSslRedirects(true).build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(urlString);
            builder.get();
            okhttp3.Request request = builder.build();
            call = client.newCall(request);
            ownCall[0] = call;
            call.enqueue(new FetchCallback(dialog, context, file, foldered, share, fileType, mimeType));
        } catch(Exception ex){
            ToastUtils.showToast(context, R.string.downloading_failed);
        }
    }

    /**
     * Deleting the file matters because both download methods treat an existing file as complete.
     * The toast is posted to the UI thread because callers run on OkHttp threads.
     */
    private static void showDownloadFailure(final Context context, File file) {
        if (file != null && file.exists()) file.delete();
        ((Activity)context).runOnUiThread(new Runnable(){
            public void run() {
                ToastUtils.showToast(context, R.string.downloading_failed);
            }
        });
    }

    /**
     * Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz". No dot gives an empty
     * string.
     */
    public static String getExtension(String path) {
        if(path != null && path.contains(".")){
            return path.substring(path.lastIndexOf(".") + 1);
        }
        return "";
    }

    /**
     * Keeps the last eight digits of the millisecond clock with a leading hyphen, e.g.
     * 1234567890123 gives "-67890123". A string shorter than eight throws, and the catch leaves it
     * unchanged without a hyphen.
     */
    public static String getTimestampSuffix() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        try{
            timestamp = "-" + timestamp.substring(timestamp.length()-8);
        }
        catch(Exception exception){
        }
        return timestamp;
    }

    /**
     * Checks image, then video, then audio, ignoring case. For example, "MP4" gives 3, and an
     * unknown or empty extension gives 4.
     */
    public static int getFileType(String extension) {
        if (hasImageExtension(extension)) {
            return 1;
        } else if (isVideoExtension(extension)) {
            return 3;
        } else if (isAudioExtension(extension)) {
            return 2;
        } else {
            return 4;
        }
    }

    /**
     * Takes a bare extension, not a full path, and returns what MimeTypeMap maps it to, which can
     * be null for an unknown extension.
     */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.toLowerCase());
    }

    /**
     * Returns the part after the last slash, e.g. "docs/a.pdf" gives "a.pdf". A path with no slash
     * gives an empty string.
     */
    public static String getFileName(String path) {
        try {
            if (path != null && path.contains("/")) {
                return path.substring(path.lastIndexOf("/") + 1);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isImageExtension(String extension) {
        return (extension != null &&
                (extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("jpeg")));
    }

    public static boolean isAudioExtension(String extension) {
        return (extension != null &&
                (extension.equalsIgnoreCase("mp3") ||
                 extension.equalsIgnoreCase("m4a") ||
                 extension.equalsIgnoreCase("mpa") ||
                 extension.equalsIgnoreCase("wav")));
    }

    /**
     * Same list as isImageExtension, but an empty string is rejected up front by
     * TextUtils.isEmpty.
     */
    public static boolean hasImageExtension(String extension) {
        return (!TextUtils.isEmpty(extension) &&
               (extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("jpeg")));
    }

    public static boolean isVideoExtension(String extension) {
        return (extension != null &&
                (extension.equalsIgnoreCase("mp4") ||
                 extension.equalsIgnoreCase("mov") ||
                 extension.equalsIgnoreCase("3gp")));
    }

    /**
     * A description containing "video", or a sequence of 3, goes to the player. Otherwise the
     * title is used as the URL, the description as the MIME type, sequence as the file type, and
     * scale 1 as foldered.
     */
    public static void openMedia(Context context, LogMedia media){
        if(media.description.contains("video") || media.sequence == 3) {
            PlayerActivity.openMedia(context, media);
        } else{
            openUrl(context, media.getTitle(), media.getDescription(),
                    media.sequence, media.scale == 1);
        }
    }

    /**
     * The order of checks matters. Video and audio match on either MIME type or file type. A type
     * 4 PDF opens in the in-app viewer only when not foldered, and everything else goes to an
     * external chooser.
     */
    public static void openFile(Context context, File file,
                                String mimeType, int fileType, boolean foldered){
        if (mimeType.contains("video") || fileType == 3) {
            PlayerActivity.openMediaPath(context, file.getAbsolutePath());
        } else if(mimeType.contains("audio") || fileType == 2){
            new AudioPlayerDialog(context, file.getAbsolutePath()).show();
        } else if (!foldered && fileType == 4 &&
                (mimeType.contains("pdf") || getExtension(file.getAbsolutePath()).equalsIgnoreCase("pdf"))) {
            PDFViewer.open(context, file.getAbsolutePath());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, "com.zennolix.ho", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mimeType);

            try {
                context.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "No Application found.");
            }
        }
    }

    /**
     * Works like openFile on a URL string. When foldered, a remote type 4 PDF is first downloaded
     * through downloadAndOpenOrShare with share false. Otherwise the URL itself is given to the
     * PDF viewer.
     */
    public static void openUrl(Context context, String url, String mimeType, int fileType, boolean foldered){
        if (mimeType.contains("video") || fileType == 3) {
            PlayerActivity.openMediaPath(context, url);
        } else if(mimeType.contains("audio") || fileType == 2){
            new AudioPlayerDialog(context, url).show();
        } else if(url.toLowerCase().startsWith("http") && fileType == 4 &&
                (mimeType.contains("pdf") || getExtension(url).equalsIgnoreCase("pdf"))){
            if (foldered) downloadAndOpenOrShare(context, url, mimeType, fileType, false, foldered);
            else PDFViewer.open(context, url);
        } else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimeType);
            try {
                context.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
            }catch (Exception e){
                ToastUtils.showToast(context, "No Application found.");
            }
        }
    }

    /**
     * Matches on the end of the whole lowercased name, e.g. "Report.DOCX" ends with "docx" and
     * gets the document icon. Videos match through their extension, and anything unmatched gets
     * the generic icon.
     */
    public static void setFileIcon(String filename, ImageView view) {
        filename = filename.toLowerCase();
        if (TextUtils.isEmpty(filename)) {
            view.setImageResource(R.drawable.ic_others);
            return;
        }
        int resId;
        if (filename.endsWith("pdf")) {
            resId = R.drawable.ic_pdf;
        } else if (filename.endsWith("doc") || filename.endsWith("docx") || filename.endsWith("odt")) {
            resId = R.drawable.ic_doc;
        } else if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
            resId = R.drawable.ic_xls;
        } else if (filename.endsWith("ppt") || filename.endsWith("pptx") ||
                filename.endsWith("ppts") || filename.endsWith("odp")) {
            resId = R.drawable.ic_ppt;
        } else if (filename.endsWith("png")) {
            resId = R.drawable.ic_png;
        } else if (filename.endsWith("jpg") || filename.endsWith("jpeg")) {
            resId = R.drawable.ic_jpg;
        } else if (isVideoExtension(getExtension(filename))) {
            resId = R.drawable.ic_play_icon;
        } else {
            resId = R.drawable.ic_others;
        }
        view.setImageResource(resId);
    }

    /**
     * Uses the same URI rule as openFile. The chooser is shown only if some activity can handle
     * the send intent; otherwise a toast appears.
     */
    public static void shareFile(Context context, File file, String mimeType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, "com.zennolix.ho", file);
        } else {
            uri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(shareIntent, "Share using"));
        } else {
            ToastUtils.showToast(context, "No Application found.");
        }
    }

    /**
     * The target is the public Downloads folder, under the URL's last segment, and a file already
     * there opens at once. Otherwise the application's download receiver is registered, and the
     * system download manager fetches the file over Wi-Fi or mobile data, with a notification on
     * completion.
     */
    private static void downloadToStorage(Context context, String url, String mimeType, int fileType, boolean foldered) {
        String filename = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        if (file.exists()) {
            openFile(context, file, mimeType, fileType, foldered);
            return;
        }
        ESchoolApp app = (ESchoolApp)context.getApplicationContext();
        app.registerDownloadReceiver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(filename);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setAllowedOverMetered(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Accepts either a URI string, which is used as is, or a file path, which is converted with
     * the same version rule as openFile.
     */
    public static void openPath(Context context, String filePath, String mimeType) {
        Uri uri;
        File file;
        if (MediaUtils.isUri(filePath)) {
            uri = Uri.parse(filePath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(filePath);
            uri = FileProvider.getUriForFile(context, "com.zennolix.ho", file);
        } else {
            file = new File(filePath);
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
        } catch (Exception e) {
            ToastUtils.showToast(context, "No Application found.");
        }
    }

}
