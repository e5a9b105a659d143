/*
 * Playback states the video player can be in, plus UNKNOWN.
 */
package youtube.model;

public enum PlayerState {
	UNKNOWN,
	UNSTARTED,
	ENDED,
	PLAYING,
	PAUSED,
	BUFFERING,
	VIDEO_CUED
}
