// Stand-in for the Zoom SDK (ZoomSDKInitializeListener): told how initialising ended (0 = done).
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
