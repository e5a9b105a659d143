// Stand-in for the camera picker library (obfuscated as g.b in BaseActivity): starts CameraPickerActivity,
// which captures a photo (or, after recordVideo, a video) with the device camera into the save folder and
// returns the file's Uri as the result's data.
package camera;

import android.app.Activity;
import android.content.Intent;

public class CameraPickerBuilder {
    private final Activity activity;
    private final Intent intent;

    public CameraPickerBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, CameraPickerActivity.class);
    }

    /** The picked image is not offered for cropping when false. */
    public CameraPickerBuilder setCropEnabled(boolean enabled) {
        intent.putExtra(CameraPickerActivity.EXTRA_CROP, enabled);
        return this;
    }

    /** A captured photo is re-encoded as a smaller JPEG when true. */
    public CameraPickerBuilder setCompressEnabled(boolean enabled) {
        intent.putExtra(CameraPickerActivity.EXTRA_COMPRESS, enabled);
        return this;
    }

    public CameraPickerBuilder setSaveDir(String dir) {
        intent.putExtra(CameraPickerActivity.EXTRA_DIR, dir);
        return this;
    }

    /** The camera is opened directly, with no gallery choice. */
    public CameraPickerBuilder cameraOnly() {
        intent.putExtra(CameraPickerActivity.EXTRA_CAMERA_ONLY, true);
        return this;
    }

    /** Records a video of at most the given seconds instead of a photo. */
    public CameraPickerBuilder recordVideo(int maxSeconds) {
        intent.putExtra(CameraPickerActivity.EXTRA_VIDEO_SECONDS, maxSeconds);
        return this;
    }

    public CameraPickerBuilder setMaxVideoSizeKb(int kb) {
        intent.putExtra(CameraPickerActivity.EXTRA_VIDEO_SIZE_KB, kb);
        return this;
    }

    /** Bit rates under 1 Mbit/s ask the camera for low quality. */
    public CameraPickerBuilder setVideoBitRate(int bitsPerSecond) {
        intent.putExtra(CameraPickerActivity.EXTRA_VIDEO_QUALITY, bitsPerSecond >= 1000000 ? 1 : 0);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
