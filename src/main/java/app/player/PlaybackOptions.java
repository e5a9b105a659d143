/*
 * Playback switches as boolean setters. Each returns a PlaybackOptions, so several settings can be
 * chained in one expression.
 */
package app.player;

public interface PlaybackOptions {
    PlaybackOptions setMuted(boolean isMuted);

    PlaybackOptions setLooping(boolean isLooping);

    PlaybackOptions setShuffle(boolean isShuffled);

    PlaybackOptions setRepeat(boolean isRepeat);

    PlaybackOptions setVisible(boolean isVisible);

    PlaybackOptions setEnabled(boolean isEnabled);

    PlaybackOptions setSkippable(boolean isSkippable);

    PlaybackOptions setFullscreen(boolean isFullscreen);

    PlaybackOptions setCaptions(boolean isCaptions);

    PlaybackOptions setLocked(boolean isLocked);
}
