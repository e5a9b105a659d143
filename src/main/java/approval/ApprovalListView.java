package approval;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Approval;

import java.util.ArrayList;

/**
 * A list of pending requests (leave, event or expense) that the approval handlers fill and
 * ApprovalAdapter shows; approve and reject come back here from the adapter's reason dialog.
 */
public interface ApprovalListView {

    ArrayList<Approval> getDataList();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void clearData();

    void notifyItemChanged(int position);

    void notityChangedAdapter();

    void onApprove(View view, int position, String reason);

    void onReject(View view, int position, String reason);

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void setTotalPage(int totalPage);

    void showBottomLoader();

    void hideBottomLoader();
}
