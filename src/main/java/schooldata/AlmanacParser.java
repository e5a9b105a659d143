/*
 * Turns server JSON rows into Almanac, Notice and FeedbackData models, each with its attached
 * LogMedia list. The add methods walk a JSONArray and parse each row with the matching parse
 * method. They give each result a random opaque ARGB colour in status and a chat label from config
 * (default "Chat"), then insert it into the caller's list at the front or the end. Required keys
 * are read with getInt or getString, so one missing key throws JSONException and stops the batch,
 * leaving the rows added before it in the destination list.
 */
package schooldata;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.zennolix.models.Almanac;
import com.zennolix.models.FeedbackData;
import com.zennolix.models.LogMedia;
import com.zennolix.models.Notice;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.StorageLocation;

public class AlmanacParser {
    /**
     * Maps a full row. Required keys throw when absent, while opt keys default to empty text or 0,
     * except is_download, which defaults to 1 on each media entry.
     */
    public static Almanac parseAlmanac(JSONObject row) throws JSONException {
        Almanac item  = new Almanac();

        item.setSchoolId(row.getInt("id"));
        item.setSubject(row.getString("ago_time"));
        item.setEndDate(row.getString("created_date"));
        item.setStartDate(row.getString("created_by"));
        item.detailLine3 = row.optString("avatar", "");
        item.remarks = row.optString("title", "");
        String desc = row.getString("description");
        // An empty description stays empty and any other is trimmed, so a description of only
        // spaces also ends as an empty string.
        item.setReference(desc.length() > 0 ? desc.trim() : "");
        item.setSessionNumber(row.getInt("type_id"));
        item.setCategory(row.getString("ActivityType"));
        item.setTermId(row.getInt("read_status"));
        item.setContent(row.getString("class_name"));
        item.setPriority(row.optInt("class_section_id"));
        item.setSummary(row.getString("section_name"));
        item.detailLine4 = row.optString("youtube_url", "");
        item.createdBy = row.optString("meeting_id", "");
        item.updatedBy = row.optString("meeting_password", "");

        item.version = row.optInt("video_status", 0);
        item.viewCount = row.optInt("is_delete", 0);
        item.shareCount = row.optInt("is_chat", 0);
        item.likeCount = row.optInt("is_edit", 0);
        item.passMark = row.optInt("is_upload_document", 0);
        item.weight = row.optInt("session_id", 0);
        item.minScore = row.optInt("sender_id", 0);
        item.maxScore = row.optInt("chat_count", 0);
        // When edit_fields is present it is kept as its JSON text; a present value that is not an
        // array makes getJSONArray throw.
        item.deviceInfo = row.has("edit_fields") ? row.getJSONArray("edit_fields").toString() : "";

        // Both event dates must be present to be used; if either is missing, both display lines
        // fall back to item.endDate.
        if (row.has("event_start_date") && row.has("event_date")) {
            item.detailLine2 = row.getString("event_start_date");
            item.detailLine1 = row.getString("event_date");
        } else {
            item.detailLine2 = item.endDate;
            item.detailLine1 = item.endDate;
        }

        JSONArray mediaArray = row.getJSONArray("media");
        for (int j = 0; j < mediaArray.length(); j++) {
            // This reuses row for each media entry. The outer row is not read after this loop, so
            // any field read added below it would see the last media object instead.
            row = mediaArray.getJSONObject(j);
            LogMedia media = new LogMedia();
            media.setMediaId(row.getInt("id"));
            media.scale = row.optInt("is_download", 1);
            media.setUrl(row.getString("thumb_name"));
            media.setTitle(row.getString("file_name"));
            media.path = row.optString("file_name_2", "");
            media.setFileName(row.optString("media_name", ""));
            media.setSource(StorageLocation.SERVER);
            // Posting an edit sends these back as the file's address and extension.
            media.setThumbnailPath(row.getString("file_name"));
            media.setCaption(row.optString("ext", ""));
            media.setDescription(row.getString("media_type"));
            // isNull is true for a missing key as well as a JSON null, so either case gives a
            // sequence of 1.
            media.setSequence(row.isNull("m_type") ? 1 : row.getInt("m_type"));
            item.getMediaList().add(media);
        }
        return item;
    }
    /**
     * Each row becomes one Almanac, which is coloured and then placed. With atStart each row goes
     * to index 0, so rows [A, B, C] end up as [C, B, A] ahead of the existing items; otherwise
     * they are appended in order.
     */
    public static void addAlmanacs(
            @NonNull ArrayList<Almanac> destination, @NonNull JSONArray arrayOfObjects,
            JSONObject config, boolean atStart) throws JSONException {
        Random rand = new Random();
        for (int i = 0; i < arrayOfObjects.length(); i++) {
            JSONObject row = arrayOfObjects.getJSONObject(i);
            Almanac temp = parseAlmanac(row);
            // A new Random per call gives each row its own colour. Red runs 15 to 254, green 25 to
            // 254 and blue 10 to 235. For example, draws of 0, 0, 0 give (15, 25, 10), so no
            // channel falls below 10.
            temp.status = Color.argb(255,
                    rand.nextInt(240) + 15, rand.nextInt(230) + 25, rand.nextInt(226) + 10);
            temp.checksum = config.optString("chat_label", "Chat");
            if (atStart)
                destination.add(0, temp);
            else
                destination.add(temp);
        }
    }

