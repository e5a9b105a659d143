package schooldata;

import com.zennolix.models.StudentAttendance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import user.UserInfo;

/**
 * Singleton student list parsed from UserInfo. The selection index lives in UserInfo, and it is
 * the same getSelectedIndex that SchoolCache reads.
 */
public class StudentCache {
    private static StudentCache instance;
    private ArrayList<StudentAttendance> students;
    private UserInfo config;

    private StudentCache(UserInfo settings) {
        students = new ArrayList<>();
        config = settings;
        parseStudents(settings.getStudentsJson());
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Settings are read only when the cache is first built after reset().
     */
    public static StudentCache getInstance(UserInfo settings) {
        if (instance == null) {
            instance = new StudentCache(settings);
        }
        return instance;
    }

    private void parseStudents(String jsonData) {
        try {
            Logger.log(jsonData);
            // An empty string yields no students instead of a JSONException from the parser.
            if (jsonData.length() < 1)
                return;

            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                StudentAttendance student = new StudentAttendance();
                student.setClassSectionId(row.getInt("class_section_id"));
                student.setSessionId(row.getInt("session_id"));
                student.setName(row.getString("name"));
                student.setId(row.getInt("id"));
                student.setStudentId(row.getInt("student_id"));
                student.setClassName(row.getString("class"));
                student.setImage(row.optString("image"));
                student.setRouteId(row.optInt("route_id"));
                // A missing gender defaults to "Male". A missing image or route id gives "" or 0.
                student.setGender(row.optString("gender", "Male"));
                student.routeCode = row.optString("route_code", "");
                student.dateOfBirth = row.optString("dob", "");
                student.admissionNo = row.optString("admission_no", "");
                students.add(student);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    public int getCurrentIndex() {
        return config.getSelectedIndex();
    }

    public StudentAttendance getCurrentStudent() {
        // When the list is non-empty, the stored index must be a valid position.
        return (students.size() == 0 ? new StudentAttendance() : students.get(config.getSelectedIndex()));
    }

    public StudentAttendance getStudent(int index) {
        return (students.size() == 0 ? new StudentAttendance() : students.get(index));
    }

    /**
     * Stored in UserInfo rather than in this instance, so reset() does not clear it.
     */
    public void setCurrentIndex(int index) {
        config.setSelectedIndex(index);
    }

    public int getStudentCount() {
        return students.size();
    }
}
