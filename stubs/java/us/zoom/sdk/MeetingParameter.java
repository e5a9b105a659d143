// Stand-in for the Zoom SDK (MeetingParameter): details of a meeting being joined, as told to listeners.
package us.zoom.sdk;

public class MeetingParameter {
    public String meeting_number;
}
