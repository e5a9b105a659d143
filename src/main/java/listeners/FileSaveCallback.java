package listeners;

/**
 * Result of an asynchronous file write: null on success, the exception on failure.
 */
public interface FileSaveCallback {
    void onFileSaved(Exception error);
}
