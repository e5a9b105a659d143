package app.gesture;

/**
 * Receives the position passed to notifyPosition.
 */
public interface PositionChangeListener {
    void onPositionChanged(int position);
}
