/*
 * Shows a dialog that plays one audio path, with a play/pause button, a seek bar and a time label.
 * onCreate sets up the MediaPlayer and its listeners and posts prepareAsync. onPrepared enables
 * the controls, starts playback and starts a 500 ms progress loop. The play button's tag holds the
 * position to resume from, and pause, user seeks and completion each update it. Dismissing the
 * dialog stops and releases the player and nulls it, which ends the progress loop, then logs an
 * analytics event through the hosting BaseActivity.
 */
package ui.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import app.util.FileOpener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioPlayerDialog extends AlertDialog implements DialogInterface.OnDismissListener
        , SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private MyTextView timeView;
    private MediaPlayer mediaPlayer;
    private String durationText;
    String audioPath;
    /**
     * Kept so onDismiss can cast it to BaseActivity for analytics.
     */
    private Context context;

    public AudioPlayerDialog(@NonNull Context context, String path) {
        super(context);
        audioPath = path;
        this.context = context;
    }

    /**
     * Each unit is what remains after removing the larger units. For example, 3,725,000 ms gives 1
     * h, 62−60=2 min and 3725−3720=5 s, so "01:02:05". Likewise, 65,000 ms gives "01:05" because
     * the hours part is dropped when it is zero.
     */
    private String formatTime(long millis) {

        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(hours));
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_player);
        setCanceledOnTouchOutside(false);
        seekBar = findViewById(R.id.sbProgress);
        final MyTextView loadingText = findViewById(R.id.tvLoading);
        timeView = findViewById(R.id.tvTime);
        final ImageView playBtn = findViewById(R.id.ivPlay);

        // The tag must stay an Integer because the click handler unboxes it with an (int) cast.
        playBtn.setTag(0);//We will use this as startPosition
        // The controls stay inert until onPrepared enables them.
        playBtn.setClickable(false);
        seekBar.setEnabled(false);
        seekBar.setProgress(0);

        mediaPlayer = new MediaPlayer();
        try {
            // Raise the music stream to at least half of its maximum volume
            AudioManager audioManager =
                    (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // MIN_VOLUME holds the stream maximum, and LIMITED_MAX_VOLUME is half of it with
            // integer division. For example, a maximum of 15 gives 7, so a current volume of 5 is
            // raised to 7 while 10 is left alone. Flag 0 shows no volume UI.
            final int MIN_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int LIMITED_MAX_VOLUME = MIN_VOLUME / 2;
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < LIMITED_MAX_VOLUME) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, LIMITED_MAX_VOLUME, 0);
            }
            // An IOException here skips every listener registration below and goes straight to the
            // catch block.
            mediaPlayer.setDataSource(audioPath);

            // prepareAsync runs 50 ms later on the main thread, so the listeners registered
            // further down in this onCreate are in place before preparation starts.
            loadingText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.prepareAsync();
                }
            }, 50L);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingText.setVisibility(View.GONE);/*Hide loading once the audio is prepared*/
                    durationText = formatTime(mp.getDuration());
                    // The seek bar works in milliseconds, so its progress values can go straight
                    // to seekTo.
                    seekBar.setMax(mp.getDuration());
                    playBtn.setImageResource(R.drawable.ic_pause);/*Change image to pause*/
                    playBtn.setClickable(true);
                    seekBar.setEnabled(true);
                    mp.start();
                    scheduleProgressUpdate();
                }
            });

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing saves the current position into the tag. Resuming starts the player,
                    // seeks to the saved tag and restarts the progress loop, which stopped once
                    // the player was no longer playing.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playBtn.setTag(mediaPlayer.getCurrentPosition());
                        playBtn.setImageResource(R.drawable.ic_play);/*Change image to play*/
                    } else {
                        mediaPlayer.start();
                        final int posToStart = (int) playBtn.getTag();
                        mediaPlayer.seekTo(posToStart);
                        seekBar.setProgress(posToStart);
                        playBtn.setImageResource(R.drawable.ic_pause);
                        scheduleProgressUpdate();
                    }
                }
            });

            // used in case of streaming
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The multiply is done in long so that max × percent cannot overflow an int on
                    // long tracks. For example, a max of 240,000 at 50% gives a secondary progress
                    // of 120,000.
                    seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only a timeout in extra gets the connection message, and every other code
                    // gets the generic one. Returning true marks the error as handled, so
                    // MediaPlayer does not go on to call the completion listener.
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Toast.makeText(getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            AudioPlayerDialog.this.dismiss();
                            return true;
                        case MediaPlayer.MEDIA_ERROR_IO:
                        default:
                            Toast.makeText(getContext(), "Audio can't play", Toast.LENGTH_SHORT).show();
                            AudioPlayerDialog.this.dismiss();
                            return true;
                    }
                }
            });


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting the tag makes the next press of play start from the beginning.
                    playBtn.setTag(0);//Set start position to 0
                    seekBar.setProgress(seekBar.getMax());
                    playBtn.setImageResource(R.drawable.ic_play);
                }
            });

        } catch (IOException e) {
            // If setDataSource fails, no listeners are set and prepare is never scheduled, so the
            // user is told and the dialog closes.
            e.printStackTrace();
            Toast.makeText(getContext(), "Audio can't play", Toast.LENGTH_SHORT).show();
            // Dismissal is posted so it runs after onCreate returns, by which point
            // setOnDismissListener below has registered onDismiss and the player gets released.
            loadingText.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayerDialog.this.dismiss();
                }
            });
        }

        seekBar.setOnSeekBarChangeListener(this);
        setOnDismissListener(this);
    }

    /**
     * Every 500 ms while playing, and while progress is below the duration, this updates the label
     * and the bar and reschedules itself. When progress has reached the duration it pins the bar
     * to the end and stops. A pause, or a null player after dismissal, also ends the loop.
     */
    private void scheduleProgressUpdate() {
        if (mediaPlayer == null) return;
        seekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && seekBar != null) {
                    if (mediaPlayer.isPlaying() && seekBar.getProgress() < mediaPlayer.getDuration()) {
                        timeView.setText(formatTime(mediaPlayer.getCurrentPosition()) + " / " + durationText);
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        scheduleProgressUpdate();
                    } else if (mediaPlayer.isPlaying())
                        seekBar.setProgress(mediaPlayer.getDuration());
                }
            }
        }, 500L);
    }

    /**
     * FileOpener.getExtension gives the extension without its dot. The comparison ignores case.
     */
    public static boolean isSupportedAudio(String path) {
        // Only three extensions are accepted, so "song.MP3" passes and "clip.wav" does not.
        String extension = FileOpener.getExtension(path);
        return extension.equalsIgnoreCase("mp3") ||
                extension.equalsIgnoreCase("m4a") ||
                extension.equalsIgnoreCase("mpa");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The player is released whether or not it was playing. Setting it to null is what the
        // progress loop checks in order to stop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The cast and the analytics calls sit inside a catch-all, so a context that is not a
        // BaseActivity only skips the event and never breaks dismissal.
        try {
            BaseActivity activity = (BaseActivity) context;
            Bundle bundle = activity.mAnalyticDataUtils.toBundle();
            bundle.putString("start", activity.startDate);
            bundle.putString("end", activity.mAnalyticDataUtils.getTimestamp());
            activity.mFirebaseAnalytics.logEvent("AudioPlayer", bundle);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the update loop arrives with fromUser false, so only user drags cause a
        // seek.
        if (fromUser) {
            mediaPlayer.seekTo(progress);
            // A paused player starts again from here, not from where it was paused.
            findViewById(R.id.ivPlay).setTag(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
