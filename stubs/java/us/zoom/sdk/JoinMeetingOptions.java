// Stand-in for the Zoom SDK (JoinMeetingOptions): the meeting screen's switches the app sets.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_invite;
    public boolean no_share;
    public boolean no_driving_mode;
    public boolean no_unmute_confirm_dialog;
    public boolean no_meeting_end_message;
    public int meeting_views_options;
}
