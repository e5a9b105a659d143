/*
 * Shows a paged list of almanac records filtered by a three-step picker (theme, then week, then
 * day) and lets the user submit a code for verification. ActivityListPresenter is built in
 * onViewAdded with this fragment as its view, and the fragment calls syncDlpm on it to load a
 * first page or the next page and loadDlpmByCode to verify. setGUI must run before onViewAdded,
 * because setPullToRefreshListener uses the swipe layout that setGUI looks up. setSelectionLists
 * must run before any picker step, since it creates the overlay views and adapter those steps use.
 * Loading is blocked while the picker overlay is visible; it starts once all three picks exist.
 */
package app.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activity.ActivityListPresenter;
import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.KeyValue;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import network.NetworkUtils;

import user.UserInfo;

public class DlpmCourseFragment extends BaseRecordFragment implements CourseView {

    private RecyclerView recyclerView;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlmanacAdapter almanacAdapter;
    private ProgressBar bottomLoader;
    /**
     * Never reassigned, so getAlmanacList always hands out this one instance and changes made
     * through it are the ones the adapter shows.
     */
    private final ArrayList<Almanac> almanacList = new ArrayList<>();
    private LinearLayout emptyView;
    private MyTextView verifyButton;
    private ActivityListPresenter presenter;
    /**
     * Set from outside through setLoading; both pull-to-refresh and load-more check it so a second
     * request is not started while one runs.
     */
    private boolean loading = false;
    /**
     * Stays 0 until setTotalPage is called, so load-more does nothing until more than one page is
     * reported.
     */
    private int totalPage = 0;
    private LayoutInflater inflater;
    private String lastQuery = "";
    private ProgressBar themeLoader;
    private ArrayList<KeyValue> themes, topics, chapters;
    /**
     * Week picks run in CHAPTER_MODE and day picks in TOPICS_MODE; the values only need to be
     * distinct.
     */
    private static final int THEME_MODE = 1, CHAPTER_MODE = 3, TOPICS_MODE = 2;
    private LinearLayout selectionLayout;
    private RecyclerView selectionView;
    private MyTextView themeText, weekText, dayText, selectionTitle;
    private ThemeAdapter selectionAdapter;
    /**
     * Each stays null until picked; the getters turn null into an empty string.
     */
    private KeyValue selectedTheme, selectedWeek, selectedDay;
    /**
     * Decides which list a tapped position indexes in onSelectionItemClicked.
     */
    private int selectionMode = THEME_MODE;
    public DlpmCourseFragment() {
    }

    private void clearSelection() {
        selectedTheme = null;
        selectedDay = null;
        selectedWeek = null;
    }

    /**
     * The list is loaded only when this is true, so a partial pick never triggers a request.
     */
    private boolean hasFullSelection() {
        return selectedTheme != null && selectedDay != null && selectedWeek != null;
    }

