/*
 * Declares what the course screen exposes to its presenter: the theme-loading spinner, the three
 * selection lists, the current theme, week and day keys, and control of the verify button and
 * card.
 */
package app.course;

import android.widget.ProgressBar;

import app.activity.AlmanacView;

import com.zennolix.models.KeyValue;

import java.util.ArrayList;

public interface CourseView extends AlmanacView{

    ProgressBar getThemeLoader();

    void setSelectionLists(ArrayList<KeyValue> themes,
                           ArrayList<KeyValue> topics,
                           ArrayList<KeyValue> chapters);

    String getSelectedWeek();

    String getSelectedTheme();

    void resetVerifyButton();

    String getSelectedDay();

    void hideVerifyCard();

}
