/*
 * Declares the screen side of a feedback flow: the inputs a presenter reads to build requests
 * (selected ids, title, description, reply text, rating), the FeedbackData list it fills, and
 * callbacks that render feedback, users, papers, paging and progress.
 */
package feedback.ui;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zennolix.models.FeedbackData;
import com.zennolix.models.Paper;
import com.zennolix.models.User;

import java.util.ArrayList;

import user.UserInfo;

public interface FeedbackView {
    Context getActivityContext();
    int getSelectedId();
    void notityChangedAdapter();
    CoordinatorLayout getRoot();
    UserInfo getUserInfo();
    int getSpecificationId();
    String getDescription();
    String getFeedbackTitle();
    String getReplyText();
    void clearInput();
    /**
     * The selected paper id and the last item's rating are read by the presenter for each save.
     */
    int getSelectedPaperId();
    int getLastItemRating();
    ArrayList<FeedbackData> getFeedbackList();

    void showFeedback(FeedbackData feedbackData);
    void setTitleAndMessage(String title, String message);
    void showUser(User std);
    void showPaper(Paper paper);
    void showEmptyView();
    void scrollToLastItem();
    void setTotalPage(int totalPage);
    /**
     * The implementer keeps the paging state: setTotalPage and setPageIndex store it, and
     * hasNextPage answers from it.
     */
    boolean hasNextPage();
    void setPageIndex(int page);
    void setProgressVisibility(int visibility);
    void setAlphaValue(float value);
}
