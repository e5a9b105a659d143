/*
 * Callback contract in which each method receives the PlayerControls component concerned. Most
 * methods also carry one value: a float, a PlayerState, VideoQuality, PlaybackRate, PlayerError or
 * a String. onClear and onReset receive only the component.
 */
package app.callbacks2;

import youtube.model.PlayerControls;
import youtube.model.PlayerError;
import youtube.model.PlaybackRate;
import youtube.model.PlayerState;
import youtube.model.VideoQuality;

public interface ElementPropertyListener {
    void onRotation(PlayerControls component, float rotation);
    void onTransform(PlayerControls component, PlayerState playerState);
    void onStroke(PlayerControls component, VideoQuality videoQuality);
    void onAlpha(PlayerControls component, float alpha);
    void onFill(PlayerControls component,  PlaybackRate playbackRate);
    void onScale(PlayerControls component,  float scale);
    void onClip(PlayerControls component, PlayerError playerError);
    void onClear(PlayerControls component);
    void onText(PlayerControls component, String s);
    void onReset( PlayerControls component);
}
