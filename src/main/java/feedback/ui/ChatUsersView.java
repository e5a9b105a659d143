/*
 * Declares what a chat-user list screen offers to the code that drives it: context, spinner
 * control, the selected and full ChatUser lists, the adapter, user info and specification id for
 * requests, and opening the reply screen for one user.
 */
package feedback.ui;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zennolix.adapters.ChatUserAdapter;
import com.zennolix.models.ChatUser;

import java.util.ArrayList;

import user.UserInfo;

public interface ChatUsersView {
    Context getContext();
    void setRefreshing(boolean state);
    ArrayList<ChatUser> getSelectedUsers();
    CoordinatorLayout getRoot();
    UserInfo getUserInfo();
    int getSpecificationId();
    ChatUserAdapter getAdapter();
    ArrayList<ChatUser> getUserList();
    void openReplyScreen(ChatUser chatUser);
}
