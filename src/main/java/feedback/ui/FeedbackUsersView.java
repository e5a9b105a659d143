package feedback.ui;

import android.view.View;

import com.zennolix.adapters.ChatUserAdapter;

import feedback.ChatUserListView;
import user.UserInfo;

/**
 * What FeedbackPresenter reads from and drives on the staff's feedback users screen.
 */
public interface FeedbackUsersView extends ChatUserListView {
    int getType();
    View getRoot();
    UserInfo getUserInfo();
    void stopRefreshing();
    void startRefreshing();
    int getSpecificationId();
    void setNoRecordVisibility(int visibility);
    ChatUserAdapter getAdapter();
}
