/*
 * Completes an OkHttp download started by FileOpener.downloadAndOpenOrShare: a successful body is
 * written to the target file, which is then shared or opened on the UI thread. The constructor
 * flags decide whether the media scanner is told about the file, and whether FileOpener.shareFile
 * or openFile is called. A canceled call ends without a message. An HTTP error or an exception
 * goes through FileOpener.reportDownloadFailure, which deletes the partial file and shows a toast.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

class FetchCallback implements Callback {
    final ProgressDialog dialog;
    final Context context;
    final File file;
    /**
     * Holds the caller's foldered flag. It gates the media scan broadcast and is also passed to
     * openFile.
     */
    final boolean external;
    final boolean share;
    final int fileType;
    final String mimeType;
    FetchCallback(ProgressDialog dialog, Context context, File file,
                  boolean foldered, boolean share, int fileType, String mimeType) {
        this.dialog = dialog;
        this.context = context;
        this.file = file;
        this.external = foldered;
        this.share = share;
        this.fileType = fileType;
        this.mimeType = mimeType;
    }
    /**
     * Dismisses the dialog first. A canceled call then stops silently, since cancelling comes from
     * the dialog's Cancel button.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        try {
            if(dialog != null) dialog.dismiss();
            if (call.isCanceled()) return;
            FileOpener.reportDownloadFailure(context, file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Closing the response on cancel releases its connection.
        if (call.isCanceled()) {
            response.close();
            return;
        }
        try {
            if (response.isSuccessful()){
                if(file.exists()) file.delete();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    // The finally closes the sink even if the stream fails. That exception reaches
                    // the catch below, which deletes the partial file.
                    sink.writeAll(response.body().source());
                } finally {
                    sink.close();
                }
                // Only external files are announced to the media scanner.
                if (external) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    context.sendBroadcast(intent);
                }
                ((Activity)context).runOnUiThread(new Runnable(){
                    public void run() {
                        if (share) {
                            FileOpener.shareFile(context, file, fileType == 1? "image/*": mimeType);
                        } else {
                            FileOpener.openFile(context, file, fileType == 1? "image/*": mimeType,
                                    fileType, external);
                        }
                    }
                });
            } else{
                FileOpener.reportDownloadFailure(context, file);
            }
        } catch(Exception ex){
            ex.printStackTrace();
            FileOpener.reportDownloadFailure(context, file);
        } finally{
            try {
                if(dialog != null) dialog.dismiss();
            } catch(Exception exception){
            }
            // Closed outside the inner try, so the response is released even if dismissing the
            // dialog fails.
            response.close();
        }
    }
}
