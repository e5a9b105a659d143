/*
 * Contract a marks screen implements for MarksPresenter: it supplies the host activity, root view
 * and swipe layout, and switches progress, loading and empty-state display.
 */
package marks;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.ExamGroup;

import java.util.ArrayList;

public interface MarksView {
    /**
     * MarksPresenter clears and refills this list in place.
     */
    ArrayList<ExamGroup> getExams();

    HomeScreen getHomeActivity();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showProgress();

    void hideProgress();

    void setAdapter();

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);
}
