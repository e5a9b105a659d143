/*
 * Plays one video named by the intent's "path" extra. That extra may be an existing local or
 * content path, a plain http(s) URL, or a Vimeo page that is resolved in the background to a
 * direct stream URL. onCreate builds a progressive MediaSource, or starts the Vimeo lookup, and
 * the lifecycle callbacks create and release the ExoPlayer around that source; the API level
 * decides whether this happens at start/stop or at resume/pause. Between releases, the track
 * parameters, play-when-ready flag, window index and position are kept in fields and in the
 * saved-instance bundle, so a rebuilt player continues where the old one stopped. Static helpers
 * let other screens open media, sending YouTube links to other players.
 */
package com.zennolix.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import vimeo.VimeoCallback;
import vimeo.VimeoVideo;
import vimeo.VimeoClient;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;

import ui.audio.ContentOpener;

import app.util.MediaUtils;
import app.util.ToastUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

/**
* Activity that plays a video from a local path or URL.
*/
public class PlayerActivity extends BaseActivity
        implements StyledPlayerControlView.VisibilityListener {

    private StyledPlayerView playerView;
    /**
     * Set true in onResume and false in onPause; the Vimeo callback reads it to decide whether to
     * start playback at once or leave that to onResume.
     */
    private Boolean resumed=false;

    private ExoPlayer player;
    /**
     * Stays null until a source is built; initializePlayer returns early while it is null, for
     * example while the Vimeo lookup is still pending.
     */
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Outlives the player: saveTrackParameters copies it from the selector before release, and
     * initializePlayer applies it to each new selector.
     */
    private DefaultTrackSelector.Parameters trackSelectionParameters;

    /**
     * Changed only by toggleFullscreen; onBackPressed reads it to leave fullscreen before leaving
     * the screen.
     */
    private boolean _isFullscreen =false;
    private boolean playWhenReady;
    /**
     * C.INDEX_UNSET here means no seek is done when the player is prepared.
     */
    private int windowIndex;
    private long playbackPosition;

    /**
     * One cookie store shared by every instance. With ACCEPT_ORIGINAL_SERVER it keeps only cookies
     * set by the host that was requested.
     */
    private static final CookieManager sharedCookieManager;
    private ImageButton fullscreenButton;

    static {
        sharedCookieManager = new CookieManager();
        sharedCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public     void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the shared manager as the process-wide default, replacing any other handler
        // that was installed.
        if (CookieHandler.getDefault() != sharedCookieManager) {
            CookieHandler.setDefault(sharedCookieManager);
        }

        setContentView(R.layout.player_activity);

        String path = getIntent().getStringExtra("path");
        // Paths shorter than five characters are rejected along with empty ones; for example
        // "a.mp" (4 characters) shows the missing-file message.
        if(TextUtils.isEmpty(path) || path.length()<5){
            showMessageResource(R.string.file_does_not_exist);
            // Leaving is safe here because _isFullscreen is still false, so onBackPressed goes
            // straight to super. The return keeps the rest of setup from running without a source.
            onBackPressed();
            return;
        }

        // The check ignores case and matches both "http" and "https". Vimeo pages are picked out
        // first because they need resolving before they can play.
        if(path.toLowerCase().startsWith("http")){
            if(isVimeoUrl(path)){
                // mediaSource stays null here; playResolvedUrl sets it later on the UI thread.
                fetchVimeoVideo(path);
            }else{
                mediaSource = buildMediaSource(Uri.parse(path));
            }
        }else if(MediaUtils.exists(path,getContentResolver())){
            mediaSource = buildMediaSource(Uri.parse(path));
        }else{
            showMessageResource(R.string.file_does_not_exist);
            onBackPressed();
            return;
        }


        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();

        // Restores state saved by onSaveInstanceState under the same four keys.
        if (savedInstanceState != null) {
            trackSelectionParameters = savedInstanceState.getParcelable("track_selector_parameters");
            playWhenReady = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
            // Fresh start: autoplay on, no window or position to seek to.
            resetPlaybackState();
        }


        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon dims to 0.4 and fades back to full over 150 ms; navigation happens
                // only when the animation ends.
                v.setAlpha(0.4f);
                v.animate().alpha(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onBackPressed();
                    }
                }).start();
            }
        });


        // The button is looked up inside the player view's layout, not the activity's.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(view -> toggleFullscreen(view));
    }

    /**
     * Switches between two states. Entering fullscreen hides the status and navigation bars
     * (sticky immersive), hides the action bar and forces landscape. Leaving shows them again and
     * forces portrait, whatever the orientation was before.
     */
    private void toggleFullscreen(View v) {
        if (_isFullscreen) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_fullscreen_expand));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            _isFullscreen = false;
        } else {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_fullscreen_shrink));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            _isFullscreen = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // See whether the player view wants to handle media or DPAD keys events.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is decided. Only the
        // first permission's result is checked.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showMessageResource(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player lives from onStart to onStop, so it keeps playing while
        // visible in multi-window. On 23 and below it lives from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The null check also covers API 24+ when onStart built nothing because the source was not
        // ready yet. Once a player exists on those versions it is not prepared again here.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    /**
     * A substring test, so any URL containing "vimeo.com" anywhere, even in a query parameter,
     * counts as Vimeo.
     */
    public static boolean isVimeoUrl(String url){
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.ENGLISH).contains("vimeo.com");
    }

    /**
     * Also a substring test, not a suffix test: "clip.mp4?x=1" and "a.3gpx" both return true.
     */
    public static boolean isSupportedVideoExtension(String filename){
        if(TextUtils.isEmpty(filename))
            return false;

        return (filename.toLowerCase().contains(".mp4") || filename.toLowerCase().contains(".3gp"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // Logs a "VideoPlayer" analytics event with start and end timestamps on every stop, so a
        // visit stopped twice logs two events.
        Bundle bundle = mAnalyticDataUtils.toBundle();
        bundle.putString("start", startDate);
        bundle.putString("end", mAnalyticDataUtils.getTimestamp());
        mFirebaseAnalytics.logEvent("VideoPlayer", bundle);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back exits fullscreen through the button's own click handler instead of
        // closing the screen.
        if(_isFullscreen){
            fullscreenButton.performClick();
        }else{
            super.onBackPressed();
        }
    }

    // ControllerVisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Any scheme containing "http" (so https too) uses an HTTP source with the app's user agent.
     * Other schemes such as file or content go through DefaultDataSourceFactory. Either way the
     * content is played as a single progressive stream.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory factory;
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        if(uri.getScheme()!=null && uri.getScheme().contains("http")) {
            factory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        }else{
            factory = new DefaultDataSourceFactory(this);
        }

        return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * The link or path to play is read from mediaItem.title. mediaItem.path is passed only to
     * LMYoutubePlayer, as a string, so a null path arrives as "null".
     */
    public static void openMedia(Context mContext, LogMedia mediaItem) {
        if(ContentOpener.isYouTubeLink(mediaItem.title)){
            if(ESchoolApp.hasLmRestrictions) {
                mContext.startActivity(new Intent(mContext,LMYoutubePlayer.class)
                        .putExtra("url",mediaItem.title).putExtra("s3_media_url", ""+mediaItem.path));
            }else{
                // Casts the context to BaseActivity, so any other Context type throws
                // ClassCastException.
                ContentOpener.openYouTubeLink((BaseActivity) mContext, mediaItem.title);
            }
        }else {
            Intent intent = new Intent(mContext, PlayerActivity.class);
            intent.putExtra("path", mediaItem.title);
            mContext.startActivity(intent);
        }
    }

    public static void openMediaPath(Context mContext, String path) {
        if(ContentOpener.isYouTubeLink(path)){
            ContentOpener.openYouTubeLink((BaseActivity) mContext,path);
        }else {
            Intent intent = new Intent(mContext, PlayerActivity.class);
            intent.putExtra("path", path);
            mContext.startActivity(intent);
        }
    }

    /**
     * The player, its selector and its listeners are built only once per release cycle. The seek
     * and prepare run on every call, including restarts after an error.
     */
    private void initializePlayer() {
        if(mediaSource==null){
            return;
        }

        if (player == null) {
            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelectionParameters);
            SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            player = simpleExoPlayer;
            player.setMediaSource(mediaSource);
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(playWhenReady);
            simpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            playerView.setShowBuffering(2);
        }

        // Seeks only when a window index was saved; after resetPlaybackState the player starts
        // from its default position.
        boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(windowIndex, playbackPosition);
        }

        player.prepare();
    }

    /**
     * State is read before release because the fields must hold the live values. Nulling player
     * lets the next initializePlayer build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            saveTrackParameters();
            savePlaybackState();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private void showMessageResource(int ResString) {
        showMessage(getString(ResString));
    }
    private void showMessage(String message) {
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
    }

    private void savePlaybackState() {
        if(player==null){
            return;
        }

        playWhenReady = player.getPlayWhenReady();
        windowIndex = player.getCurrentWindowIndex();
        // Clamped so the stored position is never negative.
        playbackPosition = Math.max(0, player.getContentPosition());
    }

    private void resetPlaybackState() {
        playWhenReady = true;
        windowIndex = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectionParameters = trackSelector.getParameters();
        }
    }

    /**
     * Reads the live player first so the bundle holds the current position. If the player was
     * already released, the fields still hold the values captured at release.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTrackParameters();
        savePlaybackState();

        outState.putParcelable( "track_selector_parameters",
                trackSelectionParameters);
        outState.putBoolean("auto_play", playWhenReady);
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int state) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A source that fell behind a live window is restarted. The state is reset to unset,
            // and the existing player is then re-prepared without a seek.
            if (error.type == ExoPlaybackException.TYPE_SOURCE
                    && error.getSourceException() instanceof BehindLiveWindowException) {
                resetPlayback(PlayerActivity.this); // Restart from the default position
                startPlayback(PlayerActivity.this);
            } else {
                // For any other error only the state is captured; the player stays, and the view
                // shows the message from PlaybackErrorMessageProvider.
                savePlaybackStateOf(PlayerActivity.this);
            }
        }
    }

    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Every error gets the generic text except decoder initialization failures, which are
            // narrowed below.
            String errorString = getString(R.string.error_generic);
            Throwable cause = e.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // With no codec info, no decoder was selected, so the text says why: the decoder
                // query failed, a secure decoder was needed, or none exists for the MIME type.
                // With codec info, the named decoder failed to start.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * These static helpers let the anonymous Vimeo callback and the inner listener reach this
     * activity's private state and methods.
     */
    static void resetPlayback(PlayerActivity activity) {
        activity.resetPlaybackState();
    }

    static void savePlaybackStateOf(PlayerActivity activity) {
        activity.savePlaybackState();
    }

    static void startPlayback(PlayerActivity activity) {
        activity.initializePlayer();
    }

    static Boolean isActivityResumed(PlayerActivity activity) {
        return activity.resumed;
    }

    static void setMediaSource2(PlayerActivity activity, MediaSource mediaSource) {
        activity.mediaSource = mediaSource;
    }

    static MediaSource buildMediaSourceFor(PlayerActivity activity, Uri videoUri) {
        return activity.buildMediaSource(videoUri);
    }

    /**
     * No handling is done on failure, so the screen stays open without a player or message.
     */
    private void fetchVimeoVideo(String url) {
        VimeoClient.getInstance().fetchVideo(url,
                null,
                new VimeoCallback() {
                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(VimeoVideo vimeoJSONObject) {
                        // Stream qualities are tried in a fixed order: 540p, 480p, 720p, 1080p,
                        // 360p, 240p, 4k, 2k. For example, a video offering only 720p and 360p
                        // plays at 720p.
                        String finalUrl =
                                vimeoJSONObject.getStreams().get("540p");

                        if(finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("480p");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("720p");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("1080p");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("360p");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("240p");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("4k");
                        }

                        if (finalUrl==null){
                            finalUrl =
                                    vimeoJSONObject.getStreams().get("2k");
                        }

                        if (finalUrl!=null) {
                            // Copied into a variable that is never reassigned so the lambda can
                            // capture it.
                            String finalUrl1 = finalUrl;
                            // The result is handed to the UI thread, where the player, views and
                            // toasts are used.
                            runOnUiThread( ()->playResolvedUrl(
                                    finalUrl1
                            ));
                        } else {
                            runOnUiThread( ()-> showUnplayableError());
                        }
                    }

                    private void showUnplayableError() {
                        ToastUtils.showToast(mContext, R.string.this_video_cant_be_played);
                    }

                    private void playResolvedUrl(String vimeoVideoUrl) {
                        // The response can arrive after the user has left; a finishing or
                        // destroyed activity ignores it.
                        if (isFinishing() || isDestroyed())
                            return;

                        setMediaSource2(PlayerActivity.this,
                                buildMediaSourceFor(PlayerActivity.this,
                                        Uri.parse(vimeoVideoUrl)));
                        // If the screen is not resumed yet, playback waits: onResume will build
                        // the player because player is still null.
                        if (isActivityResumed(PlayerActivity.this))
                            startPlayback(PlayerActivity.this);
                    }
                });


    }
}
