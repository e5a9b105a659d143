// Stand-in for the camera picker library's capture screen: runs the device camera app with the output
// file in the asked folder, optionally re-encodes the photo, and returns the file Uri (RESULT_OK), or
// RESULT_CANCELED when no camera app answers or the capture is abandoned.
package camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class CameraPickerActivity extends Activity {
    static final String EXTRA_CROP = "camera.crop";
    static final String EXTRA_COMPRESS = "camera.compress";
    static final String EXTRA_DIR = "camera.dir";
    static final String EXTRA_CAMERA_ONLY = "camera.only";
    static final String EXTRA_VIDEO_SECONDS = "camera.video.seconds";
    static final String EXTRA_VIDEO_SIZE_KB = "camera.video.size";
    static final String EXTRA_VIDEO_QUALITY = "camera.video.quality";
    private static final int CAPTURE = 1;
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        boolean video = in.hasExtra(EXTRA_VIDEO_SECONDS);
        String dir = in.getStringExtra(EXTRA_DIR);
        File folder = dir != null ? new File(dir) : getExternalFilesDir(null);
        if (savedInstanceState != null) {
            output = new File(savedInstanceState.getString("output"));
            return;
        }
        folder.mkdirs();
        output = new File(folder, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), output));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, in.getIntExtra(EXTRA_VIDEO_SECONDS, 0));
            if (in.hasExtra(EXTRA_VIDEO_SIZE_KB)) {
                capture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, in.getIntExtra(EXTRA_VIDEO_SIZE_KB, 0) * 1024L);
            }
            capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, in.getIntExtra(EXTRA_VIDEO_QUALITY, 1));
        }
        try {
            startActivityForResult(capture, CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("output", output.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || !output.exists() || output.length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            if (!getIntent().hasExtra(EXTRA_VIDEO_SECONDS) && getIntent().getBooleanExtra(EXTRA_COMPRESS, false)) {
                compress(output);
            }
            Intent result = new Intent().setDataAndType(Uri.fromFile(output),
                    getIntent().hasExtra(EXTRA_VIDEO_SECONDS) ? "video/mp4" : "image/jpeg");
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static void compress(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
