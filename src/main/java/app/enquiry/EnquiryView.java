/*
 * Declares what an enquiry list tab supplies to its presenter and its row adapter: the home
 * screen, root and refresh views, the rows and form fields, the adapter, and the progress and
 * empty toggles. It also takes the per-row actions of changing the enquiry type, opening a
 * follow-up and sending a message.
 */
package app.enquiry;

import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.EnquiryAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.models.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An enquiry list tab as EnquiryPresenter fills it and EnquiryAdapter's row actions reach it.
 */
public interface EnquiryView {
    HomeScreen getHomeScreen();
    View getRootView();
    SwipeRefreshLayout getSwipeRefreshLayout();
    ArrayList<HashMap<String, String>> getUsersList();
    ArrayList<KeyValue> getFormFields();
    EnquiryAdapter getAdapter();
    void setProgressVisibility(int visibility);
    void setNoRecordVisibility(int visibility);
    void changeEnquiryType(MyTextView tvType, String key);
    void openFollowup(ImageView imageView, HashMap<String, String> row);
    void sendMessage(ImageView imageView, String enquiryId, String text);
}
