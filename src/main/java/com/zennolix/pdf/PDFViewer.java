package com.zennolix.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.FileOpener;
import app.util.ToastUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * In-app PDF viewer. Opens a local file, a content Uri, or an http(s) link, which is first fetched
 * into the cache and then shown.
 */
public class PDFViewer extends BaseActivity {

    private PDFView pdfView;
    private ProgressBar progressBar;

    public static boolean isPdf(String path) {
        return FileOpener.getExtension(path).equalsIgnoreCase("pdf");
    }

    public static void open(Context context, String path) {
        context.startActivity(new Intent(context, PDFViewer.class).putExtra("path", path));
    }

    public static void openFile(Context context, File file) {
        open(context, file.getAbsolutePath());
    }

    public static void openUrl(Context context, String url) {
        open(context, url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        String path = getIntent().getStringExtra("path");
        if (path == null) {
            finish();
        } else if (path.toLowerCase().startsWith("http")) {
            new Thread(() -> fetch(path)).start();
        } else if (path.startsWith("content:")) {
            show(pdfView.fromUri(Uri.parse(path)));
        } else {
            show(pdfView.fromFile(new File(path)));
        }
    }

    private void fetch(String url) {
        File file = new File(getCacheDir(), "viewer.pdf");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            runOnUiThread(() -> {
                if (!isFinishing()) show(pdfView.fromFile(file));
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast(this, R.string.downloading_failed);
            });
        }
    }

    private void show(PDFView.Configurator configurator) {
        configurator.enableSwipe(true)
                .onLoad(pages -> progressBar.setVisibility(View.GONE))
                .onError(t -> {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showToast(this, R.string.error_generic);
                })
                .load();
    }
}