    /**
     * Reads only the header fields and media of an activity row. The session number is fixed at
     * 10000 instead of type_id, and no class, section, counters, event dates, thumbnail path or
     * caption are set.
     */
    private static Almanac parseActivityAlmanac(JSONObject row) throws JSONException {
        Almanac item  = new Almanac();

        item.setSchoolId(row.getInt("id"));
        item.setSubject(row.getString("ago_time"));
        item.setEndDate(row.getString("created_date"));
        item.setStartDate(row.getString("created_by"));
        item.detailLine3 = row.optString("avatar", "");
        item.remarks = row.optString("title", "");
        String desc = row.getString("description");
        item.setReference(desc.length() > 0 ? desc.trim() : "");
        item.setSessionNumber(10000);
        item.setCategory(row.getString("ActivityType"));
        item.setTermId(row.getInt("read_status"));

        JSONArray mediaArray = row.getJSONArray("media");
        for (int j = 0; j < mediaArray.length(); j++) {
            row = mediaArray.getJSONObject(j);
            LogMedia media = new LogMedia();
            media.setMediaId(row.getInt("id"));
            media.scale = row.optInt("is_download", 1);
            media.setUrl(row.getString("thumb_name"));
            media.setTitle(row.getString("file_name"));
            media.path = row.optString("file_name_2", "");
            media.setFileName(row.optString("media_name", ""));
            media.setSource(StorageLocation.SERVER);
            media.setDescription(row.getString("media_type"));
            media.setSequence(row.isNull("m_type") ? 1 : row.getInt("m_type"));
            item.getMediaList().add(media);
        }
        return item;
    }

    /**
     * Uses the same placement and colouring as addAlmanacs, but each row goes through
     * parseActivityAlmanac.
     */
    public static void addActivityAlmanacs(
            @NonNull ArrayList<Almanac> destination, @NonNull JSONArray arrayOfObjects,
            JSONObject config, boolean atStart) throws JSONException {
        Random rand = new Random();
        for (int i = 0; i < arrayOfObjects.length(); i++) {
            JSONObject row = arrayOfObjects.getJSONObject(i);
            Almanac temp = parseActivityAlmanac(row);
            temp.status = Color.argb(255,
                    rand.nextInt(240) + 15, rand.nextInt(230) + 25, rand.nextInt(226) + 10);
            temp.checksum = config.optString("chat_label", "Chat");
            if (atStart)
                destination.add(0, temp);
            else
                destination.add(temp);
        }
    }

    /**
     * Builds an event entry with the session number fixed at 6. It has no id, subject, title,
     * category or read status, and here both event dates are required rather than falling back.
     */
    public static Almanac parseEventAlmanac(JSONObject row) throws JSONException {
        Almanac item  = new Almanac();

        item.detailLine1 = row.getString("event_date");
        item.detailLine2 = row.getString("event_start_date");
        item.setEndDate(row.getString("created_date"));
        String desc = row.getString("description");
        item.setReference(desc.length() > 0 ? desc.trim() : "");
        item.setSessionNumber(6);

        item.viewCount = row.optInt("is_delete", 0);
        item.shareCount = row.optInt("is_chat", 0);
        item.likeCount = row.optInt("is_edit", 0);
        item.setPriority(row.optInt("class_section_id"));
        item.passMark = row.optInt("is_upload_document", 0);
        item.weight = row.optInt("session_id", 0);
        item.minScore = row.optInt("sender_id", 0);
        item.maxScore = row.optInt("chat_count", 0);
        item.deviceInfo = row.has("edit_fields") ? row.getJSONArray("edit_fields").toString() : "";

        JSONArray mediaArray = row.getJSONArray("media");
        for (int j = 0; j < mediaArray.length(); j++) {
            row = mediaArray.getJSONObject(j);
            LogMedia media = new LogMedia();
            media.setMediaId(row.getInt("id"));
            media.scale = row.optInt("is_download", 1);
            media.setUrl(row.getString("thumb_name"));
            media.setTitle(row.getString("file_name"));
            media.path = row.optString("file_name_2", "");
            media.setFileName(row.optString("media_name", ""));
            media.setSource(StorageLocation.SERVER);
            media.setThumbnailPath(row.getString("file_name"));
            media.setCaption(row.optString("ext", ""));
            media.setDescription(row.getString("media_type"));
            media.setSequence(row.isNull("m_type") ? 1 : row.getInt("m_type"));
            item.getMediaList().add(media);
        }
        return item;
    }
    /**
     * Events are always appended in array order; there is no atStart choice.
     */
    public static void addEventAlmanacs(
            @NonNull ArrayList<Almanac> destination, @NonNull JSONArray arrayOfObjects,
            JSONObject config) throws JSONException {
        Random rand = new Random();
        for (int i = 0; i < arrayOfObjects.length(); i++) {
            JSONObject row = arrayOfObjects.getJSONObject(i);
            Almanac temp = parseEventAlmanac(row);
            // The red range here is 75 to 254, narrower and brighter than the 15 to 254 of the
            // other lists; green and blue match them.
            temp.status = Color.argb(255,
                    rand.nextInt(180) + 75, rand.nextInt(230) + 25, rand.nextInt(226) + 10);
            temp.checksum = config.optString("chat_label", "Chat");
            destination.add(temp);
        }
    }

