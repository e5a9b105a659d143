package app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zennolix.models.LogMedia;

import java.io.File;
import java.io.InputStream;

/**
 * Picked media: whether the device uses scoped storage, whether a path or content Uri still
 * exists, and the LogMedia a picked content Uri stands for.
 */
public class MediaUtils {

    /** From Android 10 files are reached through content Uris rather than file paths. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether the text is a Uri with a scheme (content://, file://, http://) rather than a plain path. */
    public static boolean isUri(String text) {
        return !TextUtils.isEmpty(text) && Uri.parse(text).getScheme() != null;
    }

    /** A content Uri exists while it can be opened; a plain path while its file exists. */
    public static boolean exists(String pathOrUri, ContentResolver resolver) {
        if (TextUtils.isEmpty(pathOrUri)) return false;
        if (!isUri(pathOrUri)) return new File(pathOrUri).exists();
        try (InputStream in = resolver.openInputStream(Uri.parse(pathOrUri))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap decodeStream(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * The LogMedia for a picked content Uri, filled as the legacy path does from MediaStore: title
     * is the Uri, sequence the media type (image, video, audio, else 4), description the MIME
     * type, caption the extension, file name the display name. Null when it has no extension.
     */
    public static LogMedia getLogMedia(Uri uri, ContentResolver resolver) {
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception e) {
            Logger.log("getLogMedia: " + e);
        }
        if (name == null) name = uri.getLastPathSegment();
        String mimeType = resolver.getType(uri);
        String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        if (TextUtils.isEmpty(extension) && mimeType != null)
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension)) return null;
        if (mimeType == null) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        LogMedia media = new LogMedia();
        media.setTitle(uri.toString());
        media.setFileName(name);
        media.setCaption(extension);
        media.setDescription(mimeType);
        int type = 4;
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            else if (mimeType.startsWith("video/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            else if (mimeType.startsWith("audio/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        media.setSequence(type);
        return media;
    }
}
