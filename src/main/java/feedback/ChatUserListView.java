package feedback;

import android.content.Context;

import com.zennolix.models.ChatUser;

import java.util.ArrayList;

/**
 * A screen listing chat users one can open a reply thread with (ChatUserAdapter's contact mode).
 */
public interface ChatUserListView {
    Context getContext();
    ArrayList<ChatUser> getUsersList();
    void openReplyScreen(ChatUser chatUser);
}
