package exam.presenter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ExamScheduleAdapter;
import com.zennolix.adapters.OnlineExamAdapter;
import com.zennolix.models.OnlineExam;

import java.util.ArrayList;

/**
 * Screen contract for an online-exam list: ExamQuestionPresenter fills getItems() and notifies the
 * screen's adapter (OnlineExamAdapter for students, ExamScheduleAdapter for staff); both adapters
 * read the rows from getItems() and report a tapped row through onExamSelected.
 */
public interface ExamListFragment {
    ArrayList<OnlineExam> getItems();

    OnlineExamAdapter getOnlineAdapter();

    ExamScheduleAdapter getAdminAdapter();

    void onExamSelected(OnlineExam exam);

    HomeScreen getHomeScreen();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setNoRecordVisibility(int visibility);
}
