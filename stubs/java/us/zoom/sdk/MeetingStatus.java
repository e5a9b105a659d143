// Stand-in for the Zoom SDK (MeetingStatus): the states a meeting passes through, as the app reads them.
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_IDLE,
    MEETING_STATUS_CONNECTING,
    MEETING_STATUS_FAILED,
    MEETING_STATUS_DISCONNECTING
}
