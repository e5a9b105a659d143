/*
 * Declares what the student records screen supplies: the home screen, root, refresh and list
 * views, the selected section and search text for filtering, and the StudentDetail list. It also
 * takes the loading and empty toggles and the profile photo dialogs and edits that rows and the
 * detail dialog request.
 */
package app.studentlog;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.StudentDetail;

import java.util.ArrayList;

/**
 * The student records screen as its loader, its rows and the detail dialog reach it.
 */
public interface StudentListHost {
    HomeScreen getHomeScreen();
    View getRootView();
    SwipeRefreshLayout getSwipeRefreshLayout();
    RecyclerView getRecyclerView();
    int getSelectedSectionId();
    String getSearchText();
    ArrayList<StudentDetail> getStudentDetails();
    void setLoading(boolean isShowMore);
    void setNoRecordVisibility(int visibility);
    void showImageSourceDialog();
    void showProfileImageDialog(String photoUrl, ImageView sourceView);
    void editStudentPhoto(StudentDetail studentDetail, int studentPosition);
}
