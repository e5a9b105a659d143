/*
 * Decodes the image at the intent's data Uri into a bitmap, shows it and keeps a PhotoEditor built
 * on the current bitmap. Rotating builds a turned copy and replaces both the editor and the shown
 * image. Done writes the editor's bitmap to a new cache file, and Skip hands the input back
 * untouched; both exits answer RESULT_OK.
 */
package com.zennolix.image_editing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;

import java.io.File;
import java.io.InputStream;

import app.util.ToastUtils;
import ja.burhanrashid52.photoeditor.PhotoEditor;

/**
 * Edits a photo before it is sent (request 10112). The input is the intent's data Uri. "Done"
 * returns the edited copy as a file Uri; "Send as is" returns the input Uri with NO_EDIT = true.
 */
public class EditPhotoActivity extends BaseActivity {

    private ImageView photoView;
    private PhotoEditor photoEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        photoView = (ImageView) findViewById(R.id.ivPhoto);
        Bitmap bitmap = null;
        // Any failure while opening or decoding, including an unreadable or non-image source,
        // leaves bitmap null; the stream is closed either way.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ToastUtils.showToast(this, R.string.file_does_not_exist);
            finish();
            // Returning here leaves the buttons without listeners, since there is no bitmap to
            // edit.
            return;
        }
        setEditor(bitmap);
        findViewById(R.id.tvRotate).setOnClickListener(this::onRotateClick);
        findViewById(R.id.tvSkip).setOnClickListener(this::onSkipClick);
        findViewById(R.id.tvDone).setOnClickListener(this::onDoneClick);
    }

    private void setEditor(Bitmap bitmap) {
        photoEditor = new PhotoEditor(bitmap);
        photoView.setImageBitmap(bitmap);
    }

    private void onRotateClick(View v) {
        Bitmap bitmap = photoEditor.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Turns the image 90 degrees clockwise with filtering; width and height swap, so 400x300
        // becomes 300x400.
        setEditor(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void onSkipClick(View v) {
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()).putExtra("NO_EDIT", true));
        finish();
    }

    private void onDoneClick(View v) {
        try {
            // The timestamp gives each save its own file in the app cache; if saving fails, the
            // screen stays open with a toast.
            File file = new File(getCacheDir(), "edited_" + System.currentTimeMillis() + ".jpg");
            photoEditor.saveAsFile(file);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.error_generic);
        }
    }
}
