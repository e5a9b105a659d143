/*
 * Shows the exam schedule as tabs, with one ViewPager page per ExamGroup and each page listing
 * that group's subjects in a RecyclerView. The presenter is created in onViewAdded and works
 * through the ExamScheduleView callbacks. It reads the session and section ids and the shared
 * exams list from getItems, reports progress through setLoading and the visibility setters, and
 * calls refreshList so the pager rebuilds from that same list. Views are bound in setGUI before
 * any load starts, because onRefresh and loadExamsIfEmpty use them. For roles other than 5, a
 * specification chosen in the bottom sheet becomes the section id, and choosing a new one clears
 * the list and reloads.
 */
package app.bravotix;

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

import exam.presenter.ExamSchedulePresenter;
import exam.presenter.ExamScheduleView;
import exam.presenter.SchedulePresenter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ExamSubjectAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ExamGroup;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import app.util.LineDividerDecoration;
import app.util.ToastUtils;

import app.fragments.BaseRecordFragment;

import schooldata.SchoolCache;
import schooldata.SpecificationCache;
import schooldata.StudentCache;

import network.NetworkUtils;

import user.UserInfo;

public class ExaminationFragment extends BaseRecordFragment implements ExamScheduleView, SwipeRefreshLayout.OnRefreshListener {
    private TabLayout tabLayout;
    private MyTextView noRecordText, filterText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private View rootView;
    private ExamPagerAdapter pagerAdapter;
    /**
     * Shared with the presenter through getItems and read by ExamPagerAdapter, so changes here
     * show only after refreshList or notifyDataSetChanged.
     */
    private ArrayList<ExamGroup> exams = new ArrayList<>();
    /**
     * Set through setLoading and checked in onRefresh, so a pull during a running load starts no
     * second request.
     */
    private boolean loading = false;
    private LayoutInflater layoutInflater;
    private BottomSheetDialog bottomSheet;
    /**
     * Position in specifications of the chosen row; onItemClick compares against it so that
     * tapping the chosen row only closes the sheet.
     */
    private int selectedIndex = 0;
    private Specification selectedSpecification;
    private ArrayList<Specification> specifications;
    private SchedulePresenter presenter;

    @Override
    public void refreshList() {
        // refreshList can be called before setGUI has created the adapter.
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<ExamGroup> getItems() {
        return exams;
    }

    public void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
    }

