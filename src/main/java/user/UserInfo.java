package user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolix.ho.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The signed-in user's session, kept in SharedPreferences: what login and session change store
 * (LoginPresenter.saveUser, MenuPresenterImpl.onSessionChanged) and the screens read back.
 */
public class UserInfo {
    private static UserInfo instance;
    private final Context context;
    private final SharedPreferences prefs;

    private UserInfo(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfo getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserInfo(context);
        }
        return instance;
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    public int getUserId() { return prefs.getInt("user_id", 0); }
    public void setUserId(int userId) { put("user_id", userId); }

    /** The role the server gave at login (4 teacher, 5 parent/student, 100 CEO, ...). */
    public int getRoleId() { return prefs.getInt("role_id", 0); }
    public void setRoleId(int roleId) { put("role_id", roleId); }

    public String getName() { return get("name"); }
    public void setName(String name) { put("name", name); }

    public String getUsername() { return get("user_name"); }
    public void setUsername(String userName) { put("user_name", userName); }

    public String getPassword() { return get("password"); }
    public void setPassword(String password) { put("password", password); }

    public String getMobileNo() { return get("mobile_no"); }
    public void setMobileNo(String mobileNo) { put("mobile_no", mobileNo); }

    public String getDesignation() { return get("designation"); }
    public void setDesignation(String designation) { put("designation", designation); }

    public String getPhotoUrl() { return get("avatar"); }
    public void setAvatar(String avatar) { put("avatar", avatar); }

    public String getSchoolCode() { return get("school_code"); }
    public void setSchoolCode(String schoolCode) { put("school_code", schoolCode); }

    public String getSchoolName() { return get("school_name"); }
    public void setSchoolName(String schoolName) { put("school_name", schoolName); }

    /** The school's server: the base-URL setting (R.string.server_url_pattern) filled with the school code. */
    public String getServerUrl() {
        return String.format(context.getString(R.string.server_url_pattern), getSchoolCode());
    }

    public int getSessionId() { return prefs.getInt("session_id", 0); }
    public void setSessionId(int sessionId) { put("session_id", sessionId); }

    public String getSessionsJson() { return get("sessions"); }
    public void setSessions(String sessionsJson) { put("sessions", sessionsJson); }

    /** Another academic session can be chosen when login listed more than one. */
    public boolean canSwitchSession() {
        try {
            return new JSONArray(get("sessions")).length() > 1;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getMenus() { return get("menus"); }
    public void setMenus(String menusJson) { put("menus", menusJson); }

    public String getClassSectionsJson() { return get("class_lists"); }
    public void setClassLists(String classListsJson) { put("class_lists", classListsJson); }

    public String getStudentsJson() { return get("student_lists"); }
    public void setStudentLists(String studentListsJson) { put("student_lists", studentListsJson); }

    public String getSchoolsJson() { return get("schools"); }
    public void setSchools(String schoolsJson) { put("schools", schoolsJson); }

    /** Index of the chosen student (parents) or school (CEO) in the stored list. */
    public int getSelectedIndex() { return prefs.getInt("selected_index", 0); }
    public void setSelectedIndex(int index) { put("selected_index", index); }

    public String getTimeSlotData() { return get("time_slots"); }
    public void setTimeSlots(String timeSlotsJson) { put("time_slots", timeSlotsJson); }

    public int getAttendanceType() { return prefs.getInt("attendance_type", 0); }
    public void setAttendanceType(int attendanceType) { put("attendance_type", attendanceType); }

    /** The user's own transport route (bus): id and code. */
    public int getBusId() { return prefs.getInt("route_id", 0); }
    public void setRouteId(int routeId) { put("route_id", routeId); }
    public String getBusName() { return get("route_code"); }
    public void setRouteCode(String routeCode) { put("route_code", routeCode); }

    /** "lat,lng" of the school. */
    public String getSchoolLocation() { return get("location"); }
    public void setLocation(String location) { put("location", location); }

    public String getWebsiteUrl() { return get("about_us_url"); }
    public void setAboutUsUrl(String url) { put("about_us_url", url); }

    /** The code the user last entered for the DLPM course. */
    public String getDlpmCode() { return get("dlpm_code"); }
    public void setDlpmCode(String code) { put("dlpm_code", code); }

    /** Nothing in the app stores it yet, so it reads 0. */
    public int getLmMode() { return prefs.getInt("lm_mode", 0); }

    /** S3 upload settings sent at login. */
    public String getBucketName() { return get("bucket_id"); }
    public void setBucketId(String bucketId) { put("bucket_id", bucketId); }
    public String getIdentityPoolId() { return get("bucket_secret_key"); }
    public void setBucketSecretKey(String key) { put("bucket_secret_key", key); }

    /** The fee check (ApiRequest.checkFeePayment) opens or closes the screens; its message says why. */
    public boolean hasAccess() { return prefs.getBoolean("fee_paid", true); }
    public void setFeePaid(boolean paid) { put("fee_paid", paid); }
    public String getNoAccessMessage() { return get("fee_message"); }
    public void setFeeMessage(String message) { put("fee_message", message); }

    public String getDeviceId() { return get("device_id"); }
    public void setDeviceId(String deviceId) { put("device_id", deviceId); }
    public String getDeviceToken() { return get("device_token"); }

    /** The declaration must be accepted once per user id. */
    public boolean isDeclarationPending(int userId) { return prefs.getBoolean("declaration_pending_" + userId, true); }
    public void setDeclarationPending(boolean pending, int userId) { put("declaration_pending_" + userId, pending); }

    public boolean hasSavedLogin() { return prefs.getBoolean("token_remember", false); }
    public void setTokenRemember(boolean remember) { put("token_remember", remember); }
    public void clearSavedLogin() { put("token_remember", false); }

    /** Signs out: drops the session but keeps this device's id and token and the accepted declarations. */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("device_") && !key.startsWith("declaration_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
