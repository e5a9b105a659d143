/*
 * Lists the live channels the user may watch, plays the selected one inline with a countdown of
 * its remaining time, and can hand it to FullViewStreaming for full-screen play. The fragment is
 * the StreamView for ChannelPresenter, which refills the shared channels list and calls
 * showChannels, showError or hideLoading. selectedIndex points into that list, and play, the
 * channel sheet, expand and the full-screen result all act on channels.get(selectedIndex).
 * Starting playback first goes through resetPlayback, so at most one inline player and one
 * countdown run. Pausing or destroying the view stops both.
 */
package com.zennolix.fragments.livestreaming;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import app.fragments.BaseRecordFragment;

import java.util.ArrayList;

import views.StreamView;

import user.UserInfo;

import app.util.ToastUtils;

public class LiveStreamingFragment extends BaseRecordFragment implements StreamView {

    /**
     * Request code that marks the full-screen result in onActivityResult.
     */
    private static final int FULL_STREAMING_VIEW = 2224;

    private ProgressBar loadingBar;
    private LinearLayout emptyView;
    private MyTextView noRecordText;
    private View rootView;
    private MyTextView filterText;
    /**
     * Shared with ChannelPresenter through getChannels; the presenter clears and refills this same
     * list.
     */
    private ArrayList<StreamChannel> channels = new ArrayList<>();
    private ChannelPresenter presenter;
    private ImageView playButton;
    /**
     * Position in channels of the shown channel. It survives reloads and is reset to 0 only when
     * it falls out of range.
     */
    private int selectedIndex = 0;
    private MyTextView timerText;
    private SurfaceView surfaceView;
    private ImageView expandButton;
    private CountDownTimer countDownTimer;
    private SimpleExoPlayer streamPlayer;


