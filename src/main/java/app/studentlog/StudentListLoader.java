/*
 * Fetches the student list for the host's selected section and search text, parses each student's
 * fields and attachments into models, and appends them to the host's list. Per-field flags come
 * from a "validationFields" map keyed by field name. Attachment values become server-side LogMedia
 * objects that the dialog and adapter use for thumbnails and upload checks. A load counter and the
 * detach method make sure only the newest reply, for a host that is still attached, reaches the
 * UI.
 */
package app.studentlog;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.models.StudentDetail;
import com.zennolix.models.StudentKeyValue;
import com.zennolix.models.StudentLogMedia;
import com.zennolix.networkOperations.ApiRequest;

import storage.StorageLocation;
import network.NetworkUtils;
import app.util.ToastUtils;
import app.util.FileOpener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListLoader {

    /**
     * Set to null by detach; every entry point and callback checks it first.
     */
    private StudentListHost view;
    /** Counts the loads started; each clears the list, so only the latest one's reply is listed. */
    private int generation;

    public StudentListLoader(StudentListHost view) {
        this.view = view;
    }

    /**
     * Returns without a request when detached, or after showing a message when offline, so the
     * refresh spinner is started only for a real request.
     */
    public void loadStudents() {
        if (view == null) {
            return;
        }
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        view.getSwipeRefreshLayout().setRefreshing(true);
        // The counter is bumped before the request, so any reply still in flight from an earlier
        // call no longer matches.
        final int load = ++generation;
        // The section id is sent as a string.
        ApiRequest.getStudentsList(view.getHomeScreen(), view.getHomeScreen().userInfo, "" + view.getSelectedSectionId(), view.getSearchText(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {

                // The callback can arrive after detach(), so the host is checked again before any
                // view is touched. A reply to an older load (an earlier search) is dropped too.
                if(view==null || load != generation){
                    return;
                }
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (success) {
                    try {
                        JSONObject jobj = new JSONObject((String) result);
                        if (jobj.getBoolean("success")) {
                            JSONObject data = jobj.getJSONObject("result");
                            JSONObject validationFields = data.getJSONObject("validationFields");
                            JSONArray jarr = data.getJSONArray("StudentDetails");
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jobjStudent = jarr.getJSONObject(i);
                                JSONArray fieldsArr = jobjStudent.getJSONArray("Fields");
                                StudentDetail student = new StudentDetail();
                                ArrayList<StudentKeyValue> fields = new ArrayList<>();
                                for (int j = 0; j < fieldsArr.length(); j++) {

                                    JSONObject jobjField = fieldsArr.getJSONObject(j);
                                    String key = jobjField.getString("name");
                                    String value = jobjField.getString("value");
                                    JSONObject fieldValidation = validationFields.optJSONObject(key);
                                    // Defaults for a field with no validation entry: editable, not
                                    // required, not a date field. A listed field uses 0 for any
                                    // flag it omits.
                                    int isEdit = 1, isRequired = 0, isDField = 0;
                                    if (fieldValidation != null) {
                                        isEdit = fieldValidation.optInt("is_edit", 0);
                                        isRequired = fieldValidation.optInt("is_required", 0);
                                        isDField = fieldValidation.optInt("isDField", 0);
                                    }
                                    StudentKeyValue keyValue = new StudentKeyValue(key, value, isEdit, isRequired, isDField);
                                    // Fields with a blank key or the key "null" are dropped.
                                    // Empty, whitespace-only or "null" (any case) values are
                                    // stored as "", so "  " becomes "".
                                    if (keyValue.key.equalsIgnoreCase("null") || keyValue.key.trim().length() <= 0) {
                                        continue;
                                    } else {
                                        if (keyValue.value.isEmpty() || keyValue.value.equalsIgnoreCase("null") || keyValue.value.trim().length() == 0) {
                                            keyValue.value = "";
                                        }
                                    }
                                    fields.add(keyValue);
                                }

                                ArrayList<StudentLogMedia> attachments = new ArrayList<>();
                                JSONArray attachmentsArray = jobjStudent.optJSONArray("attachments");
                                if (attachmentsArray != null) {
                                    for (int j = 0; j < attachmentsArray.length(); j++) {
                                        JSONObject jobjField = attachmentsArray.getJSONObject(j);
                                        StudentLogMedia media = new StudentLogMedia(
                                                jobjField.getString("name"),
                                                jobjField.getString("value"),
                                                jobjField.optInt("is_required", 0));
                                        // A value of three characters or fewer leaves logMedia
                                        // null, which the adapter draws as an empty placeholder
                                        // slot.
                                        if (media.value.length() > 3) {
                                            LogMedia logMedia = new LogMedia();
                                            logMedia.source = StorageLocation.SERVER;
                                            logMedia.title = media.value;
                                            // The file name comes from the URL, and the extension
                                            // from the name. caption holds the extension, which
                                            // the adapter uses to choose between a thumbnail and a
                                            // file icon.
                                            logMedia.fileName = FileOpener.getFileName(logMedia.title);
                                            logMedia.caption = FileOpener.getExtension(logMedia.fileName);
                                            logMedia.sequence = FileOpener.getFileType(logMedia.caption);
                                            logMedia.description = FileOpener.getMimeType(logMedia.caption);
                                            // parentId 1 marks the file as already on the server,
                                            // so the dialog's pending-upload check ignores it.
                                            logMedia.parentId = 1;
                                            media.logMedia = logMedia;
                                        }
                                        attachments.add(media);
                                    }
                                }
                                student.attachments = attachments;
                                student.updateAttachment = jobjStudent.optInt("isUpdateAttachment", 0);
                                student.approvalRemark = jobjStudent.optString("approval_remark", "");
                                student.approvalStatus = jobjStudent.optString("approval_status", "");
                                student.fields = fields;
                                // Students are appended to the host's list one by one.
                                view.getStudentDetails().add(student);
                            }
                            // Passes whether the reply's isUpdate is 1 to the host.
                            view.setLoading(data.getInt("isUpdate") == 1);
                        } else {
                            ToastUtils.showMessage(view.getRootView(), jobj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // Runs after failures too, so the empty-state view always matches what the host
                // list holds now.
                if (view.getStudentDetails().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
                view.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    /**
     * Call this when the host goes away; later callbacks then return before touching any view.
     */
    public void detach() {
        view = null;
    }
}