    public void showFilterSheet() {
        // Repeated taps on the filter text while the sheet is open would otherwise stack a second
        // dialog.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = view.findViewById(R.id.mBottomList);
        // Each row shows its Specification's toString, the same text written into filterText.
        mBottomList.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, specifications));
        MyTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing())
                    bottomSheet.dismiss();
            }
        });
        mBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (bottomSheet != null && bottomSheet.isShowing())
                    bottomSheet.dismiss();
                // Example: with index 0 chosen, tapping row 2 sets selectedIndex to 2, updates the
                // filter text, clears the pages and reloads; tapping row 2 again only dismisses
                // the sheet.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    selectedSpecification = specifications.get(selectedIndex);
                    filterText.setText(selectedSpecification.toString());
                    // Clear the list and notify before reloading, so pages from the previous
                    // specification disappear at once. If a load is already running, onRefresh
                    // returns early and the presenter loads this section when that load ends.
                    exams.clear();
                    if(pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                    onRefresh();
                }
            }
        });
        // A new dialog is built on each call and stored in the field, so the guards above and the
        // click handlers act on the dialog now on screen.
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getSessionId() {
        // Role 5 uses the current student's session id, other roles the user's session id
        if (getHomeScreen().userInfo.getRoleId() == 5) {
            // Appending "" turns the id into the String the interface returns.
            return StudentCache.getInstance(getHomeScreen().userInfo).getCurrentStudent().getSessionId() + "";
        }
        return getHomeScreen().userInfo.getSessionId() + "";
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        this.layoutInflater = layoutInflater;
        // Without access the empty layout is inflated instead of the exam screen.
        return layoutInflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_examination, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A pull during a running load only stops the spinner that the gesture itself started.
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadSchedule();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
                // Pages already shown stay when offline; the empty view appears only if there is
                // nothing to show.
                if (exams.size() < 1)
                    setNoRecordVisibility(View.VISIBLE);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // Created before setGUI and before any load, since both load paths call
        // presenter.loadSchedule.
        presenter = new ExamSchedulePresenter(this);
        setGUI(view);
        // Role 4 reads the cached specifications, role 5 loads directly, other roles fetch the class sections first
        if (getHomeScreen().userInfo.getRoleId() == 4) {
            filterText.setVisibility(View.VISIBLE);
            // Role 4 builds its specification list from the class-sections JSON kept in the user
            // info, so no network request is needed before loading.
            SpecificationCache specificationCache = SpecificationCache.getInstance(getHomeScreen().userInfo.getClassSectionsJson());
            specifications = specificationCache.getSpecifications();
            selectedSpecification = specificationCache.getCurrentSpecification();
            filterText.setText(selectedSpecification.toString());
            loadExamsIfEmpty();
        } else if (getHomeScreen().userInfo.getRoleId() == 4 || getHomeScreen().userInfo.getRoleId() == 5) {
            loadExamsIfEmpty();
        } else {
            String classId;
            // Role 100 passes the current school's base URL.
            if (getHomeScreen().userInfo.getRoleId() == 100) {
                classId = SchoolCache.getInstance(getHomeScreen().userInfo).getCurrentSchool().url;
            } else
                classId = getHomeScreen().userInfo.getServerUrl();

            // The section list is fetched asynchronously; the exam load starts from the callback
            // once a specification has been picked.
            ApiRequest.getClassSections(mContext, classId, 1000, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean status, Object response) {
                    if (status) {
                        // The cache is reset before being built from this response, so the
                        // specifications and the current choice come from the fetched data.
                        SpecificationCache.reset();
                        SpecificationCache specificationCache = SpecificationCache.getInstanceWithMode((String) response, true);
                        specifications = specificationCache.getSpecifications();
                        selectedSpecification = specificationCache.getCurrentSpecification();
                        filterText.setVisibility(View.VISIBLE);
                        filterText.setText(selectedSpecification.toString());
                        loadExamsIfEmpty();
                    } else {
                        // On failure no exam load starts; specifications remain unset, as does
                        // selectedSpecification, so getSectionId returns "".
                        ToastUtils.showMessage(getRootView(), R.string.class_list_not_found);
                    }
                }
            });
        }
        // Registered right away, even while the section request above may still be pending.
        setPullToRefreshListener();
    }

    private void loadExamsIfEmpty() {
        // Loads only when the list is empty, so a view recreated with groups already held does not
        // fetch again; unlike onRefresh it does not start the spinner.
        if (exams.size() < 1) {
            if (NetworkUtils.isConnected(mContext)) {
                presenter.loadSchedule();
            } else {
                setNoRecordVisibility(View.VISIBLE);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public String getSectionId() {
        // Role 5 uses the current student's class section id; other roles use the term year of the
        // selected specification.
        if (getHomeScreen().userInfo.getRoleId() == 5) {
            return StudentCache.getInstance(getHomeScreen().userInfo).getCurrentStudent().getClassSectionId() + "";
        } else {
            if (selectedSpecification == null)
                return "";
            return selectedSpecification.getTermYear() + "";
        }
    }

    public void setGUI(View view) {
        filterText = view.findViewById(R.id.tvFilter);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
        progressBar = view.findViewById(R.id.progress);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.examination_not_scheduled);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        // The tabs are linked to the pager before its adapter is set; TabLayout follows adapter
        // changes, so titles come from getPageTitle as pages change.
        setupTabs();
        pagerAdapter = new ExamPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterSheet();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private class ExamPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per exam group, so an empty list shows no pages and no tabs.
            return (exams.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return exams.get(position).getTitle();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so a
            // cleared or replaced list leaves no stale pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses the inflater kept from onCreateView.
            View root = layoutInflater.inflate(R.layout.mexam_page_row, container, false);
            MyTextView currentExam = root.findViewById(R.id.currentExam);
            currentExam.setText(exams.get(position).getTitle());
            RecyclerView examList = root.findViewById(R.id.examTableList);
            examList.setLayoutManager(new LinearLayoutManager(mContext));
            examList.setItemAnimator(new DefaultItemAnimator());
            examList.addItemDecoration(new LineDividerDecoration(mContext));
            // Each page gets its own adapter over the subjects of the group at this position.
            ExamSubjectAdapter adapter = new ExamSubjectAdapter(exams.get(position).getSubjects());
            examList.setAdapter(adapter);
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object subject) {
            container.removeView((LinearLayout) subject);
        }
    }
}
