/*
 * Builds the meeting toolbar on top of a grid toolbar base. It supplies the layout resource and
 * the fragment manager of the hosting activity. Its refresh picks icons, colours, labels and
 * button visibility by whether a meeting is active. The refresh applies its own state first and
 * calls the base refresh last, so the base runs with these settings already in place.
 */
package com.belrozo.videobox.view.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ptapp.ZmPTApp;

import us.zoom.proguard.ConfStateUtils;
import us.zoom.proguard.MeetingActionPolicy;
import us.zoom.proguard.ScreenShareUtils;
import us.zoom.proguard.ViewActivityUtils;
import us.zoom.videomeetings.R;

public class MeetingToolbar extends ZmBaseGridMeetingToolbar {

    public MeetingToolbar(Context context) {
        this(context, null);
    }

    public MeetingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zm_meeting_toolbar;
    }

    @Nullable
    @Override
    protected FragmentManager getParentFragmentMgr() {
        // Without a hosting FragmentActivity there is no manager to hand out, so callers must
        // handle null.
        FragmentActivity activity = ViewActivityUtils.getFragmentActivity(this);
        if (activity == null) {
            return null;
        }
        return activity.getSupportFragmentManager();
    }

    @Override
    protected FragmentManager getTabletFragmentMgr() {
        // The tablet and phone paths share the activity's manager, and so share its null case.
        return getParentFragmentMgr();
    }

    @Override
    public void refreshToolbar() {
        // Both checks must hold. A meeting state alone, without the conference process running,
        // still shows the start and join controls.
        if (ConfStateUtils.isInMeeting() && VideoBoxApplication.getInstance().isConfProcessRunning()) {
            startButton.setVisibility(View.GONE);
            joinButton.setImageResource(R.drawable.zm_ic_big_back_meeting);
            setButtonBackground(joinButton, buttonStyle, R.drawable.zm_btn_big_toolbar_orange);
            joinButton.setText(R.string.zm_btn_mm_return_to_conf_21854);

            shareButton.setVisibility(View.GONE);
            callRoomButton.setVisibility(View.GONE);

        } else {
            startButton.setVisibility(View.VISIBLE);
            joinButton.setImageResource(R.drawable.zm_ic_big_join_meeting);
            setButtonBackground(joinButton, buttonStyle, R.drawable.zm_btn_big_toolbar_blue);
            joinButton.setText(R.string.zm_bo_btn_join_bo);

            shareButton.setVisibility(ScreenShareUtils.isScreenShareAvailable(getContext()) ? View.VISIBLE : View.GONE);
            callRoomButton.setVisibility(ZmPTApp.getInstance().getConfApp().isStartVideoCallWithRoomSystemEnabled()
                    ? View.VISIBLE : View.GONE);
        }
        if (!MeetingActionPolicy.isAllowed()) {
            startButton.setEnabled(false);
            scheduleButton.setEnabled(false);
        } else {
            startButton.setEnabled(true);
            scheduleButton.setEnabled(true);
        }
        // This runs in both branches, so the share button's enabled state is updated even while
        // the button is hidden.
        shareButton.setEnabled(!ZmPTApp.getInstance().getConfApp().isShareScreenNeedDisabled());
        super.refreshToolbar();
    }
}
