// Stand-in for the Zoom SDK (us.zoom.sdk.ZoomSDKInitParams): what initialising the SDK takes.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String jwtToken;
    public boolean enableLog;
    public String domain;
}
