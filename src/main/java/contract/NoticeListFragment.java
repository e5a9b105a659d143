package contract;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zennolix.models.Notice;

import java.util.ArrayList;

import user.UserInfo;

/**
 * A notice screen as NotificationPresenter drives it and NoticeAdapter reads it: the notices,
 * the message being written, list scrolling and paging.
 */
public interface NoticeListFragment {
    Context getContext();
    ArrayList<Notice> getNotices();
    void resendNotice(Notice notice);
    void scrollToBottom();
    void setProgressVisibility(int visibility);
    void refreshNoticeItem(int index);
    void clearInput();
    void scrollToItem(int pos);
    int getLastItemIndex();
    String getDescription();
    CoordinatorLayout getRoot();
    UserInfo getUserInfo();
    void notityChangedAdapter();
    void setTotalPage(int totalPage);
}
