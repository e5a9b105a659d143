/*
 * Single-method callback that is handed one PlayerControls instance per visit.
 */
package app.callbacks2;

import youtube.model.PlayerControls;

public interface ElementVisitor {
    void onVisit(PlayerControls playerControls);
}
