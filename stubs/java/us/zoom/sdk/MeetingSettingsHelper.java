// Stand-in for the Zoom SDK (MeetingSettingsHelper): meeting settings kept for the next join.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean autoConnectVoIP;

    public void setAutoConnectVoIPWhenJoinMeeting(boolean enabled) {
        autoConnectVoIP = enabled;
    }
}
