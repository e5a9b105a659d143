// Stand-in for the YouTube Android Player API (YouTubeInitializationResult): why a player could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /** The YouTube service the player runs in is not on this device. */
    SERVICE_MISSING
}