    /**
     * Maps one feedback row. Its attachment comes only from the first media entry, so later
     * entries are ignored and an empty media array leaves attachment unset.
     */
    public static FeedbackData parseFeedback(JSONObject row) throws JSONException {
        FeedbackData info = new FeedbackData();
        info.feedbackId = row.getInt("user_id");
        info.sortIndex = row.optInt("to_user_id");
        info.parentName = row.getString("msg");
        info.rating = row.getInt("feedback_id");
        info.teacherName = row.optString("avatar", "");
        info.reviewerNote = row.getString("role");
        info.feedbackPriority = row.getInt("role_id");
        info.resolution = row.optString("send_to", "");
        info.createdAt = row.optString("paper_name", "");
        info.feedbackCategory = row.optString("student_name", "");
        info.subjectName = row.optString("created_by", "");
        info.feedbackTitle = row.getString("feedback_created_date");
        info.comments = row.getString("f_created_date");

        JSONArray mediaArray = row.getJSONArray("media");
        if (mediaArray.length() > 0) {
            JSONObject inner = mediaArray.getJSONObject(0);
            LogMedia attachment = new LogMedia();
            info.attachment = attachment;
            // The server's file_path is stored as the attachment title; no media id or URL is read
            // for feedback.
            attachment.setTitle(inner.getString("file_path"));
            attachment.setFileName(inner.optString("media_name", ""));
            attachment.setSource(StorageLocation.SERVER);
            attachment.setDescription(inner.getString("media_type"));
            attachment.setSequence(inner.isNull("m_type") ? 1 : inner.getInt("m_type"));
        }
        return info;
    }
    /**
     * Parses notice rows inline with the parseAlmanac field mapping, but without the youtube_url,
     * meeting, video_status and event-date fields. The chat label is set per item and no colour is
     * set. Every row is inserted at index 0, so the batch lands reversed in front of the existing
     * notices.
     */
    public static void addNotices(
            @NonNull ArrayList<Notice> destination, @NonNull JSONArray arrayOfObjects,
            JSONObject config) throws JSONException {
        for (int i = 0; i < arrayOfObjects.length(); i++) {
            JSONObject row = arrayOfObjects.getJSONObject(i);
            // Built as a Notice but filled through its Almanac type, then cast back when it is
            // stored.
            Almanac item = new Notice();

            item.setSchoolId(row.getInt("id"));
            item.setSubject(row.getString("ago_time"));
            item.setEndDate(row.getString("created_date"));
            item.setStartDate(row.getString("created_by"));
            item.detailLine3 = row.optString("avatar", "");
            item.remarks = row.optString("title", "");
            item.checksum = config.optString("chat_label", "Chat");
            String desc = row.getString("description");
            item.setReference(desc.length() > 0 ? desc.trim() : "");
            item.setSessionNumber(row.getInt("type_id"));
            item.setCategory(row.getString("ActivityType"));
            item.setTermId(row.getInt("read_status"));
            item.setContent(row.getString("class_name"));
            item.setPriority(row.optInt("class_section_id"));
            item.setSummary(row.getString("section_name"));

            // media is read before the counters, so a row without it throws before any counter is
            // set.
            JSONArray mediaArray = row.getJSONArray("media");
            item.viewCount = row.optInt("is_delete", 0);
            item.shareCount = row.optInt("is_chat", 0);
            item.likeCount = row.optInt("is_edit", 0);
            item.passMark = row.optInt("is_upload_document", 0);
            item.weight = row.optInt("session_id", 0);
            item.minScore = row.optInt("sender_id", 0);
            item.maxScore = row.optInt("chat_count", 0);
            item.deviceInfo = row.has("edit_fields") ? row.getJSONArray("edit_fields").toString() : "";

            for (int j = 0; j < mediaArray.length(); j++) {
                JSONObject inner = mediaArray.getJSONObject(j);
                LogMedia media = new LogMedia();
                media.setMediaId(inner.getInt("id"));
                media.scale = inner.optInt("is_download", 1);
                media.setUrl(inner.getString("thumb_name"));
                media.setTitle(inner.getString("file_name"));
                media.path = inner.optString("file_name_2", "");
                media.setFileName(inner.optString("media_name", ""));
                media.setSource(StorageLocation.SERVER);
                media.setThumbnailPath(inner.getString("file_name"));
                media.setCaption(inner.optString("ext", ""));
                media.setDescription(inner.getString("media_type"));
                media.setSequence(inner.isNull("m_type") ? 1 : inner.getInt("m_type"));
                item.getMediaList().add(media);
            }
            destination.add(0, (Notice) item);
        }
    }
}
