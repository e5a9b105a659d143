package app.pdf;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/**
 * Receives each link detected in a document and acts on it.
 */
public interface LinkHandler {
    /**
     * Handle a detected link
     */
    void handle(LinkTapEvent link);
}
