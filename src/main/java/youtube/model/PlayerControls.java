/*
 * Video player commands: readiness checks that take a listener, seeking, loading or cueing a video
 * by id at a start second, and play and pause.
 */
package youtube.model;

import youtube.listener.PlayerListener;

public interface PlayerControls {
	boolean isReady(final PlayerListener listener);
	boolean isPlayable(final PlayerListener listener);
	void seekTo(float seconds);
	void loadVideo(final String videoId, final float startSeconds);
	void cueVideo(final String videoId, final float startSeconds);
	void play();
	void pause();
}
