/*
 * Lists almanac records in a pull-to-refresh, endlessly scrolling list and lets the user narrow
 * them by class section, paper, date, or a theme, week and day chosen from a grid. Through the
 * VirtualClassView callbacks the presenter and base fragment hand in views, options, papers, page
 * counts and loading state. The fragment asks the presenter to load whenever a filter changes,
 * through onSwipeRefresh. Filter state is kept in fields, and the getters expose them as codes,
 * with an empty string for no choice. setGUI finds most views, and setOptions finds the option
 * views, so handlers that use those views depend on both having run.
 */
package app.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.KeyValue;
import com.zennolix.models.Paper;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.activity.ActivityListContract;
import app.activity.ActivityListPresenter;
import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.ImageUtils;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import network.NetworkUtils;

import user.UserInfo;

import schooldata.SpecificationCache;

public class VirtualClassFragment extends BaseRecordFragment implements VirtualClassView {

    private View rootView;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView, selectionView;
    /**
     * The list object is cleared in place, never replaced, so anyone holding the reference from
     * getAlmanacList keeps seeing the current records.
     */
    private final ArrayList<Almanac> almanacList = new ArrayList<>();
    private AlmanacAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by the presenter through setLoading. While true, both pull-to-refresh and endless scroll
     * refuse to start another load.
     */
    private boolean loading = false;
    /**
     * Reported through setTotalPage. Endless scroll asks for more only when this is above 1.
     */
    private int totalPage = 0;
    private ProgressBar bottomLoader, themeLoader;
    private MyTextView filterText;
    private ImageView filterIcon, subjectIcon;
    /**
     * Filled in setGUI from a cache, the user's data or a network reply, and shown by
     * showSpecificationSheet.
     */
    private ArrayList<Specification> sections = new ArrayList<>();
    private ImageView closeIcon, dateIcon;
    /**
     * Empty means no date filter. Otherwise it holds the yyyy-MM-dd 00:00:00 string built in
     * showDatePicker.
     */
    private String filterDate = "";
    private Specification selectedSpecification = null;
    private ThemeAdapter themeAdapter;
    private LinearLayout optionsLayout;
    private MyTextView selectOptionText, themeText, weekText, dayText;
    private ArrayList<KeyValue> themes, weeks, days;
    private KeyValue selectedTheme, selectedWeek, selectedDay;
    /**
     * One field serves both the section sheet and the paper sheet. Each show method returns early
     * while it is showing, so only one sheet is open at a time.
     */
    private BottomSheetDialog bottomSheet;
    private LayoutInflater inflater;
    // 1 = themes, 2 = weeks, 3 = days
    private int selectionMode = 1;
    private DatePickerDialog datePickerDialog;
    private ArrayList<Paper> papers;
    private Paper selectedPaper = null;
    /**
     * Created in onViewAdded. It is null before that, which the destroy callbacks check.
     */
    private ActivityListContract presenter;

    private void clearSelections() {
        selectedTheme = null;
        selectedWeek = null;
        selectedDay = null;
    }

    /**
     * The option grid closes and a reload starts only when this is true (see onItemSelected).
     */
    private boolean allSelected() {
        return (selectedTheme != null && selectedWeek != null && selectedDay != null);
    }

    private void onDateClick(View view) {
        ViewUtils2.disableTemporarily(view);
        showDatePicker();
    }

    private void onSpecificationClick(View view) {
        ViewUtils2.disableTemporarily(view);
        showSpecificationSheet();
    }

    private static void enableClick(View view) {
        view.setClickable(true);
    }

    /**
     * The close icon and the filter text are both made unclickable. Only the icon is made
     * clickable again, 150 ms later through enableClick.
     */
    private void onCloseClick(View view) {
        filterText.setClickable(false);
        view.setClickable(false);
        view.postDelayed(() -> enableClick(view), 150);

        filterText.setText("");
        filterDate = "";
        selectedPaper = null;
        // Old records are cleared and redrawn before the reload, so results for the removed filter
        // don't stay on screen.
        clearData();
        adapter.notifyDataSetChanged();
        closeIcon.setVisibility(View.GONE);
        // The section, paper and date are all reset before onSwipeRefresh, so the reload runs with
        // none of them. The theme, week and day are left as they are.
        selectedSpecification = null;
        onSwipeRefresh();
    }

