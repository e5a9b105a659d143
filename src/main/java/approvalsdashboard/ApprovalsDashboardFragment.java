/*
 * Hosts three tabs in a ViewPager. Pages 0 and 1 are RequestListFragment instances told by a
 * "type" argument whether to list event or expense requests. Page 2 is PendingActivityFragment.
 * The tab titles come from getPageTitle with the same position mapping.
 */
package approvalsdashboard;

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
import approval.PendingActivityFragment;

/**
 * Approvals dashboard (menu 32): one tab of pending event requests, one of pending expense
 * requests and one of homework waiting for approval, each approved or rejected with a reason.
 */
public class ApprovalsDashboardFragment extends BaseRecordFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approvals_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.mViewPager);
        // The adapter is set after the TabLayout is linked. The tabs are still built, because
        // setupWithViewPager follows later adapter changes.
        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This count must agree with getItem and getPageTitle, which treat every position past
            // 1 as the homework page.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // The homework page takes no arguments.
            if (position == 2) return new PendingActivityFragment();
            Bundle bundle = new Bundle();
            // Page 0 lists event requests, page 1 expense requests.
            bundle.putInt("type", position == 0 ? RequestListFragment.EVENTS : RequestListFragment.EXPENSES);
            // Because the type is passed as arguments rather than a field, a page recreated by
            // FragmentStatePagerAdapter keeps it.
            Fragment fragment = new RequestListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem: 0 events, 1 expenses, anything else
            // homework.
            return getString(position == 0 ? R.string.event_requests
                    : position == 1 ? R.string.expense_requests : R.string.homework_requests);
        }
    }
}
