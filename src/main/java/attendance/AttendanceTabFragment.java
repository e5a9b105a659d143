/*
 * Hosts a two-tab pager that switches between a month-wise attendance view and a date-wise one.
 * onViewCreated passes the inflated layout to setGUI, which styles the tab strip, links it to the
 * ViewPager and installs MonthDatePagerAdapter. The adapter builds a nested
 * StudentStaffTabFragment for the first tab and a PrincipalAttendanceFragment for the second.
 */
package attendance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennolix.ho.R;

import app.attendance.PrincipalAttendanceFragment;
import app.fragments.BaseRecordFragment;
import app.util.ViewUtils2;

public class AttendanceTabFragment extends BaseRecordFragment {

    private void setGUI(View view) {
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.light_gray), Color.WHITE);

        ViewUtils2.setViewElevation(tabLayout, getHomeActivity().getResources().getDimensionPixelSize(R.dimen.size_3));

        ViewPager mViewPager = view.findViewById(R.id.mViewPager);
        // The tabs are linked before the adapter is set; setupWithViewPager follows adapter
        // changes on the pager, so the titles from getPageTitle still appear.
        tabLayout.setupWithViewPager(mViewPager);
        // The child fragment manager is used because the pages live inside this fragment and are
        // tied to its lifecycle.
        mViewPager.setAdapter(new MonthDatePagerAdapter(getChildFragmentManager()));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setGUI(view);
    }

    private class MonthDatePagerAdapter extends FragmentStatePagerAdapter {

        public MonthDatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the date-wise page; getCount limits positions to 0
            // and 1.
            if (position == 0)
                return new StudentStaffTabFragment();
            else
                return new PrincipalAttendanceFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MONTH-WISE";
                case 1:
                    return "DATE-WISE";
                default:
                    break;
            }
            // With only two pages this is not reached; it falls back to the base adapter's title
            // for any other position.
            return super.getPageTitle(position);
        }
    }

}
