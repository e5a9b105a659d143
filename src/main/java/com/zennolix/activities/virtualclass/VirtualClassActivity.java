/*
 * Joins a video meeting through the Zoom SDK. onCreate initializes the SDK only on a fresh start,
 * using BaseActivity.jwtToken; the init callback then registers this activity as the meeting
 * listener and either joins or resumes a meeting. Joining reads the "meeting_id" and
 * "meeting_password" extras and builds a display name from the user's role. The activity finishes
 * when the meeting is disconnecting or fails, or when a return-from-meeting intent arrives whose
 * tabId is not 2. onStop logs an analytics event with the start and end times.
 */
package com.zennolix.activities.virtualclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;
import com.zennolix.models.StudentAttendance;

import schooldata.StudentCache;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingParameter;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

import app.util.Logger;

public class VirtualClassActivity extends BaseActivity implements MeetingServiceListener, ZoomSDKInitializeListener {

    /**
     * Idle status means no meeting is in progress, so a fresh join starts; any other status brings
     * the running meeting's screen back instead.
     */
    private void joinOrResumeMeeting() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if(!zoomSDK.isInitialized()) {
            Toast.makeText(this, "VideoSdk has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        if(meetingService == null)
            return;

        if(meetingService.getMeetingStatus() == MeetingStatus.MEETING_STATUS_IDLE) {
            startMeeting();
        } else {
            meetingService.returnToMeeting(this);
        }

        // Passing 0 for both animations removes the transition when switching to the meeting
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onMeetingParameterNotification(MeetingParameter meetingParameter) {

    }

    /**
     * The listener is added before joining so the status changes caused by the join reach
     * onMeetingStatusChanged; onDestroy removes it again.
     */
    private void startMeetingAfterInit() {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if(meetingService != null){
            meetingService.addListener(this);
        }
        joinOrResumeMeeting();
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
                                       int internalErrorCode) {

        // A FAILED status with errorCode 4 shows the version toast, and the switch below still
        // finishes the activity.
        if(meetingStatus == MeetingStatus.MEETING_STATUS_FAILED
                && errorCode == 4) {
            Toast.makeText(this, "Version of VideoSdk is too low!", Toast.LENGTH_LONG).show();
        }
        Logger.log("status" + meetingStatus);
        // Both DISCONNECTING and FAILED reach finish(); every other status is only logged.
        switch (meetingStatus){
            case MEETING_STATUS_DISCONNECTING:
            case MEETING_STATUS_FAILED:
                finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_class);
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        // A non-null bundle means the activity is being recreated; init is skipped then, so the
        // init callback and the join do not run again for the new instance.
        if(savedInstanceState == null) {
            ZoomSDKInitParams params = new ZoomSDKInitParams();

            params.jwtToken = BaseActivity.jwtToken;

            params.enableLog = false;
            params.domain = "zoom.us";

            // The outcome arrives asynchronously in onZoomSDKInitializeResult, with this activity
            // acting as both context and listener.
            zoomSDK.initialize(this, this, params);

        }
    }


    @Override
    protected void onDestroy() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // The listener is removed only when the SDK reports itself initialized, mirroring
        // startMeetingAfterInit, which adds it only after a successful init.
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Logger.log("onVideoSdkInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // A non-zero code means init failed; the user sees the codes in a toast and the activity
        // stays open with no meeting.
        if(errorCode != 0) {
            Toast.makeText(this, "Failed to initialize VideoSdk. Error: " + errorCode + ", internalErrorCode=" + internalErrorCode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Initialize VideoSdk successfully.", Toast.LENGTH_LONG).show();

            startMeetingAfterInit();
        }
    }



    @Override
    public void onZoomAuthIdentityExpired() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(0, 0);
        // A missing tabId defaults to 1, so a return intent without that extra also finishes; only
        // tabId 2 keeps the activity open.
        if("com.udteschool.zoom.action.ReturnFromMeeting"
                .equals(intent.getAction())
                && intent.getIntExtra("tabId", 1) != 2){
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Adds the start time kept in startDate and the current timestamp to the common analytics
        // bundle, then logs the event under the name "ZoomApp".
        Bundle bundle = mAnalyticDataUtils.toBundle();

        bundle.putString("start", startDate);
        bundle.putString("end", mAnalyticDataUtils.getTimestamp());

        mFirebaseAnalytics.logEvent("ZoomApp", bundle);
    }

    public void startMeeting() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, "Video has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }

        String meetingNo = getIntent().getStringExtra("meeting_id");

        // An empty or missing meeting id stops here with a toast, before any join parameters are
        // built.
        if(TextUtils.isEmpty(meetingNo)) {
            Toast.makeText(this, "MEETING_ID can not be NULL", Toast.LENGTH_LONG).show();
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();

        // Hides the invite, share, driving-mode, unmute-confirmation and meeting-end-message UI;
        // meeting_views_options is set to 96 as given.
        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.no_invite = true;
        opts.no_share = true;
        opts.no_driving_mode = true;
        opts.no_unmute_confirm_dialog = true;
        opts.no_meeting_end_message = true;
        opts.meeting_views_options = 96;
        JoinMeetingParams params = new JoinMeetingParams();

        params.meetingNo = getIntent().getStringExtra("meeting_id");
        params.password = getIntent().getStringExtra("meeting_password");

        String name;
        // Parent accounts join as "<student> S/O|D/O <parent>"
        if(userInfo.getRoleId()==5){
            StudentAttendance student = StudentCache.getInstance(userInfo).getCurrentStudent();

            // Gender is compared to "Male" ignoring case; any other value, including other
            // spellings, yields " D/O ".
            name = student.getName() + (student.getGender().equalsIgnoreCase("Male")?" S/O ":" D/O ") +
                    userInfo.getName();
        } else {
            name = userInfo.getName();
        }

        params.displayName = name;

        // ret is only logged; a non-zero result does not stop the activity or notify the user.
        int ret = meetingService.joinMeetingWithParams(this, params, opts);
        // Auto-connect of VoIP audio is set right after the join call on the SDK's meeting
        // settings helper.
        zoomSDK.getMeetingSettingsHelper().setAutoConnectVoIPWhenJoinMeeting(true);
        Log.i("UDTZoom", "onClickBtnStartMeeting, ret=" + ret);
    }
}
