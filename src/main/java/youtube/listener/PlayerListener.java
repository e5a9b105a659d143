package youtube.listener;

/**
 * Listener that PlayerControls' isReady and isPlayable take.
 */
public interface PlayerListener {
}
