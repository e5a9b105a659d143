/*
 * Handles the result of an OkHttp download started by FileOpener.downloadAndOpen. A successful
 * body is streamed into the target file, which is then opened on the UI thread through
 * FileOpener.openFile. Both callbacks make the view clickable again and dismiss the progress
 * dialog. A canceled call ends silently. An HTTP error or an exception goes through
 * FileOpener.reportDownloadFailure, which removes the partial file and shows a toast.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

class DownloadCallback implements Callback{
    /**
     * Cast to Activity wherever UI work is posted, so it must be an Activity.
     */
    final Context context;
    final View view;
    final ProgressDialog dialog;
    final File file;
    /**
     * mimeType, fileType and external are only handed unchanged to FileOpener.openFile.
     */
    final String mimeType;
    final int fileType;
    final boolean external;

    DownloadCallback(final Context context, final View view, final ProgressDialog dialog,
                             final File file, final String mimeType, final int fileType,
                             final boolean external) {
        this.context = context;
        this.view = view;
        this.dialog = dialog;
        this.file = file;
        this.mimeType = mimeType;
        this.fileType = fileType;
        this.external = external;
    }

    /**
     * Runs on an OkHttp thread, so the view is re-enabled through runOnUiThread. A canceled call
     * returns before the failure toast, because the user chose to stop.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        try {
            ((Activity)context).runOnUiThread(new Runnable(){
                public void run() {
                    view.setClickable(true);
                }
            });
            if(dialog != null) dialog.dismiss();
            if (call.isCanceled()) return;
            FileOpener.reportDownloadFailure(context, file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The view is re-enabled first so that every path, including cancel and failure, leaves it
     * clickable again.
     */
    @Override
    public void onResponse(Call call, Response response) {
        ((Activity)context).runOnUiThread(new Runnable(){
            public void run() {
                view.setClickable(true);
            }
        });
        // A cancel can still deliver a response, and closing it releases the connection.
        if (call.isCanceled()) {
            response.close();
            return;
        }
        try {
            if (response.isSuccessful()) {
                if(file.exists()) file.delete();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    // The finally closes the sink even if the stream fails midway. That exception
                    // then reaches the catch below, which deletes the partial file.
                    sink.writeAll(response.body().source());
                } finally {
                    sink.close();
                }
                // Asks the media scanner to index the file. Here this happens for every download,
                // while FetchCallback does it only for external files.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
                ((Activity)context).runOnUiThread(new Runnable(){
                    public void run() {
                        FileOpener.openFile(context, file, mimeType, fileType, external);
                    }
                });
            } else {
                FileOpener.reportDownloadFailure(context, file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FileOpener.reportDownloadFailure(context, file);
        } finally{
            // Errors while dismissing or closing are swallowed so that cleanup never throws out of
            // the callback.
            try {
                if(dialog != null) dialog.dismiss();
                response.close();
            } catch(Exception e){
            }
        }
    }
}
