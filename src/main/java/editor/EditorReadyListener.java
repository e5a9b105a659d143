package editor;

import ja.burhanrashid52.photoeditor.j_2;

/**
 * Receives the editor instance once it is ready for use.
 */
public interface EditorReadyListener {
    void onEditorReady(j_2 editor);
}
