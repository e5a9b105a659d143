package syllabuslist;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.SyllabusItem;

import java.util.ArrayList;

/**
 * The syllabus list screen as SyllabusPresenter fills it and SyllabusAdapter shows it.
 */
public interface SyllabusView {
    ArrayList<SyllabusItem> getItems();

    HomeScreen getHomeScreen();

    View getRootView();

    void notityChangedAdapter();

    void showProgress();

    void hideProgress();

    void openSyllabusPdf(SyllabusItem item, View view);

    void setAdapter();

    void setGUI(View view);

    void setNoRecordVisibility(int visibility);
}
