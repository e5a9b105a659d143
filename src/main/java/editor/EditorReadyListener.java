/*
 * Single-method callback that receives a PhotoEditor instance.
 */
package editor;

import ja.burhanrashid52.photoeditor.PhotoEditor;

public interface EditorReadyListener {
    void onEditorReady(PhotoEditor editor);
}
