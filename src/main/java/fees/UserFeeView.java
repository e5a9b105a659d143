/*
 * Screen contract for FeeDataLoader. The loader reads the specification's term year and the
 * selected month, fills getUserFees and getMonths in place, then calls notifyAdapter and
 * setNoRecordVisibility.
 */
package fees;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Specification;

import java.util.ArrayList;
import java.util.HashMap;

public interface UserFeeView {
    Specification getSpecification();

    String getMonth();

    ArrayList<HashMap<String, String>> getUserFees();

    ArrayList<String> getMonths();

    HomeScreen getHomeActivity();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setNoRecordVisibility(int visibility);

    void notifyAdapter();

    void showRemarks(View anchor, String studentSessionId);

    void showFeeDetail(HashMap<String, String> feeHash);

    void showPaymentDetail(HashMap<String, String> paymentMap);
}
