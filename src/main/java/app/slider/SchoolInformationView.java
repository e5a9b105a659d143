package app.slider;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;

/**
 * The school information screen as ImageSlider drives it: its pager, the image list the pager
 * shows and the about text.
 */
public interface SchoolInformationView {
    ViewPager getViewPager();

    ArrayList<String> getSchoolImages();

    HomeScreen getHomeScreen();

    View getRootView();

    void setAboutUs(String about);

    void setAdapter();
}