    /**
     * Input is trimmed, so whitespace-only text counts as empty. On a request the button stays
     * unclickable and shows the verifying text until resetVerifyButton restores it.
     */
    private void verifyCode(EditText editText, View view) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtils.showMessage(rootView, getString(R.string.please_enter_dlpm_code));
        } else {
            if (NetworkUtils.isConnected(mContext)) {
                verifyButton.setClickable(false);
                verifyButton.setText(R.string.verifying);
                presenter.loadDlpmByCode(editText.getText().toString().trim());
                KeyboardUtils.hideKeyboard(mContext);
            } else {
                ToastUtils.showMessage(rootView, getString(R.string.internet));
            }
        }
    }

    private void onPullRefresh() {
        onSwipeRefresh();
    }

    /**
     * The lists are the ones captured by the adapter callback in setSelectionLists, and position
     * indexes the list of the current mode. A step advances to the next one only when that next
     * pick is still unset; from a fresh start, theme leads to week, week leads to day, and the day
     * pick completes the set.
     */
    private void onSelectionItemClicked(ArrayList themes,
                                        ArrayList chapters,
                                        ArrayList topics,
                                        ImageView cancelIcon,
                                        View view,
                                        int position) {
        if (selectionMode == THEME_MODE) {
            selectedTheme = (KeyValue) themes.get(position);
            themeText.setText(selectedTheme.value);
            if (selectedWeek == null) {
                showChapterSelection();
            }
        } else if (selectionMode == CHAPTER_MODE) {
            selectedWeek = (KeyValue) chapters.get(position);
            weekText.setText(selectedWeek.value);
            if (selectedDay == null) {
                showTopicSelection();
            }
        } else {
            selectedDay = (KeyValue) topics.get(position);
            dayText.setText(selectedDay.value);
        }
        // The overlay is hidden before onSwipeRefresh is called, because onSwipeRefresh returns
        // early while the overlay is visible. Re-picking any single step after a full selection
        // therefore closes the overlay and reloads at once.
        if (hasFullSelection()) {
            cancelIcon.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
            onSwipeRefresh();
        }
    }

    // Swallows clicks so they do not reach the views below the selection overlay
    private static void ignoreClick(View view) {
    }

    private void onThemeClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        showThemeSelection();
    }

    private void onWeekClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        showChapterSelection();
    }

    private void onDayClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        showTopicSelection();
    }

    /**
     * Clearing all three picks makes every step auto-advance again, so the user walks theme, week
     * and day in order once more.
     */
    private void onCancelClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        clearSelection();
        showThemeSelection();
    }

    /**
     * Pull-to-refresh stays off while the overlay is open; only a full selection in
     * onSelectionItemClicked turns it back on.
     */
    private void showChapterSelection() {
        getSwipeRefreshLayout().setEnabled(false);
        selectionMode = CHAPTER_MODE;
        selectionTitle.setText(R.string.chapters);
        selectionLayout.setVisibility(View.VISIBLE);
        selectionAdapter.setItems(chapters);
        animateSelectionIn();
    }

    private void showThemeSelection() {
        getSwipeRefreshLayout().setEnabled(false);
        selectionMode = THEME_MODE;
        selectionTitle.setText(R.string.themes);
        selectionLayout.setVisibility(View.VISIBLE);
        selectionAdapter.setItems(themes);
        animateSelectionIn();
    }

    private void showTopicSelection() {
        getSwipeRefreshLayout().setEnabled(false);
        selectionMode = TOPICS_MODE;
        selectionTitle.setText(R.string.topics);
        selectionLayout.setVisibility(View.VISIBLE);
        selectionAdapter.setItems(topics);
        animateSelectionIn();
    }

    /**
     * Moves the list down by its own bottom coordinate, then slides it back to 0 over 500 ms.
     */
    private void animateSelectionIn() {
        selectionView.setTranslationY(selectionView.getBottom());
        selectionView.animate()
                .translationY(0f)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    @Override
    public ProgressBar getThemeLoader() {
        return themeLoader;
    }

    @Override
    public void setSelectionLists(ArrayList<KeyValue> themes, ArrayList<KeyValue> topics, ArrayList<KeyValue> chapters) {
        this.themes = themes;
        this.topics = topics;
        this.chapters = chapters;
        selectionTitle = rootView.findViewById(R.id.tvSelectOption);
        selectionLayout = rootView.findViewById(R.id.mThemeWeeksDays);
        selectionLayout.setVisibility(View.VISIBLE);
        themeText = rootView.findViewById(R.id.tvTheme);
        weekText = rootView.findViewById(R.id.tvWeek);
        dayText = rootView.findViewById(R.id.tvDay);
        LinearLayout llTWD = rootView.findViewById(R.id.llTWD);
        llTWD.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams()).addRule(RelativeLayout.BELOW,
                llTWD.getId());
        ImageView cancelIcon = rootView.findViewById(R.id.ivCancel);
        cancelIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext,
                R.drawable.cross_icon,
                android.R.color.white));
        // The callback captures the cancel icon so it can be shown once all three picks exist.
        selectionAdapter = new ThemeAdapter((view, i) -> onSelectionItemClicked(themes,
                chapters,
                topics,
                cancelIcon,
                view, i));
        selectionView = rootView.findViewById(R.id.mSelectionView);
        selectionView.setLayoutManager(new GridLayoutManager(getHomeScreen(), 2));
        selectionView.setAdapter(selectionAdapter);
        // Opens on the theme step, so the mode is set back to THEME_MODE.
        selectionMode = THEME_MODE;
        selectionAdapter.setItems(themes);
        // Gives the overlay a click listener that does nothing, so taps on it do not pass through
        // to the list beneath.
        selectionLayout.setOnClickListener(DlpmCourseFragment::ignoreClick);
        themeText.setOnClickListener(this::onThemeClicked);
        weekText.setOnClickListener(this::onWeekClicked);
        dayText.setOnClickListener(this::onDayClicked);
        cancelIcon.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public String getSelectedWeek() {
        // Returns the key, not the display value shown in the week label.
        return selectedWeek == null ? "" : selectedWeek.key;
    }

    @Override
    public String getSelectedTheme() {
        return selectedTheme == null ? "" : selectedTheme.key;
    }

    @Override
    public void callActivityDetail(Almanac almanac) {
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("almanac", almanac);
        Intent intent = new Intent(mContext, DetailsScreen.class);
        intent.putExtras(dataBundle);
        startActivityForResult(intent, BaseActivity.ACTION_DETAIL);
        if (almanac.getTermId() == 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    almanac.setTermId(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext,
                                        getHomeScreen().userInfo,
                                        almanac.getSchoolId());
        }
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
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
        return swipeRefreshLayout;
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void resetVerifyButton() {
        verifyButton.setText(R.string.verify);
        verifyButton.setClickable(true);
    }

    @Override
    public void notityChangedAdapter() {
        almanacAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseActivity.ACTION_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    onSwipeRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        int layout;
        if (!UserInfo.getInstance(mContext).hasAccess()) {
            layout = R.layout.empty_layout;
        } else {
            layout = R.layout.fragment_dlpm_course;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Every path that does not start a request turns the spinner off, so a pull while the overlay
     * is open, while loading or while offline does not leave it spinning. syncDlpm gets false here
     * and true from load-more.
     */
    public void onSwipeRefresh() {
        if (selectionLayout != null && selectionLayout.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.syncDlpm(false);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // The presenter receives this fragment as its view; the swipe layout must already be set
        // by setGUI for the listener line below.
        presenter = new ActivityListPresenter(10000, this);
        setPullToRefreshListener();
    }

    @Override
    public String getSelectedDay() {
        return selectedDay == null ? "" : selectedDay.key;
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        almanacAdapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(almanacAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalPage > 1) {
                    if (!DlpmCourseFragment.this.isLoading()) {
                        if (NetworkUtils.isConnected(mContext)) {
                            presenter.syncDlpm(true);
                        } else {
                            ToastUtils.showMessage(rootView, R.string.internet);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        swipeRefreshLayout.setEnabled(false);
        bottomLoader = view.findViewById(R.id.downLoader);
        themeLoader = view.findViewById(R.id.mThemeLoader);
        ((MyTextView)view.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        verifyButton = view.findViewById(R.id.tvVerify);
        EditText editText = view.findViewById(R.id.editCode);
        editText.setText(getHomeScreen().userInfo.getDlpmCode());
        verifyButton.setOnClickListener((v) -> verifyCode(editText, v));
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public void setNoRecordVisibility(int setStatus) {
        emptyView.setVisibility(setStatus);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this::onPullRefresh);
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVerifyCard() {
        ((CardView) rootView.findViewById(R.id.cvCode)).setVisibility(View.GONE);
    }

}
