/*
 * Shows two income tabs in a ViewPager, each tab an IncomeListFragment built fresh by an inner
 * FragmentStatePagerAdapter. Position 0 becomes the month-wise list (type 1) and position 1 the
 * date-wise list (type 2), and TabLayout takes its titles from the adapter.
 */
package income;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennolix.ho.R;

import app.fragments.BaseRecordFragment;

public class ApprovalsFragment extends BaseRecordFragment {

    private TabPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGUI(view);
    }

    private void setGUI(View view) {
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager makes the pages belong to this fragment, so they are saved
        // and destroyed along with it.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new IncomeListFragment();
            // Maps tab position to the list type: 0 becomes 1 (month-wise), and any other position
            // becomes 2 (date-wise).
            bundle.putInt("type", position == 0 ? 1 : 2);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged
            // rebuilds pages instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0?"MONTH-WISE":"DATE-WISE";
        }
    }
}
