/*
 * Plays one YouTube video, identified from the "url" intent extra, full screen in a chromeless
 * YouTube player with its own play/pause buttons, seek bar and time labels. onResume initializes
 * the player view, or reloads the video at savedPosition once a player exists;
 * onInitializationSuccess keeps the player and attaches the listeners that drive the controls.
 * Main-looper handlers repost timers that refresh the labels and seek bar. onSaveInstanceState
 * releases the player so the next onResume starts a fresh one, and failures fall back to
 * PlayerActivity when an "s3_media_url" extra is present.
 */
package com.zennolix.player;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zennolix.ho.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ToastUtils;

/**
 * Acts as its own OnInitializedListener: playerView.initialize(apiKey, this) in onResume reports
 * back to onInitializationSuccess or onInitializationFailure.
 */
public class LMYoutubePlayer extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Holds the custom controls; it is made visible in onVideoStarted.
     */
    private LinearLayout controlLayout;
    /*** for api_key**/
    private String apiKey;
    private SeekBar seekBar;
    /**
     * Playback position in milliseconds, captured in onPause and passed to loadVideo when the
     * player resumes; starts at 0.
     */
    private int savedPosition;
    private YouTubePlayerView playerView;
    /**
     * Null until onInitializationSuccess, and null again after onSaveInstanceState or onDestroy
     * release it, so it must be tested before use.
     */
    private YouTubePlayer player;
    private ImageView pauseButton, playButton;
    private TextView remainingLabel, elapsedLabel;
    /**
     * Last text written to remainingLabel, either the full duration or the time left.
     */
    String remainingText;
    /**
     * Seeks only when the user releases the thumb, so dragging does not issue a seek per progress
     * change.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (player != null) {
                    int totalMillis = player.getDurationMillis();
                    // The bar's progress is read as a percentage of the duration; see
                    // toSeekMillis.
                    int seekToMillis = toSeekMillis(seekBar.getProgress(), totalMillis);
                    player.seekToMillis(seekToMillis);
                    // Refreshes the bar right away and restarts the timers if still playing.
                    updateProgress();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /** Video id **/
    private String videoId = "wKJ9KzGQq0w";

    private YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            // The label shows the whole duration until tickRunnable, posted by updateProgress,
            // overwrites it with the time left.
            showDurationText();
            updateProgress();
            updateControlIcons();
        }

        @Override
        public void onStopped() {
            updateControlIcons();
        }

        @Override
        public void onSeekTo(int arg0) {

        }

        @Override
        public void onPaused() {
            updateControlIcons();
        }

        @Override
        public void onBuffering(boolean arg0) {
        }
    };

    /**
     * Shows the controls on start, rewinds on end, and switches to the fallback media on player
     * errors.
     */
    private YouTubePlayer.PlayerStateChangeListener stateListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
        }

        public void onVideoStarted() {
            try {
                controlLayout.setVisibility(View.VISIBLE);
                updateControlIcons();
                // Begins the elapsed-time refresh, which reposts itself every second while a
                // player exists.
                updateElapsedTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onVideoEnded() {
            try {
                if (player != null) {
                    // Rewinds to the start and pauses 100 ms later through the pause button's
                    // message queue, leaving the video paused at 0:00 rather than ended.
                    player.seekToMillis(0);
                    pauseButton.postDelayed(() -> pausePlayer(), 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void pausePlayer() {
            player.pause();
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String arg0) {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) {
            // fallbackEnabled makes the switch happen at most once; it needs a non-empty
            // "s3_media_url" extra, otherwise the error is ignored and the activity stays open.
            if (fallbackEnabled && getIntent().hasExtra("s3_media_url")
                    && !TextUtils.isEmpty(getIntent().getStringExtra("s3_media_url"))) {
                fallbackEnabled = false;
                PlayerActivity.openMediaPath(LMYoutubePlayer.this, getIntent().getStringExtra("s3_media_url"));
                finish();
            }
        }
    };

    /**
     * Loads the layout, resolves the API key and video id, and wires the controls; the player
     * itself is created later in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_youtube_player);

        try {
            String key ="QUl6YVN5QUpsWi1OZk5yVEpHbHhQNm5ZOXBJaUt6czNKM1RHeUtVUDT";
            // Strips the "UDT" marker and Base64-decodes the rest as UTF-8 into apiKey.
            apiKey = new String(Base64.decode(key.replace("UDT",""),0),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // setTurnScreenOn exists only from API 27 (O_MR1) onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A null or unmatched URL yields null, which the next check treats as invalid.
        videoId=extractVideoId(getIntent().getStringExtra("url"));

        // extractVideoId never returns an empty string, so this catches the null case; onResume
        // also skips player setup when videoId is null.
        if (TextUtils.isEmpty(videoId)) {
            ToastUtils.showToast(LMYoutubePlayer.this, "Invalid video content");
            onBackPressed();
        }
        seekBar = findViewById(R.id.video_seekbar);
        playerView = findViewById(R.id.youtube_player);
        remainingLabel = findViewById(R.id.play_time);
        pauseButton = findViewById(R.id.pause_video);
        playButton = findViewById(R.id.play_video);
        elapsedLabel = findViewById(R.id.current_time_running);
        controlLayout = findViewById(R.id.video_control);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Lambdas forward clicks to the private handlers, which act only when the player's state
        // calls for it.
        playButton.setOnClickListener(v -> onPlayClick(v));
        pauseButton.setOnClickListener(v -> onPauseClick(v));
    }

    /**
     * Plays only if a player exists and is not already playing; the resulting onPlaying callback
     * swaps the icons.
     */
    private void onPlayClick(View v) {
        try {
            if (player != null && !player.isPlaying()) {
                player.play();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPauseClick(View v) {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause while playing, play otherwise, including
     * when no player exists.
     */
    private void updateControlIcons() {
        if (player != null && player.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the bar to the played percentage, e.g. 30000 of 120000 ms gives 25. While playing it
     * restarts tickRunnable and schedules itself again one second later, so the bar keeps moving
     * until playback stops.
     */
    private void updateProgress() {
        try {
            if (player != null) {
                float playerCurrentTimeMS = (float) player.getCurrentTimeMillis();
                float totalMillis = (float) player.getDurationMillis();
                seekBar.setProgress((int) (playerCurrentTimeMS / totalMillis * 100));
            }
            if (player != null && player.isPlaying()) {
                try {
                    // Removing first keeps a single tickRunnable chain running however often this
                    // method is called.
                    tickHandler.removeCallbacks(tickRunnable);
                    tickHandler.post(tickRunnable);
                    progressHandler.postDelayed(() -> onProgressTick(), 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onProgressTick() {
        updateProgress();
    }

    /**
     * Called by tickRunnable every 100 ms; shows duration minus position, e.g. 120000 - 30000 ms
     * as 01:30.
     */
    private void updateRemainingTime() {
        try {
            if (player == null) return;
            remainingText = formatTime(player.getDurationMillis() - player.getCurrentTimeMillis());
            remainingLabel.setText(remainingText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the position to elapsedLabel and reposts itself every second for as long as player is
     * non-null; formatting errors are swallowed so the loop continues.
     */
    private void updateElapsedTime() {
        try {
            if (player != null) {
                try {
                    String playerCurrentTime = formatTime(player.getCurrentTimeMillis());
                    elapsedLabel.setText(playerCurrentTime);
                } catch (Exception ex) {
                }
            }
            if (player != null) {
                elapsedHandler.postDelayed(() -> onElapsedTick(), 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onElapsedTick() {
        updateElapsedTime();
    }

    /**
     * Shows the total duration, e.g. 215000 ms as 03:35.
     */
    private void showDurationText() {
        try {
            if (player == null) return;
            remainingText = formatTime(player.getDurationMillis());
            remainingLabel.setText(remainingText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the remaining-time loop and releases the player; the one-second loops end on their
        // own because they repost only while player is non-null.
        super.onDestroy();
        try {
            tickHandler.removeCallbacks(tickRunnable);
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Guards the error fallback in stateListener so PlayerActivity is opened at most once.
     */
    private boolean fallbackEnabled = true;

    /**
     * Same fallback as onError but without checking fallbackEnabled; with no usable "s3_media_url"
     * extra the activity stays on screen with no player.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        if (getIntent().hasExtra("s3_media_url")
                && !TextUtils.isEmpty(getIntent().getStringExtra("s3_media_url"))) {
            fallbackEnabled = false;
            PlayerActivity.openMediaPath(LMYoutubePlayer.this, getIntent().getStringExtra("s3_media_url"));
            finish();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        this.player = player;
        // When the library restored the player, the video is already loaded, so it is not loaded
        // again.
        if (!wasRestored) {
            try {
                player.loadVideo(videoId, savedPosition);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            player.addFullscreenControlFlag(8);
            player.setFullscreenControlFlags(8);
            player.setFullscreen(true);
            // CHROMELESS hides the player's own controls, leaving the layout's buttons and seek
            // bar as the only controls.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            player.setPlayerStateChangeListener(stateListener);
            player.setPlaybackEventListener(playbackListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records where playback is so onResume can reload from there.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (player != null) {
                savedPosition = player.getCurrentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First resume, or any resume after onSaveInstanceState nulled the player, initializes the
     * view asynchronously; otherwise the existing player reloads the video at savedPosition, e.g.
     * 42000 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoId != null) {
                if (player != null) {
                    player.loadVideo(videoId, savedPosition);
                } else {
                    playerView.initialize(apiKey, this);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Releases the player before state is saved; onResume then initializes a new one, and
     * loadVideo resumes from savedPosition.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * All three handlers post to the main thread, where their callbacks touch views and the
     * player.
     */
    private Handler elapsedHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private Handler tickHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private Handler progressHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    /**
     * Refreshes the remaining time every 100 ms; it keeps reposting until removed in
     * updateProgress or onDestroy, even while paused.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateRemainingTime();
            tickHandler.postDelayed(this, 100);
        }
    };

    /**
     * Converts a 0–100 progress to whole seconds: progress 50 of 215500 ms gives 215 s * 0.5 =
     * 107.5, truncated to 107, so 107000 ms.
     */
    public int toSeekMillis(int seekProgress, int totalMillis) {
        int timeMillis = (int) (seekProgress / 100.0 * (totalMillis / 1000));
        return timeMillis * 1000;
    }

    /**
     * Formats as [h:]mm:ss with hours omitted when zero: 3725000 ms gives 3725 s, 62 min, 1 h,
     * hence 1:02:05; 65000 ms gives 01:05.
     */
    public String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Returns the 11-character id from a youtu.be or youtube.com URL, or null when the URL is null
     * or does not match.
     */
    private String extractVideoId(String url) {
        if (url == null) {
            return null;
        }
        // Group 1 captures the 11 id characters after youtu.be/ or after a non-word character in a
        // youtube.com path; the lookaheads reject an id followed by more id characters or lying
        // inside an HTML anchor.
        String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1); // Video ID
        } else {
            return null;
        }
    }
}
