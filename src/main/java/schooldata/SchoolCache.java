/*
 * Holds the school list parsed once from the user settings' JSON and resolves the selected school
 * by the index stored in those settings. The instance is created lazily and kept until reset
 * clears it.
 */
package schooldata;

import com.zennolix.models.School;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import user.UserInfo;

public class SchoolCache {
    private static SchoolCache instance;
    private ArrayList<School> schools;
    private UserInfo settings;

    private SchoolCache(UserInfo settings) {
        schools = new ArrayList<>();
        this.settings = settings;
        parseSchools(settings.getSchoolsJson());
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Settings passed after the first call are ignored until reset, so reset must come first when
     * the user's data changes.
     */
    public static SchoolCache getInstance(UserInfo settings) {
        if (instance == null)
            instance = new SchoolCache(settings);
        return instance;
    }

    private void parseSchools(String jsonData) {
        try {
            Logger.log(jsonData);
            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                School item = new School();
                item.schoolId = row.getInt("id");
                item.schoolCode = row.getString("school_code").toLowerCase();
                // Requests for this school go to its server, named by its code.
                item.url = item.schoolCode;
                item.schoolName = row.getString("school_name");
                // A school's server is reached by its code (R.string.server_url_pattern).
                item.url = item.schoolCode;
                schools.add(item);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    public School getCurrentSchool() {
        // An empty list yields a new School; a selected index outside a non-empty list throws.
        return (schools.size() == 0 ? new School() : schools.get(settings.getSelectedIndex()));
    }

    public ArrayList<School> getSchools() {
        return schools;
    }

    public int getSchoolCount() {
        return schools.size();
    }
}
