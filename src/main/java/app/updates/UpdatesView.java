/*
 * Contract the presenter uses to read the shared item and type lists and the selected type, toggle
 * loading indicators and empty view, and signal that new items were added.
 */
package app.updates;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.fragments.edoc.models.DocumentType;

import java.util.ArrayList;
import java.util.HashMap;

public interface UpdatesView {
    void openItem(HashMap<String, String> item);
    ArrayList<HashMap<String, String>> getItems();
    DocumentType getContentType();
    HomeScreen getHomeScreen();
    View getRootView();
    void hideBottomLoader();
    void startRefreshing();
    void stopRefreshing();
    void setNoRecordVisibility(int visibility);
    void showBottomLoader();
    ArrayList<DocumentType> getDocumentTypes();
    void refreshAdapter();
}
