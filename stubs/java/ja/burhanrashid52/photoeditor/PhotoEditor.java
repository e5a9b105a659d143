// Stand-in for photoeditor (ja.burhanrashid52.photoeditor.PhotoEditor): an editor over the bitmap it was
// given; saving writes that bitmap (as a JPEG or PNG, by the file's extension) to a file.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoEditor {
    private final Bitmap source;

    public PhotoEditor(Bitmap source) {
        this.source = source;
    }

    public Bitmap getBitmap() {
        return source;
    }

    /** Writes the bitmap to the file; PNG for a .png name, else JPEG. */
    public void saveAsFile(File file) throws IOException {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!source.compress(format, 100, out)) throw new IOException("could not encode " + file);
        }
    }
}
