// Stand-in for droidninja filepicker (droidninja.filepicker.FilePickerBuilder): starts FilePickerActivity,
// which lets the user pick photos (request 233, extra "SELECTED_PHOTOS") or documents (request 234, extra
// "SELECTED_DOCS") and hands the picked Uris back. The one-letter members are the names the app calls.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FilePickerBuilder {
    public static final int REQUEST_PHOTOS = 233;
    public static final int REQUEST_DOCS = 234;

    private final Intent extras = new Intent();
    private final ArrayList<String> mimeTypes = new ArrayList<>();

    /** A new builder. */
    public static FilePickerBuilder f() {
        return new FilePickerBuilder();
    }

    /** Theme of the picker screen. */
    public FilePickerBuilder l(int themeRes) {
        extras.putExtra(FilePickerActivity.EXTRA_THEME, themeRes);
        return this;
    }

    /** Most items that may be picked. */
    public FilePickerBuilder m(int maxCount) {
        extras.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /** Items already picked; they come back with the result. */
    public FilePickerBuilder n(ArrayList<Uri> selected) {
        extras.putParcelableArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected);
        return this;
    }

    /** A document type offered, by its file extensions. */
    public FilePickerBuilder a(String title, String[] extensions, int iconRes) {
        for (String ext : extensions) {
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
            mimeTypes.add(type != null ? type : "*/*");
        }
        return this;
    }

    /** Whether videos are offered with the photos. */
    public FilePickerBuilder e(boolean videos) {
        extras.putExtra(FilePickerActivity.EXTRA_VIDEOS, videos);
        return this;
    }

    /** Switches the app sets on the original picker's screen (camera tile, gifs, folders, select-all);
     *  the system document picker used here has none of them, so they are only kept. */
    public FilePickerBuilder b(boolean on) {
        extras.putExtra("b", on);
        return this;
    }

    public FilePickerBuilder p(boolean on) {
        extras.putExtra("p", on);
        return this;
    }

    public FilePickerBuilder o(boolean on) {
        extras.putExtra("o", on);
        return this;
    }

    public FilePickerBuilder d(boolean on) {
        extras.putExtra("d", on);
        return this;
    }

    private Intent intent(Context context, boolean docs) {
        Intent intent = new Intent(context, FilePickerActivity.class).putExtras(extras);
        intent.putExtra(FilePickerActivity.EXTRA_DOCS, docs);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }

    /** Picks documents for the activity (request 234). */
    public void g(Activity activity) {
        activity.startActivityForResult(intent(activity, true), REQUEST_DOCS);
    }

    /** Picks photos for the activity (request 233). */
    public void i(Activity activity) {
        activity.startActivityForResult(intent(activity, false), REQUEST_PHOTOS);
    }

    /** Picks photos for the fragment (request 233). */
    public void k(Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.requireContext(), false), REQUEST_PHOTOS);
    }
}
