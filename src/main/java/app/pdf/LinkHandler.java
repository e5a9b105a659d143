package app.pdf;

import detection.DetectedLink;

/**
 * Receives each link detected in a document and acts on it.
 */
public interface LinkHandler {
    /**
     * Handle a detected link
     */
    void handle(DetectedLink link);
}
