/*
 * Hosts a second level of tabs, students and staff, inside the month-wise page. setGUI colours the
 * tab strip with a white background and a primary-colour selection, links it to the ViewPager and
 * installs StudentStaffPagerAdapter. Both of that adapter's pages are SchoolAttendanceFragment
 * instances that differ only in the attendance type they request.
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

import app.fragments.BaseRecordFragment;
import app.util.ViewUtils2;

public class StudentStaffTabFragment extends BaseRecordFragment {

    private void setGUI(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(Color.WHITE);

        /* Selected Color */
        int clrSelected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(clrSelected);

        /* Text Color */
        int clrNormal = ContextCompat.getColor(getContext(), R.color.indicate_bullet_inactive_clr);
        tabLayout.setTabTextColors(clrNormal, clrSelected);

        ViewUtils2.setViewElevation(tabLayout, getHomeActivity().getResources().getDimensionPixelSize(R.dimen.size_3));

        ViewPager mViewPager = view.findViewById(R.id.mViewPager);
        tabLayout.setupWithViewPager(mViewPager);
        // The child fragment manager keeps these pages scoped to this fragment, which itself sits
        // inside the outer pager.
        mViewPager.setAdapter(new StudentStaffPagerAdapter(getChildFragmentManager()));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the same tab-and-pager layout as the outer tab fragment, so both find tabLayout
        // and mViewPager by the same ids.
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGUI(view);
    }

    private class StudentStaffPagerAdapter extends FragmentStatePagerAdapter {

        public StudentStaffPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 requests type 6 and every other position requests type 4; the number is
            // forwarded unchanged as attendanceType to the attendance request.
            return SchoolAttendanceFragment.newInstance(position == 0 ? 6 : 4);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "STUDENTS";
                case 1:
                    return "STAFF";
                default:
                    break;
            }
            // Only reached for positions beyond the two pages, where the base adapter supplies the
            // title.
            return super.getPageTitle(position);
        }
    }
}
