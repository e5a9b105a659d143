/*
 * Contract between a dashboard screen and DashboardLoader. The loader uses getBaseActivity to
 * start its request and calls onDataLoaded when the request ends.
 */
package dashboard;

import com.zennolix.activities.BaseActivity;
import com.zennolix.models.DashboardItem;

import java.util.ArrayList;

public interface DashboardView {
    void onDataLoaded();
    void onCategorySelected(int id);
    ArrayList<DashboardItem> getData();
    BaseActivity getBaseActivity();
}
