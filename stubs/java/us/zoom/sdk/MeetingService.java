// Stand-in for the Zoom SDK (MeetingService): there is no meeting server on this host, so a join with a
// meeting number is accepted (0), reported to the listeners as CONNECTING and then, on the main thread,
// as FAILED with MEETING_FAIL_NO_SERVER; the status then goes back to IDLE.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    public static final int MEETING_FAIL_NO_SERVER = 1;
    public static final int ERROR_INVALID_ARGUMENTS = 2;

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;

    public void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    /** Brings the meeting screen back; there is none here, so nothing is shown. */
    public void returnToMeeting(Context context) {
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (params == null || TextUtils.isEmpty(params.meetingNo)) return ERROR_INVALID_ARGUMENTS;
        MeetingParameter parameter = new MeetingParameter();
        parameter.meeting_number = params.meetingNo;
        setStatus(MeetingStatus.MEETING_STATUS_CONNECTING, 0);
        for (MeetingServiceListener l : new ArrayList<>(listeners)) l.onMeetingParameterNotification(parameter);
        new Handler(Looper.getMainLooper()).post(() -> {
            setStatus(MeetingStatus.MEETING_STATUS_FAILED, MEETING_FAIL_NO_SERVER);
            status = MeetingStatus.MEETING_STATUS_IDLE;
        });
        return 0;
    }

    private void setStatus(MeetingStatus newStatus, int errorCode) {
        status = newStatus;
        for (MeetingServiceListener l : new ArrayList<>(listeners)) l.onMeetingStatusChanged(newStatus, errorCode, 0);
    }
}
