/*
 * Opens a PDF named by the "path" extra and picks a source by the path's prefix. An http or https
 * path is downloaded whole on a worker thread and wrapped in a stream source. A content URI goes
 * through UriPdfSource, and anything else is read as a file. All sources meet in show(), which
 * configures the PDFView and hides the spinner once pages load. An empty path, a failed download
 * and a render error all end in showError, and onDestroy recycles the view.
 */
package com.zennolix.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.zennolix.ho.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import app.pdf.PdfLinkHandler;
import app.util.ToastUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pdf.source.StreamPdfSource;
import pdf.source.UriPdfSource;

/**
 * Shows a PDF in the app with android-pdf-viewer's PDFView. Extra "path": a web URL (the file is
 * fetched first), a content URI or a local file path. A document that can't be fetched or rendered
 * ends on the error text.
 */
public class PDFViewer extends AppCompatActivity {
    private static final String TAG = "PDFViewer";

    private PDFView pdfView;
    private ProgressBar progressBar;
    private TextView errorView;

    public static boolean isPdf(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String name = path.split("[?#]")[0].toLowerCase();
        return name.endsWith(".pdf");
    }

    public static void open(Context context, String path) {
        Intent intent = new Intent(context, PDFViewer.class).putExtra("path", path);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progress);
        errorView = findViewById(R.id.tvError);
        String path = getIntent().getStringExtra("path");
        // A missing or empty extra goes straight to the error view with no throwable, so showError
        // must accept null.
        if (TextUtils.isEmpty(path)) {
            showError(null);
            return;
        }
        setTitle(Uri.parse(path).getLastPathSegment());
        if (path.startsWith("http://") || path.startsWith("https://")) {
            fetch(path);
        } else if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            // PDFView calls this lambda when it loads and passes its own context, core and
            // password into the URI source.
            show(pdfView.fromSource((context, core, password) -> new UriPdfSource(uri).open(context, core, password)));
        } else {
            show(pdfView.fromFile(new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path)));
        }
    }

    /** Reads the document from the web off the main thread, then shows it. */
    private void fetch(String url) {
        // Views may only be touched on the main thread, so the download result is posted back
        // through this handler.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            byte[] bytes = null;
            Throwable failure = null;
            // Try-with-resources closes the response; a non-2xx code becomes an IOException so it
            // reaches showError like a network error.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                bytes = response.body().bytes();
            } catch (Exception e) {
                failure = e;
            }
            // Copied into final locals because the posted lambda can only capture effectively
            // final values.
            final byte[] data = bytes;
            final Throwable error = failure;
            main.post(() -> {
                // A result arriving after the activity started finishing is dropped, so no views
                // of a closing screen are changed.
                if (isFinishing()) return;
                // Each time the source is opened, it gets a fresh stream over the same bytes, so a
                // reopen reads from the start.
                if (data == null) showError(error);
                else show(pdfView.fromSource((context, core, password) ->
                        new StreamPdfSource(new ByteArrayInputStream(data)).open(context, core, password)));
            });
        }).start();
    }

    /**
     * The progress bar stays visible until onLoad fires, and render errors reach the same
     * showError as download errors.
     */
    private void show(PDFView.Configurator configurator) {
        PdfLinkHandler linkHandler = new PdfLinkHandler(pdfView);
        configurator.enableSwipe(true)
                .enableDoubletap(true)
                .linkHandler(linkHandler::handle)
                .onLoad(pages -> progressBar.setVisibility(View.GONE))
                .onError(this::showError)
                .load();
    }

    /** The error path: the document could not be fetched, opened or rendered. */
    private void showError(Throwable error) {
        Log.e(TAG, "PDF not shown", error);
        progressBar.setVisibility(View.GONE);
        pdfView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this, R.string.pdf_open_failed);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that never assigned the view; recycle releases the
        // renderer's resources.
        if (pdfView != null) pdfView.recycle();
        super.onDestroy();
    }
}
