/*
 * Contract that a visitor screen implements for VisitorPresenter. The screen owns the main list
 * filled through getVisitors and the OTP list filled through getVisitorList, exposes the widgets
 * the presenter toggles, and stores the edit flag and required fields taken from each list
 * response.
 */
package visitors;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Visitor;

import visitor.VisitorVerifyAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public interface VisitorView  {

    ArrayList<Visitor> getVisitors();
    void notityChangedAdapter();
    void setProgressVisibility(int visibility);

    SwipeRefreshLayout getSwipeRefreshLayout();

    View getRootView();

    HomeScreen getHomeScreen();

    boolean isEditAllowed();

    void setNoRecordVisibility(int visibility);



    ArrayList<Visitor> getVisitorList();
    void showVisitorDialog(View root, Visitor visitor, VisitorVerifyAdapter adapter);

    /**
     * Receives the server's isEdit integer, which is 0 when the key is absent.
     */
    void setEditAllowed(int isEdit);

    void setRequiredFields(JSONObject requiredFields);

    JSONObject getRequiredFields();
}
