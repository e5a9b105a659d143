/*
 * Operations the gallery presenter calls to show progress, receive parsed rows, reach the home
 * screen and update the album list. getAlbums returns the mutable list that the presenter clears
 * and refills before calling notifyDataChanged.
 */
package gallery2;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface GalleryView {
    void addItem(HashMap<String, String> item);
    void showProgress();
    ArrayList<HashMap<String, String>> getAlbums();

    void showGalleryList(ArrayList<HashMap<String, String>> galleryList);
    HomeScreen getHomeScreen();
    View getRootView();
    void hideProgress();
    void showLoader();
    void hideLoader();
    void setNoRecordVisibility(int visibility);
    void notifyDataChanged();
}
