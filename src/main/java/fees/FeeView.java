/*
 * Screen contract for the student fee presenter. It hands over the fee-row and receipt lists,
 * which the presenter clears and fills in place, and exposes the spinner, pager and root view. It
 * takes the parsed summary values through setters, and updateSummary and setAdapter follow once
 * the data is set.
 */
package fees;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface FeeView {
    ArrayList<HashMap<String, String>> getFeeRows();

    ArrayList<HashMap<String, String>> getReceipts();

    HomeScreen getHomeActivity();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    ViewPager getViewPager();

    void setAdapter();

    /**
     * Receives is_balance_column from the response, where 1 (the default) means the balance column
     * is shown.
     */
    void setBalanceColumnVisible(int visible);

    void setNoRecordVisibility(int visibility);

    void setLoading(boolean loading);

    void setSessions(String sessions);

    void setStudentDiscount(String discount);

    void setTotalBalance(String balance);

    void setTotalPaid(double totalPaid);

    void setTotalUnpaid(double totalUnpaid);

    void setPrevStudentId(int id);

    void setPrevStudentSessionId(int id);

    void updateSummary();

    void setSchoolPaymentStatus(int status);

    void setSchoolPaymentUrl(String url);

    void setPreviousBalanceFlag(int flag);
}
