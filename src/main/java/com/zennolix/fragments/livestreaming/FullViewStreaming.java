/*
 * Plays one channel's stream full-screen and limits it to the channel's remaining viewing time.
 * The channel arrives as the CHANNEL extra. setupPlayer builds an ExoPlayer, starts playback,
 * records the start time and schedules timeUp to fire after channel.timeLeft milliseconds. Video
 * goes to the TextureView's surface once that surface exists. Every exit (toolbar, back key, timer
 * or onStop) goes through onBackPressed, which releases the player, subtracts the watched time
 * from timeLeft and returns the updated channel as the result.
 */
package com.zennolix.fragments.livestreaming;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;

public class FullViewStreaming extends BaseActivity {

    private TextureView textureView;
    private ProgressBar loadingBar;
    private StreamChannel channel;
    private SimpleExoPlayer player;
    /**
     * Value of the elapsed-realtime clock when playback started. That clock keeps counting through
     * sleep and ignores wall-clock changes, so the charge on exit is the real time watched.
     */
    private long startTime;
    /**
     * Running out of time reuses the normal back path, so the time accounting and the returned
     * result are the same as for a manual exit.
     */
    private final Runnable timeUp = this::onBackPressed;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullview_streaming);
        setGUI();
        // setupPlayer reads channel.apiUrl and channel.timeLeft, so the screen must be started
        // with a CHANNEL extra.
        channel = getIntent().getParcelableExtra("CHANNEL");
        setupPlayer(channel);
    }

    private void setGUI() {

        textureView = (TextureView)findViewById(R.id.textureView);
        loadingBar = (ProgressBar)findViewById(R.id.mLoadingBar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupPlayer(StreamChannel channel) {
        clearKeepScreenOn();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(channel.apiUrl));
        player.setPlayWhenReady(true);
        player.prepare();
        // The viewing time counts from here; the screen closes when the channel's time is used up.
        startTime = SystemClock.elapsedRealtime();
        // Posted on the TextureView's queue with the remaining time as delay; for example, 900000
        // closes the screen after 15 minutes.
        textureView.postDelayed(timeUp, channel.timeLeft);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surface = new Surface(surfaceTexture);
                // The listener is set after the player is built. The null check covers a surface
                // that appears after onBackPressed released the player.
                if (player != null) player.setVideoSurface(surface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the Surface is released, so it never renders into
                // a released surface.
                if (player != null) player.setVideoSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture right away.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    private void clearKeepScreenOn() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // The player check makes the accounting run once. onStop also calls this method, and a
        // second call finds the player null.
        if (player != null) {
            textureView.removeCallbacks(timeUp);
            player.release();
            player = null;
            // Charges the watched time and clamps at zero; 900000 ms left with 300000 ms watched
            // leaves 600000.
            channel.timeLeft = Math.max(0, channel.timeLeft - (SystemClock.elapsedRealtime() - startTime));
        }
        try {
            clearKeepScreenOn();
            // Hands the channel, with its remaining time, back to the caller
            setResult(RESULT_CANCELED, new Intent().putExtra("CHANNEL",channel));
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends playback and charges the time through the same path as the
        // back key.
        super.onStop();
        onBackPressed();
    }
}
