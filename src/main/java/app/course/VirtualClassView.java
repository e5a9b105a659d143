/*
 * Extends the almanac list contract with what this screen needs: receiving theme, week and day
 * options and papers, showing the option grid, and reporting the chosen codes and paper id.
 */
package app.course;

import android.widget.ProgressBar;

import com.zennolix.models.KeyValue;
import com.zennolix.models.Paper;

import java.util.ArrayList;

import app.activity.AlmanacView;

public interface VirtualClassView extends AlmanacView {

    ProgressBar getThemeLoader();

    void setOptions(ArrayList<KeyValue> themes, ArrayList<KeyValue> weeks, ArrayList<KeyValue> days);

    /**
     * In VirtualClassFragment each getter returns an empty string when nothing is chosen.
     */
    String getSelectedThemeCode();

    String getPaperId();

    String getSelectedDayCode();

    String getSelectedWeekCode();

    void setPapers(ArrayList<Paper> papers);

    void showOptionsLayout();
}
