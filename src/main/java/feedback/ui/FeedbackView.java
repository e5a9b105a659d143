package feedback.ui;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zennolix.models.FeedbackData;
import com.zennolix.models.Paper;
import com.zennolix.models.User;

import java.util.ArrayList;

import user.UserInfo;

/**
 * Contract a feedback screen offers its presenter: input fields, paging state and the list the
 * presenter fills.
 */
public interface FeedbackView {
    Context getActivityContext();
    int getItemCount2();
    void notityChangedAdapter();
    CoordinatorLayout getRoot();
    UserInfo getUserInfo();
    int getSpecificationId();
    String getDescription();
    String getFeedbackTitle();
    String getReplyText();
    void clearInput();
    /**
     * Page size and number are read by the presenter for each load.
     */
    int getPageSize();
    int getPageNumber();
    ArrayList<FeedbackData> getFeedbackList();

    void showFeedback(FeedbackData feedbackData);
    void setTitleAndMessage(String title, String message);
    void showUser(User std);
    void showPaper(Paper paper);
    void showEmptyView();
    void hideLoading();
    void setTotalPage(int totalPage);
    boolean hasNextPage();
    void setPageIndex(int page);
    void setCurrentPage(int page);
    void setAlphaValue(float value);
}
