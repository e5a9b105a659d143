/*
 * Caches time slots, each built from a row's id and slot_time, parsed once from the JSON given to
 * the first getInstance call. It tracks a current index that is kept in this object and starts at
 * 0. Later JSON is ignored until reset.
 */
package schooldata;

import com.zennolix.models.TimeSlot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Logger;

public class TimeSlotCache {
    private static TimeSlotCache instance;
    private ArrayList<TimeSlot> timeSlots;
    private int index;

    private TimeSlotCache(String jsonData) {
        timeSlots = new ArrayList<>();
        index = 0;
        parseTimeSlots(jsonData);
    }

    public static void reset() {
        instance = null;
    }

    public static TimeSlotCache getInstance(String jsonData) {
        if (instance == null) {
            instance = new TimeSlotCache(jsonData);
        }
        return instance;
    }

    private void parseTimeSlots(String jsonData) {
        try {
            Logger.log(jsonData);
            JSONArray arrayOfObjects = new JSONArray(jsonData);
            for (int i = 0; i < arrayOfObjects.length(); i++) {
                JSONObject row = arrayOfObjects.getJSONObject(i);
                timeSlots.add(new TimeSlot(row.getInt("id"), row.getString("slot_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentIndex() {
        return index;
    }

    public TimeSlot getCurrentTimeSlot() {
        return (timeSlots.size() == 0 ? new TimeSlot() : timeSlots.get(index));
    }

    public TimeSlot getTimeSlot(int index) {
        return (timeSlots.size() == 0 ? new TimeSlot() : timeSlots.get(index));
    }

    public ArrayList<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setCurrentIndex(int index) {
        // The value is not checked against the list; an out-of-range index makes
        // getCurrentTimeSlot throw unless the list is empty.
        this.index = index;
    }

    public int getTimeSlotCount() {
        return timeSlots.size();
    }
}