    public LiveStreamingFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get the empty layout instead of the streaming screen.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_live_streaming : R.layout.empty_layout, container, false);
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {

        // A new presenter is made for each view and detached in onDestroyView.
        presenter = new ChannelPresenter(this);

        rootView = view;
        loadingBar = (ProgressBar) view.findViewById(R.id.mLoadingBar);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        playButton = (ImageView) view.findViewById(R.id.ivPlay);
        expandButton = (ImageView) view.findViewById(R.id.ivExpand);
        noRecordText = (MyTextView) view.findViewById(R.id.tvNoRecord);
        filterText = (MyTextView) view.findViewById(R.id.tvFilter);
        timerText = (MyTextView) view.findViewById(R.id.tvTimer);
        noRecordText.setText(R.string.channel_details_not_available);
        playButton.setOnClickListener(this::onPlayClick);
        filterText.setOnClickListener(this::onFilterClick);
        expandButton.setOnClickListener(this::onExpandClick);

        presenter.loadChannels();
        surfaceView = (SurfaceView)view.findViewById(R.id.surfaceView);

    }

    private void onPlayClick(View v) {
        updatePlayback();
    }

    private void updatePlayback() {
        // With no channels loaded, play does nothing.
        if(channels.size()>0) {
            StreamChannel channel = channels.get(selectedIndex);
            // Refreshes the label, which matters when playback starts from the channel sheet.
            filterText.setText(channel.toString());
            // A URL shorter than five characters counts as missing.
            if (channel.apiUrl!= null && channel.apiUrl.length() >= 5) {
                // timeLeft is in milliseconds, so any value of 1 or less counts as used up.
                if(channel.timeLeft>1) {
                    // Releases any current player and timer before the new channel starts, so a
                    // switch never leaves two streams running.
                    resetPlayback();
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    startCountdown(channel);
                    startStream(channel);
                    expandButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    ToastUtils.showMessage(rootView,R.string.your_today_limit_exceed);
                }
            } else {
                ToastUtils.showMessage(rootView,R.string.channel_details_not_available);
            }

        }
    }

    private void onFilterClick(View v) {
        if(channels.size()>0) {
            showChannelList();
        }
    }

    private void enableExpand(){
        expandButton.setClickable(true);
    }

    private void onExpandClick(View v) {
        // Checks the index against the list size rather than only checking that the list is
        // non-empty.
        if(channels.size()>selectedIndex) {
            StreamChannel channel = channels.get(selectedIndex);
            if(channel.timeLeft<=1) {
                ToastUtils.showMessage(rootView,R.string.your_today_limit_exceed);
                return;
            }
            // Blocks double taps for a short moment
            expandButton.setClickable(false);
            // enableExpand makes the button clickable again after 200 ms.
            expandButton.postDelayed(this::enableExpand,200);
            // The channel object travels as the CHANNEL extra. FullViewStreaming sends it back
            // with its reduced time as the CHANNEL extra of the result.
            getActivity().startActivityForResult(new Intent(mContext, FullViewStreaming.class)
                    .putExtra("CHANNEL", channel), FULL_STREAMING_VIEW);
            // Inline playback stops while full-screen plays, so only one player decodes the
            // stream.
            resetPlayback();
        }
    }

    private void startStream(StreamChannel channel) {
        streamPlayer = new SimpleExoPlayer.Builder(mContext).build();
        streamPlayer.setVideoSurfaceView(surfaceView);
        streamPlayer.setMediaItem(MediaItem.fromUri(channel.apiUrl));
        streamPlayer.setPlayWhenReady(true);
        streamPlayer.prepare();
    }

    private void resetPlayback() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
        try {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playButton.setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown(StreamChannel channel) {

        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        // Counts down the channel's remaining viewing time, then reloads the channels
        countDownTimer = new CountDownTimer(channel.timeLeft,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the fragment is being removed, ticks no longer change the channel or the
                // label.
                if(isRemoving())return;
                // Each tick charges one second to the channel object itself, so time watched
                // inline is kept across channel switches and the full-screen hand-off; 900000
                // becomes 899000 after the first tick.
                channel.timeLeft = Math.abs(channel.timeLeft-1000);
                // Shows the remaining time as minutes and seconds; 899000 ms divides to 899 s,
                // shown as 14:59.
                timerText.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry, playback stops, the time is zeroed and the channels are reloaded,
                // which replaces the list with fresh entries from the server.
                resetPlayback();
                channel.timeLeft = 0;
                presenter.loadChannels();
            }
        }.start();
    }

    @Override
    public void showChannels() {
        filterText.setVisibility(View.VISIBLE);
        // Called only after the presenter added at least one channel. A reload with fewer channels
        // than the one picked falls back to the first.
        if (selectedIndex >= channels.size()) selectedIndex = 0;
        filterText.setText(channels.get(selectedIndex).toString());
        playButton.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    private BottomSheetDialog bottomSheetDialog;

    public void showChannelList() {
        // A second tap while the sheet is open does nothing.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);

        ListView listView = (ListView) view.findViewById(R.id.mBottomList);

        // ArrayAdapter labels each row with toString, which is the title followed by the plan in
        // parentheses.
        ArrayAdapter<StreamChannel> adapter = new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, channels);
        listView.setAdapter(adapter);

        MyTextView cancelButton = (MyTextView) view.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Picking the channel that is already selected only closes the sheet. Any other
                // choice starts at once through the play button's click handler, which runs
                // updatePlayback.
                if(selectedIndex!= position) {
                    selectedIndex = position;
                    playButton.performClick();
                }
            }
        });


        // A new dialog is built each time the sheet opens, holding an adapter over the current
        // channels list.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);

        bottomSheetDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMessage) {
        emptyView.setVisibility(View.VISIBLE);
        noRecordText.setText(errorMessage);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return getHomeActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ArrayList<StreamChannel> getChannels() {
        return channels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned channel, carrying its reduced timeLeft, replaces the selected entry, and
        // playback restarts inline with that time.
        if(requestCode == FULL_STREAMING_VIEW) {
            if( selectedIndex < channels.size()) {
                channels.set(selectedIndex, data.getParcelableExtra("CHANNEL"));
                updatePlayback();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback and the countdown stop whenever the fragment pauses, including while
        // FullViewStreaming is in front.
        resetPlayback();
    }

    @Override
    public void onDestroyView() {

        // presenter is null when onViewAdded never ran, and then the views that resetPlayback uses
        // were never looked up.
        if(presenter!=null) {
            resetPlayback();
            // After detaching, a late channel reply returns without touching the destroyed views.
            presenter.detach();
        }
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {

        if(presenter!=null) {
            resetPlayback();
        }
        super.onDestroy();
    }
}
