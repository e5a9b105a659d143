/*
 * Caches a list of Specification entries parsed from one JSON string in one of two layouts: a flat
 * id/name list, or class sections that each carry their papers. The first getInstance or
 * getInstanceWithMode call fixes both the data and the layout. Later calls return the same
 * instance whatever they pass, until reset clears it. parseSpecificationsInto parses the flat
 * layout into a caller's list without touching the cache.
 */
package schooldata;

import com.zennolix.models.Paper;
import com.zennolix.models.Specification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class SpecificationCache {
    private static SpecificationCache instance;
    private ArrayList<Specification> specifications;
    /**
     * Only the constructor sets this, to 0, so getCurrentSpecification always returns the first
     * entry when the list is non-empty.
     */
    private int index;

    private SpecificationCache(String jsonData, boolean mode) {
        specifications = new ArrayList<>();
        index = 0;
        // true selects the flat id/name layout; false selects the class-section layout with
        // papers.
        if (mode)
            parseSpecifications(jsonData);
        else
            parseClassSpecifications(jsonData);
    }

    public static void reset() {
        instance = null;
    }

    public static SpecificationCache getInstance(String jsonData) {
        if (instance == null) {
            // Always uses the class-section layout.
            instance = new SpecificationCache(jsonData, false);
        }
        return instance;
    }

    public static SpecificationCache getInstanceWithMode(String jsonData, boolean mode) {
        if (instance == null) {
            instance = new SpecificationCache(jsonData, mode);
        }
        return instance;
    }

    private void parseSpecifications(String jsonData) {
        try {
            Logger.log("@@@@@" + jsonData);
            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                Specification item = new Specification();
                item.classId = row.getInt("id");
                item.className = row.getString("name");
                // In the flat layout the term year is just the id: a row {id: 7} gets classId 7
                // and term year 7.
                item.setTermYear(item.classId);
                specifications.add(item);
            }
        } catch (JSONException exc) {
            // A bad row ends parsing and keeps the entries read before it.
            exc.printStackTrace();
        }
    }

    /**
     * Appends to output, so items from earlier calls stay; parse failures are only printed.
     */
    public static void parseSpecificationsInto(String jsonData, ArrayList<Specification> output) {
        try {
            Logger.log("@@@@@" + jsonData);
            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                Specification item = new Specification();
                item.classId = row.getInt("id");
                item.className = row.getString("name");
                item.setTermYear(item.classId);
                output.add(item);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    private void parseClassSpecifications(String jsonData) {
        try {
            Logger.log("@@@@@" + jsonData);
            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                Specification item = new Specification();
                // Here the term year holds class_section_id, and class_id goes to the class id.
                item.setTermYear(row.getInt("class_section_id"));
                item.setClassId(row.getInt("class_id"));
                item.setClassName(row.getString("class_name"));
                item.setSectionNumber(row.getInt("section_id"));
                item.setSectionName(row.optString("section_name"));
                item.setCapacity(row.optInt("is_class_teacher"));

                JSONArray papers = row.getJSONArray("Papers");
                for (int j = 0; j < papers.length(); j++) {
                    JSONObject entry = papers.getJSONObject(j);
                    // Each Papers entry wraps its data under a required Paper key; a missing id
                    // becomes 0 and a missing name becomes empty.
                    JSONObject paperRow = entry.getJSONObject("Paper");
                    Paper paper = new Paper();
                    paper.setId(paperRow.optInt("id"));
                    paper.setName(paperRow.optString("name", ""));
                    item.getPapers().add(paper);
                }
                specifications.add(item);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    public Specification getCurrentSpecification() {
        return (specifications.size() > 0 ? specifications.get(index) : new Specification());
    }

    public ArrayList<Specification> getSpecifications() {
        return specifications;
    }
}
