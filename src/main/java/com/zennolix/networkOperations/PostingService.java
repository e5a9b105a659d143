package com.zennolix.networkOperations;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;

import java.io.File;

import storage.StorageLocation;
import user.UserInfo;

/**
 * Uploads in the background what a screen posts, and broadcasts progress and result.
 * With extra "path" (MyAttendance, FragmentEDoc) the file goes to S3 and the outcome is broadcast on
 * "com.zennolix.activities.attendance" (percentage, result, s3_media_url).
 * With extra "almanac" (CreateHomework, EditAlmanacScreen with "edit", CreateNewsLetter) each local
 * attachment goes to S3, then the entry is posted; broadcasts on "com.zennolix.activities.creation"
 * carry log_id with percentage, or S3_BUCKET_ID/s3_media_url/THUMB/position per uploaded media, or
 * result (1 sent, 0 failed).
 */
public class PostingService extends Service {

    public static final String ACTION_CREATION = "com.zennolix.activities.creation";
    public static final String ACTION_ATTENDANCE = "com.zennolix.activities.attendance";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (intent.hasExtra("path")) {
            uploadFile(intent.getStringExtra("path"), startId);
        } else if (intent.hasExtra("almanac")) {
            Almanac almanac = (Almanac) intent.getSerializableExtra("almanac");
            uploadMedia(almanac, 0, intent.getBooleanExtra("edit", false), startId);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void uploadFile(String path, int startId) {
        ApiRequest.ApiRequestListener listener = (success, url) -> {
            Intent result = new Intent(ACTION_ATTENDANCE);
            result.putExtra("result", success ? 1 : 0);
            result.putExtra("s3_media_url", (String) url);
            send(result);
            stopSelf(startId);
        };
        try {
            ApiRequest.uploadToS3(this, new File(path), false, listener);
        } catch (RuntimeException e) {
            // The storage client could not be set up: reported as a failed upload.
            e.printStackTrace();
            listener.result(false, "");
        }
    }

    /** Uploads the attachments one after another from index, then posts the entry. */
    private void uploadMedia(Almanac almanac, int index, boolean edit, int startId) {
        while (index < almanac.getMediaList().size()
                && almanac.getMediaList().get(index).source == StorageLocation.SERVER) {
            index++;
        }
        if (index >= almanac.getMediaList().size()) {
            post(almanac, edit, startId);
            return;
        }
        final int position = index;
        final LogMedia media = almanac.getMediaList().get(position);
        final boolean[] done = {false};
        ApiRequest.UploadingListener listener = (status, progress) -> {
            if (done[0]) return;
            if (status == 0) {
                send(creation(almanac).putExtra("percentage", progress));
            } else if (status == 1) {
                done[0] = true;
                media.source = StorageLocation.SERVER;
                send(creation(almanac).putExtra("S3_BUCKET_ID", media.getDurationSeconds())
                        .putExtra("s3_media_url", media.getThumbnailPath())
                        .putExtra("THUMB", media.getUrl())
                        .putExtra("position", position));
                uploadMedia(almanac, position + 1, edit, startId);
            } else {
                done[0] = true;
                finish(almanac, false, startId);
            }
        };
        try {
            ApiRequest.uploadMediaToS3(this, media, "Activities", listener);
        } catch (RuntimeException e) {
            // The storage client could not be set up: reported as a failed upload.
            e.printStackTrace();
            listener.result(-1, 0);
        }
    }

    protected void post(Almanac almanac, boolean edit, int startId) {
        UserInfo userInfo = UserInfo.getInstance(this);
        ApiRequest.ApiRequestListener listener = (success, object) -> finish(almanac, success, startId);
        if (edit) {
            ApiRequest.editAlmanac(almanac, userInfo, listener);
        } else if (almanac.getSessionNumber() == 23 || almanac.getSessionNumber() == 1) {
            ApiRequest.postNewsLetter(almanac, userInfo, listener);
        } else {
            ApiRequest.postHomework(almanac, userInfo, listener);
        }
    }

    protected void finish(Almanac almanac, boolean success, int startId) {
        send(creation(almanac).putExtra("result", success ? 1 : 0));
        stopSelf(startId);
    }

    protected static Intent creation(Almanac almanac) {
        return new Intent(ACTION_CREATION).putExtra("log_id", almanac.getSchoolId());
    }

    protected void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
