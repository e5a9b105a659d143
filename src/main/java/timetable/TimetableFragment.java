/*
 * Shows a weekly timetable as seven ViewPager tabs, one per weekday, filled from a map that
 * TimetablePresenter writes. When the view is added, role ids 4 and 5 load at once; other roles
 * first fetch class sections, fill the filter label, and then load. Picking another section from
 * the bottom-sheet filter clears the map, replaces a presenter whose load is pending, and
 * refreshes. The loading flag, which the presenter sets through setLoading, keeps pull-to-refresh
 * and filter changes from starting a second load while one runs.
 */
package timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ExamSubjectAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ExamSubject;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;
import schooldata.SchoolCache;
import schooldata.SpecificationCache;
import schooldata.StudentCache;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;

public class TimetableFragment extends BaseRecordFragment implements TimetableView,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves as the timetableMap keys and the tab titles; the order sets the tab order, and the
     * presenter reads the response with these same keys.
     */
    public final static String[] WEEKDAYS = {"Mon", "Tue", "Wed", "Thu",
            "Fri", "Sat", "Sun"};
    /**
     * Written by the presenter with one list per weekday key, and cleared here when the section
     * changes.
     */
    HashMap<String, ArrayList<ExamSubject>> timetableMap = new HashMap<>();
    LayoutInflater inflater;
    private MyTextView filterText;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout emptyView;
    private View rootView;
    private TimetablePresenter presenter;
    private SwipeRefreshLayout swipeRefresh;
    private boolean loading = false;
    /**
     * Position in specifications of the last picked row. It starts at 0, so picking the first row
     * before any other pick counts as no change and triggers no reload.
     */
    private int selectedIndex = 0;
    private ArrayList<Specification> specifications;
    private Specification selectedSpecification;
    private BottomSheetDialog filterDialog;

    private TimetablePagerAdapter pagerAdapter;

    /**
     * Offline, no request is made; the empty view and an internet message are shown instead.
     */
    private void loadTimetableIfOnline() {
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadTimetable();
        } else {
            setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    public void setupTabs() {
        // Called from setGUI before any adapter exists; once refreshPagerAdapter sets one, the tab
        // titles come from its getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void showFilterDialog() {
        // If a sheet is already showing, nothing happens; otherwise a new dialog and list are
        // built on every call.
        if (filterDialog != null) {
            if (filterDialog.isShowing()) {
                return;
            }
        }
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = (ListView) sheetView.findViewById(R.id.mBottomList);
        // Each row shows a Specification's toString, the same text the filter label displays.
        mBottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications));
        MyTextView cancel = (MyTextView) sheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterDialog != null) {
                    if (filterDialog.isShowing()) {
                        filterDialog.dismiss();
                    }
                }
            }
        });
        mBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (filterDialog != null) {
                    if (filterDialog.isShowing()) {
                        filterDialog.dismiss();
                    }
                }
                // Picking the row that is already selected only closes the sheet.
                if (selectedIndex == index) {
                    return;
                } else {
                    selectedIndex = index;
                    selectedSpecification = specifications.get(selectedIndex);
                    filterText.setText(selectedSpecification.toString());
                    // With the map empty, getCount returns 0, so the notify below removes every
                    // page until new data arrives.
                    timetableMap.clear();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // A pending load belongs to the old section, so its presenter is detached and
                    // replaced before loading the new one.
                    if (loading) {
                        presenter.detach();
                        presenter = new TimetablePresenter(TimetableFragment.this);
                        loading = false;
                        hideProgress();
                    }
                }
                // Goes through the loading guard, which is clear here, so the new section is
                // fetched.
                onRefresh();
            }
        });
        filterDialog = new BottomSheetDialog(mContext);
        filterDialog.setContentView(sheetView);
        filterDialog.show();
    }

    @Override
    public HashMap<String, ArrayList<ExamSubject>> getTimetableMap() {
        return timetableMap;
    }

    @Override
    public HomeScreen getHomeActivity() {
        // Cast without a check: the hosting activity must be a HomeScreen.
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getSessionId() {
        // Role 5 uses the cached current student's session, and every other role uses the user's
        // own session. Adding "" turns the value into text.
        String sessionId;
        if (getHomeActivity().userInfo.getRoleId() == 5) {
            sessionId = StudentCache.getInstance(getHomeActivity().userInfo).getCurrentStudent().getSessionId() + "";
        } else {
            sessionId = getHomeActivity().userInfo.getSessionId() + "";
        }

        return sessionId;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }


    private class TimetablePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view returned by instantiateItem is itself the key object, so it can be
            // removed directly.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            // Pages are shown only once every weekday has an entry in the map
            return timetableMap.size() < WEEKDAYS.length ? 0 : WEEKDAYS.length;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes each notifyDataSetChanged rebuild every page, so the pages
            // always reflect the current map.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return WEEKDAYS[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Uses the inflater saved in onCreateView.
            View v = inflater.inflate(R.layout.mtimetable_page_row, container, false);
            MyTextView weekday = ((MyTextView) v.findViewById(R.id.currentTimetable));
            MyTextView emptyView = ((MyTextView) v.findViewById(R.id.noRecord));
            weekday.setText(WEEKDAYS[position]);
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.timeTableList);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
            // getCount is nonzero only when the map holds seven entries, and the presenter puts a
            // list under every weekday, so this lookup finds a list.
            ArrayList<ExamSubject> dataSet = timetableMap.get(WEEKDAYS[position]);
            if (dataSet.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // Role 4 is passed to the adapter as showAllSlots set to true, and every other
                // role as false.
                boolean showAllSlots = getHomeActivity().userInfo.getRoleId() == 4;
                recyclerView.setAdapter(new ExamSubjectAdapter2(dataSet, showAllSlots));
            }
            container.addView(v);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept so the pager adapter can inflate pages later.
        this.inflater = inflater;
        UserInfo user = UserInfo.getInstance(mContext);
        // Users without access get the empty layout instead of the timetable layout.
        return inflater.inflate(!user.hasAccess() ? R.layout.empty_layout : R.layout.fragment_examination, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Detached so that a pending timetable callback returns without touching this
            // fragment.
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A load starts only when none is running and the device is online; in every other case
        // the spinner that the gesture started is stopped.
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                // The spinner is turned on first, so the presenter skips the progress bar and
                // later stops this spinner instead.
                swipeRefresh.setRefreshing(true);
                presenter.loadTimetable();
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View rootView, @Nullable Bundle savedInstanceState) {
        this.rootView = rootView;
        // The presenter is created before setGUI and before any load, since both load paths call
        // it.
        presenter = new TimetablePresenter(this);
        setGUI(rootView);
        if (getHomeActivity().userInfo.getRoleId() == 4 || getHomeActivity().userInfo.getRoleId() == 5) {
            loadTimetableIfOnline();
        } else {
            String classId;

            // For user type 100 the base URL is the cached current school's. Otherwise it is the
            // user's.
            if (getHomeActivity().userInfo.getRoleId() == 100) {
                classId = SchoolCache.getInstance(getHomeActivity().userInfo).getCurrentSchool().url;
            } else {
                classId = getHomeActivity().userInfo.getServerUrl();
            }

            ApiRequest.getClassSections(mContext, classId, 1000, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object result) {
                    if (success) {
                        // The cache is reset, so it is rebuilt from this response rather than
                        // reused from an earlier one.
                        SpecificationCache.reset();

                        SpecificationCache cache = SpecificationCache.getInstanceWithMode((String) result, true);
                        specifications = cache.getSpecifications();
                        // The initial section comes from the cache, while selectedIndex stays 0.
                        selectedSpecification = cache.getCurrentSpecification();
                        filterText.setVisibility(View.VISIBLE);
                        filterText.setText(selectedSpecification.toString());
                        // Loads only once a section is known, since getSectionId returns an empty
                        // string while selectedSpecification is null.
                        loadTimetableIfOnline();

                    } else {
                        ToastUtils.showMessage(getRootView(), R.string.class_list_not_found);
                    }
                }
            });
        }

        // Registered after the first load has been started, so a pull before then does not reach
        // onRefresh.
        setPullToRefreshListener();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public String getSectionId() {
        // Role 5 uses the cached student's class section id. Other roles use the chosen
        // specification's term year, or an empty string before the sections have loaded.
        String sectionId;
        if (getHomeActivity().userInfo.getRoleId() == 5) {
            sectionId = StudentCache.getInstance(getHomeActivity().userInfo).getCurrentStudent().getClassSectionId() + "";
        } else {
            if (selectedSpecification == null) {
                return "";
            }
            sectionId = selectedSpecification.getTermYear() + "";
        }
        return sectionId;
    }

    public void setGUI(View rootView) {
        // The findViewById lookups below expect the timetable layout; the empty layout used for
        // users without access does not supply these views here.
        filterText = rootView.findViewById(R.id.tvFilter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        MyTextView emptyText = (MyTextView) rootView.findViewById(R.id.tvNoRecord);
        emptyText.setText(R.string.timetable_not_created);
        emptyView = (LinearLayout) rootView.findViewById(R.id.llEmptyView);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefersh);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        // Tabs are bound here, before any adapter exists; refreshPagerAdapter sets the adapter
        // later.
        setupTabs();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void refreshPagerAdapter() {
        // The first call creates and attaches the adapter, and later calls only notify it, which
        // rebuilds every page through POSITION_NONE.
        if (pagerAdapter == null) {
            pagerAdapter = new TimetablePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }


}
