/*
 * Operations the home screen asks of its menu presenter, implemented by MenuPresenterImpl:
 * lifecycle, refresh, logout, session switching and the mapping from menu category to fragment.
 */
package dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennolix.models.Category;
import com.zennolix.models.Session;

public interface MenuPresenter {
    void onDestroy();
    void onRefresh();
    void logout(View sourceView);
    boolean hasCategory(int id);
    Fragment createFragment(Category category);
    void switchSession(Session session, View sourceView);
}
