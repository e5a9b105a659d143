/*
 * Handles a tap on a link inside a PDFView: a link with a non-empty URI goes to another app
 * through an ACTION_VIEW intent, and otherwise a link with a destination page scrolls the same
 * PDFView there.
 */
package app.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import com.github.barteksc.pdfviewer.PDFView;

public class PdfLinkHandler implements LinkHandler {
    private static final String tag = "a";

    private PDFView pdfView;

    public PdfLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void handle(LinkTapEvent link) {
        String uri = link.getLink().getUri();
        Integer page = link.getLink().getDestPageIdx();

        // The URI wins when a link carries both; a link with neither does nothing.
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            jumpToPage(page);
        }
    }

    private void jumpToPage(int page) {
        pdfView.jumpTo(page);
    }

    private void openUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        Context context = pdfView.getContext();
        // With no matching app, startActivity would throw, so the link is logged and dropped
        // instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(tag, "No activity found for URI: " + uriString);
        }
    }
}
