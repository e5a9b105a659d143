package pdf.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import streams.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation PdfSource for an InputStream data source
 */
public class StreamPdfSource implements PdfSource {

    /**
     * The stream is read by open, so a second open continues from wherever the first read stopped.
     */
    private InputStream stream;

    public StreamPdfSource(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public PdfDocument open(Context context, PdfiumCore pdfiumCore, String password) throws IOException {
        // The whole stream is read through StreamUtil before pdfiumCore sees any data.
        return pdfiumCore.newDocument(StreamUtil.readAll(stream), password);
    }

}
