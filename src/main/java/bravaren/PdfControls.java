/*
 * Declares the callbacks a PDF view drives on its control overlay: page and scroll updates, layout
 * setup, showing, hiding and enabling.
 */
package bravaren;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Controls attached to a {@link PDFView}.
 */
public interface PdfControls {

    void setPageNum(int current);

    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void show();

    boolean isControlsShown();

    void hide();

    void disableControls();

    void enableControls();
}
