/*
 * Contract for the home screen that MenuPresenterImpl drives. The presenter fills the drawer and
 * menu category lists, asks for refreshes or the login screen, and reaches the host HomeScreen
 * through getActivity.
 */
package dashboard;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Category;

import java.util.ArrayList;

public interface HomeView {
    void closeDrawer();
    void refreshMenu();
    void refreshProfile();
    void refreshDashboard();
    void openLogin();
    void openDrawer();
    void selectMenu(int id);
    HomeScreen getActivity();
    void logout(View sourceView);
    ArrayList<Category> getDrawerItems();
    ArrayList<Category> getMenuCategories();
    void rateApp();
}
