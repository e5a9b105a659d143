/*
 * Lets BirthdayPresenter reach the screen, root view, refresh spinner and shared list, and ask for
 * a redraw.
 */
package birthdays;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface BirthdayView {
    HomeScreen  getHomeScreen();
    View getRootView();
    ArrayList<HashMap<String, String>> getBirthdayList();
    SwipeRefreshLayout getRefreshLayout();
    void notifyAdapter();
}
