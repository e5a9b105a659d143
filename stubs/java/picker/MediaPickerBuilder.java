// Stand-in for the droidninja filepicker library's builder (the app names it picker.MediaPickerBuilder):
// starts MediaPickerActivity, which lets the user pick photos/videos (request 233, extra "SELECTED_PHOTOS")
// or documents (request 234, extra "SELECTED_DOCS") and hands the picked Uris back.
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MediaPickerBuilder {
    public static final int REQUEST_MEDIA = 233;
    public static final int REQUEST_DOCUMENT = 234;

    private final Intent extras = new Intent();
    private final ArrayList<String> documentTypes = new ArrayList<>();
    private boolean images = true, videos;

    public static MediaPickerBuilder getInstance() {
        return new MediaPickerBuilder();
    }

    public MediaPickerBuilder setTheme(int themeRes) {
        extras.putExtra(MediaPickerActivity.EXTRA_THEME, themeRes);
        return this;
    }

    public MediaPickerBuilder setMaxCount(int maxCount) {
        extras.putExtra(MediaPickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /** Items already picked; they come back first in the result. */
    public MediaPickerBuilder n(ArrayList<Uri> selected) {
        extras.putParcelableArrayListExtra(MediaPickerActivity.EXTRA_SELECTED, selected);
        return this;
    }

    /** A document type offered, by its file extensions. */
    public MediaPickerBuilder addFileType(String title, String[] extensions, int iconRes) {
        for (String ext : extensions) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
            documentTypes.add(type != null ? type : "*/*");
        }
        return this;
    }

    public MediaPickerBuilder enableImages(boolean enabled) {
        images = enabled;
        return this;
    }

    public MediaPickerBuilder enableVideos(boolean enabled) {
        videos = enabled;
        return this;
    }

    /** The switches below belong to the original picker's own screen (camera tile, gifs, folder view,
     *  select-all); the system document picker used here has none of them, so they are only kept. */
    public MediaPickerBuilder enableCamera(boolean enabled) {
        extras.putExtra("enableCamera", enabled);
        return this;
    }

    public MediaPickerBuilder showGifs(boolean show) {
        extras.putExtra("showGifs", show);
        return this;
    }

    public MediaPickerBuilder showFolders(boolean show) {
        extras.putExtra("showFolders", show);
        return this;
    }

    public MediaPickerBuilder enableSelectAll(boolean enabled) {
        extras.putExtra("enableSelectAll", enabled);
        return this;
    }

    private Intent intent(Context context, boolean documents) {
        ArrayList<String> types = new ArrayList<>();
        if (documents) {
            types.addAll(documentTypes.isEmpty() ? java.util.Collections.singletonList("*/*") : documentTypes);
        } else {
            if (images) types.add("image/*");
            if (videos) types.add("video/*");
        }
        return new Intent(context, MediaPickerActivity.class).putExtras(extras)
                .putExtra(MediaPickerActivity.EXTRA_DOCUMENTS, documents)
                .putStringArrayListExtra(MediaPickerActivity.EXTRA_MIME_TYPES, types);
    }

    public void pickMedia(Activity activity) {
        activity.startActivityForResult(intent(activity, false), REQUEST_MEDIA);
    }

    /** Picks photos/videos for the activity, answering to the given request code. */
    public void pickMedia(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, false), requestCode);
    }

    public void pickMedia(Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.requireContext(), false), REQUEST_MEDIA);
    }

    public void pickDocument(Activity activity) {
        activity.startActivityForResult(intent(activity, true), REQUEST_DOCUMENT);
    }

    public void pickDocument(Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.requireContext(), true), REQUEST_DOCUMENT);
    }
}
