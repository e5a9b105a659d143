/*
 * Opens a PDF from a content Uri by asking the ContentResolver for a read-only file descriptor and
 * passing it, with the password, to PdfiumCore.
 */
package pdf.source;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Implementation PdfSource for an Uri data source
 */
public class UriPdfSource implements PdfSource {

    private Uri uri;

    public UriPdfSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public PdfDocument open(Context context, PdfiumCore pdfiumCore, String password) throws IOException {
        // Mode "r" opens the file read-only; if the Uri cannot be opened, a FileNotFoundException,
        // which is an IOException, is thrown.
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        return pdfiumCore.newDocument(pfd, password);
    }

}
