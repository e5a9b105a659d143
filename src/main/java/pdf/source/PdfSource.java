package pdf.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Interface used for open PDF file for view it and using methods
 */
public interface PdfSource {
    /**
     * Implementations pick where the bytes come from; the password goes to PdfiumCore unchanged.
     */
    PdfDocument open(Context context, PdfiumCore pdfiumCore, String password) throws IOException;
}
