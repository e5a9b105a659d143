// Stand-in for the droidninja filepicker library's picker screen: opens the system document picker for
// the asked types and returns the picked Uris (after any already picked, at most the maximum) as
// "SELECTED_PHOTOS" or "SELECTED_DOCS".
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class MediaPickerActivity extends Activity {
    static final String EXTRA_THEME = "picker.theme";
    static final String EXTRA_MAX_COUNT = "picker.max";
    static final String EXTRA_SELECTED = "picker.selected";
    static final String EXTRA_DOCUMENTS = "picker.documents";
    static final String EXTRA_MIME_TYPES = "picker.mime";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        if (types == null || types.isEmpty()) {
            types = new ArrayList<>();
            types.add("*/*");
        }
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.get(0) : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        // Picking goes to the system document picker, not the library's own gallery screen, so
        // only the MIME types and single-or-multiple choice reach it.
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        ArrayList<Uri> before = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        if (before != null) picked.addAll(before);
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        // Over the maximum, the earliest Uris are dropped, starting with those picked before; the
        // library's own screen stops further picks at the maximum instead.
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        while (picked.size() > max) picked.remove(0);
        String key = getIntent().getBooleanExtra(EXTRA_DOCUMENTS, false) ? "SELECTED_DOCS" : "SELECTED_PHOTOS";
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, picked));
        finish();
    }
}