    /**
     * Steps the user through theme, then week, then day. A theme pick moves to weeks only if no
     * week is set, and a week pick moves to days only if no day is set. On the first pass the
     * steps run theme to weeks to days. Later, changing only the theme leaves the week and day in
     * place, so allSelected is already true and the grid closes and reloads at once.
     */
    private void onItemSelected(ArrayList themes, ArrayList weeks, ArrayList days, ImageView cancelIcon, View itemView, int position) {
        if (selectionMode == 1) {
            selectedTheme = (KeyValue) themes.get(position);
            themeText.setText(selectedTheme.value);
            if (selectedWeek == null)
                selectWeeks();
        } else if (selectionMode == 2) {
            selectedWeek = (KeyValue) weeks.get(position);
            weekText.setText(selectedWeek.value);
            if (selectedDay == null)
                selectDays();
        } else {
            selectedDay = (KeyValue) days.get(position);
            dayText.setText(selectedDay.value);
        }
        // Once all three are set, cancelIcon is shown; it reopens the grid through onClearClick.
        if (allSelected()) {
            cancelIcon.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.GONE);
            onSwipeRefresh();
        }
    }

    /**
     * @param view bypass click
     */
    private static void ignoreClick(View view) {
        //IgnoreClick
    }

    private void onThemeClick(View view) {
        ViewUtils2.disableTemporarily(view);
        selectThemes();
    }

    private void onWeekClick(View view) {
        ViewUtils2.disableTemporarily(view);
        selectWeeks();
    }

    private void onDayClick(View view) {
        ViewUtils2.disableTemporarily(view);
        selectDays();
    }

    /**
     * All three choices are cleared first, so each pick after the restart at themes advances to
     * the next list.
     */
    private void onClearClick(View view) {
        ViewUtils2.disableTemporarily(view);
        clearSelections();
        selectThemes();
    }

    private void showSpecificationSheet() {
        if (bottomSheet != null && bottomSheet.isShowing())
            return;
        // Inflated without a parent because the dialog supplies one through setContentView.
        @SuppressLint("InflateParams") View bottomView = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) bottomView.findViewById(R.id.mBottomList);
        // ArrayAdapter renders each Specification through toString, the same text updateFilterText
        // shows.
        ArrayAdapter<Specification> adapter = new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, sections);
        listView.setAdapter(adapter);

        MyTextView cancel = (MyTextView) bottomView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                // The connection is checked after dismissing, so an offline tap closes the sheet
                // and leaves the selection unchanged.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }
                Specification specification = sections.get(position);
                // Reference comparison: picking the current section again does nothing and avoids
                // a redundant reload.
                if (selectedSpecification != specification) {
                    selectedSpecification = specification;
                    updateFilterText();
                }
            }
        });

        // A new dialog replaces the field each time; the guard at the top keeps a second sheet
        // from opening over a showing one.
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomView);
        bottomSheet.show();
    }

    private void selectDays() {
        // Each select method sets selectionMode before swapping the grid's items, so
        // onItemSelected indexes the same list that is on screen.
        selectionMode = 3;
        selectOptionText.setText(R.string.days);
        optionsLayout.setVisibility(View.VISIBLE);
        themeAdapter.setItems(days);
        animateSelection();
    }

    @Override
    public ProgressBar getThemeLoader() {
        return themeLoader;
    }

    /**
     * Finds the option views here rather than in setGUI, so themeText, the other option texts and
     * themeAdapter stay null until this runs. It also reads optionsLayout, which only
     * showOptionsLayout assigns, so that call must come first.
     */
    @Override
    public void setOptions(ArrayList<KeyValue> themes, ArrayList<KeyValue> weeks, ArrayList<KeyValue> days) {
        this.themes = themes;
        this.weeks = weeks;
        this.days = days;
        selectOptionText = (MyTextView) rootView.findViewById(R.id.tvSelectOption);
        themeText = (MyTextView) rootView.findViewById(R.id.tvTheme);
        weekText = (MyTextView) rootView.findViewById(R.id.tvWeek);
        dayText = (MyTextView) rootView.findViewById(R.id.tvDay);
        LinearLayout weekDayLayout = (LinearLayout) rootView.findViewById(R.id.llTWD);
        weekDayLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefresh.getLayoutParams();

        // Puts the refresh layout below the theme/week/day bar shown just above.
        params.addRule(RelativeLayout.BELOW, weekDayLayout.getId());

        ImageView cancelIcon = (ImageView) rootView.findViewById(R.id.ivCancel);
        cancelIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));

        // For role id 5 the section filter is hidden. The date icon is hidden for every role once
        // options exist.
        if (getHomeScreen().userInfo.getRoleId() == 5) {
            filterText.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
        }
        dateIcon.setVisibility(View.GONE);

        // The listener captures the three lists passed in, not the fields, and onItemSelected
        // picks among them by selectionMode.
        themeAdapter = new ThemeAdapter((itemView, position) -> onItemSelected(themes, weeks, days, cancelIcon, itemView, position));
        selectionView = (RecyclerView) rootView.findViewById(R.id.mSelectionView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHomeScreen(), 2);
        selectionView.setLayoutManager(gridLayoutManager);
        selectionView.setAdapter(themeAdapter);
        // Starts in themes mode, matching the items set on the next line.
        selectionMode = 1;
        themeAdapter.setItems(themes);
        optionsLayout.setOnClickListener(VirtualClassFragment::ignoreClick);
        themeText.setOnClickListener(VirtualClassFragment.this::onThemeClick);
        weekText.setOnClickListener(VirtualClassFragment.this::onWeekClick);
        dayText.setOnClickListener(VirtualClassFragment.this::onDayClick);
        cancelIcon.setOnClickListener(VirtualClassFragment.this::onClearClick);
    }

    @Override
    public String getSelectedThemeCode() {
        // As in the other selection getters, an empty string stands for no choice, for example
        // before setOptions or after onClearClick.
        return selectedTheme == null ? "" : selectedTheme.key;
    }

    @Override
    public String getPaperId() {
        // Concatenating with an empty string turns the id into text; with no paper the result is
        // empty.
        return selectedPaper != null ? selectedPaper.getId() + "" : "";
    }

    @Override
    public String getSelectedDayCode() {
        return selectedDay == null ? "" : selectedDay.key;
    }

    @Override
    public String getSelectedWeekCode() {
        return selectedWeek == null ? "" : selectedWeek.key;
    }

    public void showDatePicker() {
        // Any picker still showing is dismissed before a new one replaces the field.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. Month and day are zero-padded to
                // two digits, so month 2 and day 5 give "03" and "05".
                int month1 = month + 1;
                String monthStr = (month1 > 9) ? month1 + "" : "0" + month1;
                String dayStr = "";
                if (dayOfMonth > 9)
                    dayStr = dayOfMonth + "";
                else
                    dayStr = "0" + dayOfMonth;
                filterDate = year + "-" + monthStr + "-" + dayStr + " 00:00:00";
                // Records are cleared before updateFilterText starts the reload.
                clearData();
                adapter.notifyDataSetChanged();
                updateFilterText();
            }
        }, year, cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        datePickerDialog.show();

        // The same calendar is reused to set the earliest date to 1 January of the year before the
        // current one. If the current year is Y, the minimum is Y-1, month 1, day 1.
        cal.set(year - 1, Calendar.JANUARY, 1);
        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        // For role id 5 the latest pickable date is one day after today.
        if (getHomeScreen().userInfo.getRoleId() == 5) {
            Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
            cal1.setTimeInMillis(System.currentTimeMillis());
            cal1.add(Calendar.DATE, 1);
            datePickerDialog.getDatePicker().setMaxDate(cal1.getTimeInMillis());
        }
    }

    private void selectThemes() {
        selectionMode = 1;
        selectOptionText.setText(R.string.themes);
        optionsLayout.setVisibility(View.VISIBLE);
        themeAdapter.setItems(themes);
        animateSelection();
    }

    private void selectWeeks() {
        selectionMode = 2;
        selectOptionText.setText(R.string.weeks);
        optionsLayout.setVisibility(View.VISIBLE);
        themeAdapter.setItems(weeks);
        animateSelection();
    }

    /**
     * Builds one line per active filter, in the order section, paper, date, and drops the time
     * part of the date. A section plus a date gives the section text, a line break, then the bare
     * date. It always shows the close icon and reloads.
     */
    private void updateFilterText() {
        closeIcon.setVisibility(View.VISIBLE);
        StringBuilder filter = new StringBuilder();
        if (selectedSpecification != null) {
            filter.append(selectedSpecification.toString());
        }
        if (selectedPaper != null) {
            if (filter.length() > 0)
                filter.append("\n");
            filter.append(selectedPaper.toString());
        }
        if (!TextUtils.isEmpty(filterDate)) {
            if (filter.length() > 0)
                filter.append("\n");
            filter.append(filterDate.replace(" 00:00:00", ""));
        }
        filterText.setText(filter.toString());
        onSwipeRefresh();
    }

    @Override
    public void setPapers(ArrayList<Paper> papers) {
        // Stores the list that showPaperSheet displays, and reveals the icon that opens it.
        this.papers = papers;
        subjectIcon.setVisibility(View.VISIBLE);
        subjectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils2.disableTemporarily(v);
                showPaperSheet();
            }
        });
    }

    @Override
    public void showOptionsLayout() {
        // This is the only place optionsLayout is assigned. Until it runs, onSwipeRefresh skips
        // its grid-visible check.
        optionsLayout = (LinearLayout) rootView.findViewById(R.id.mThemeWeeksDays);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    private void showPaperSheet() {
        if (bottomSheet != null && bottomSheet.isShowing())
            return;
        @SuppressLint("InflateParams") View bottomView = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) bottomView.findViewById(R.id.mBottomList);
        // ArrayAdapter renders each Paper through toString, as updateFilterText does.
        ArrayAdapter<Paper> adapter = new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, papers);
        listView.setAdapter(adapter);

        MyTextView cancel = (MyTextView) bottomView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                // As with sections, an offline tap closes the sheet without changing the paper.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }
                Paper paper = papers.get(position);
                // Reference comparison, so picking the same paper again doesn't reload.
                if (selectedPaper != paper) {
                    selectedPaper = paper;
                    updateFilterText();
                }
            }
        });

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomView);
        bottomSheet.show();
    }

    private void animateSelection() {
        // Starts the grid shifted down by its bottom coordinate, then slides it up to its laid-out
        // position over 500 ms.
        selectionView.setTranslationY(selectionView.getBottom());
        selectionView.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public void callActivityDetail(Almanac almanac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle), BaseActivity.ACTION_DETAIL);
        // For a term id of 0, the id becomes 1 after 200 ms and the list is redrawn, and
        // updateReadStatus is sent with the school id. Items with any other term id are only
        // opened.
        if (almanac.getTermId() == 0) {
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    almanac.setTermId(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, almanac.getSchoolId());
        }
    }

    public void clearData() {
        almanacList.clear();
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    /**
     * @return existing loading state
     */
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen reloads the list.
        if (requestCode == BaseActivity.ACTION_DETAIL && resultCode == Activity.RESULT_OK)
            onSwipeRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Users without access get the empty layout, which doesn't have the list's views.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_virtual_class, container, false);
    }

    @Override
    public void onDestroy() {
        // The null check covers teardown before onViewAdded created the presenter.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Single entry point for reloads. It refuses while the option grid is visible or a load is
     * running, and when offline it shows a message instead. Every refusal turns the spinner off,
     * so a pull gesture never leaves it spinning.
     */
    public void onSwipeRefresh() {
        if (optionsLayout != null && optionsLayout.getVisibility() == View.VISIBLE) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefresh.setRefreshing(true);
                // Passes false here, whereas endless scroll passes true, along with the current
                // date and section filters.
                presenter.loadActivitiesV2(false, filterDate, selectedSpecification);
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View rooView, @Nullable Bundle savedInstance) {
        // Creates the presenter and, when the is_vc_subject_selection flag is true, asks it to
        // filter papers.
        this.rootView = rooView;
        presenter = new ActivityListPresenter(15, this);
        if (this.getResources().getBoolean(R.bool.is_vc_subject_selection)) {
            presenter.filterPapers();
        }
        // Uses swipeRefresh, which only setGUI assigns, so setGUI must have run first.
        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A new page is requested only when more than one page was reported and no load is
                // running. When offline it shows a message.
                if (totalPage > 1 && !isLoading()) {
                    if (NetworkUtils.isConnected(mContext)) {
                        presenter.loadActivitiesV2(true, filterDate, selectedSpecification);
                    } else {
                        ToastUtils.showMessage(rootView, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View rooView) {
        recyclerView = rooView.findViewById(R.id.updates);
        swipeRefresh = rooView.findViewById(R.id.swiperefersh);
        bottomLoader = rooView.findViewById(R.id.downLoader);
        themeLoader = rooView.findViewById(R.id.mThemeLoader);
        MyTextView msg = rooView.findViewById(R.id.tvNoRecord);
        msg.setText(R.string.record_not_found);
        emptyLayout = rooView.findViewById(R.id.llEmptyView);

        filterText = (MyTextView) rooView.findViewById(R.id.tvFilter);
        filterIcon = (ImageView) rooView.findViewById(R.id.ivFilter);
        filterText.setText("");
        closeIcon = (ImageView) rooView.findViewById(R.id.ivClose);
        dateIcon = (ImageView) rooView.findViewById(R.id.ivDate);
        subjectIcon = (ImageView) rooView.findViewById(R.id.ivSubject);
        filterText.setVisibility(View.VISIBLE);
        closeIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));
        // Role id 5 gets no section filter. Role id 4 reads sections from the user's class-section
        // JSON. Other roles use the cache and fall back to a network request when it is empty.
        if (getHomeScreen().userInfo.getRoleId() != 5) {
            filterIcon.setVisibility(View.VISIBLE);
            if (getHomeScreen().userInfo.getRoleId() != 4) {
                SpecificationCache specificationCache = SpecificationCache.getInstanceWithMode("[]", true);
                // sections is only appended to, never cleared, so each setGUI call adds to the
                // entries already there.
                sections.addAll(specificationCache.getSpecifications());
                if (sections.size() < 1) {
                    // Runs asynchronously. On success the cache is reset, rebuilt from the
                    // response string, and its sections are appended, so a sheet opened before the
                    // reply arrives shows no sections.
                    ApiRequest.getClassSections(mContext, getHomeScreen().userInfo.getServerUrl(), 1000, new ApiRequest.ApiRequestListener() {
                        @Override
                        public void result(boolean success, Object entity) {
                            if (success) {
                                SpecificationCache.reset();
                                SpecificationCache specificationCache = SpecificationCache.getInstanceWithMode((String) entity, true);
                                sections.addAll(specificationCache.getSpecifications());
                            }
                        }
                    });
                }
            } else {
                SpecificationCache specificationCache = SpecificationCache.getInstance(getHomeScreen().userInfo.getClassSectionsJson());
                sections.addAll(specificationCache.getSpecifications());
            }
        }
        dateIcon.setOnClickListener(VirtualClassFragment.this::onDateClick);
        filterIcon.setOnClickListener(VirtualClassFragment.this::onSpecificationClick);
        closeIcon.setOnClickListener(VirtualClassFragment.this::onCloseClick);
        closeIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));
    }

    @Override
    public void setLoading(boolean loading) {
        // The presenter sets this around its loads. onSwipeRefresh and onLoadMore read it to avoid
        // overlapping requests.
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        // Read only by onLoadMore to decide whether more pages may exist.
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        // Shown while a further page loads; hideBottomLoader reverses it.
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
