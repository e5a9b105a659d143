/*
 * Shows a user's exam results as a pager with one page per exam group, a row of bullets marking
 * the current page, and a bar chart of that group's numeric marks with a coloured subject legend
 * below it. On view creation it either redraws a saved result list or asks MarksPresenter to load
 * marks, and it implements MarksView so the result list, progress bar, refresh layout and empty
 * view are reachable through those overridden methods. setAdapter builds the bullets, draws page 0
 * and attaches the pager; each page change then redraws the bullets and chart for the new
 * position. buildChartData fills barColors, which populateSubjectLabels reads by the same index,
 * so the chart data must be built before the legend.
 */
package app.results;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ExamGroup;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.uiscale.FontManager;
import user.UserInfo;
import app.util.ChartStyler;
import app.util.NumberChecker;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import marks.MarksPresenter;
import marks.MarksView;

public class ResultFragment extends BaseRecordFragment implements MarksView {
    /**
     * One colour per charted bar, cleared and refilled by buildChartData on every draw;
     * populateSubjectLabels indexes it with its own counter of kept subjects, so both methods must
     * skip exactly the same marks.
     */
    ArrayList<Integer> barColors = new ArrayList<>();
    /**
     * Exam groups in pager order; pager position n, bullet n and the chart for page n all read
     * results.get(n). The list is saved and restored under the key "result_list".
     */
    private ArrayList<ExamGroup> results = new ArrayList<>();
    private View rootView;
    private ProgressBar loadingBar;
    private ViewPager viewPager;
    private ResultPagerAdapter pagerAdapter;
    private LinearLayout bulletsLayout;
    private LinearLayout subjectsLayout;
    private CombinedChart chart;

    private MyTextView noRecordText;

    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MarksPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout depends on the user's access flag, read each time the view is created.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ?
                R.layout.fragment_result : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // presenter stays null if onViewAdded never ran, so the check covers teardown before
        // setup.
        if (presenter !=null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter !=null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets onViewAdded redraw after recreation without a network call; each
        // ExamGroup must be serializable for this to work.
        outState.putSerializable("result_list", results);
    }

    /**
     * Stores the view and creates the presenter before setGUI, so every later path has one, then
     * chooses between restored data, a network load, or the no-record view when offline.
     */
    @Override
    public void onViewAdded(View v, @Nullable Bundle savedInstanceState) {
        rootView = v;
        presenter = new MarksPresenter(this);
        setGUI(rootView);

        // A saved list replaces the empty default; the unchecked cast relies on it having been
        // written by onSaveInstanceState.
        if (savedInstanceState != null)
            results = (ArrayList<ExamGroup>) savedInstanceState.getSerializable("result_list");

        // Restored data is drawn directly, with pull-to-refresh set up before returning.
        if (results.size() > 0) {
            setAdapter();
            drawChartPage(0);
            setPullToRefreshListener();
            return;
        }
        else {
            // With nothing to show, marks are loaded only when online; offline the empty view and
            // an internet message appear, and the refresh listener set below lets the user retry.
            if (NetworkUtils.isConnected(mContext)) {
                presenter.loadMarks();
            }
            else {
                setNoRecordVisibility(View.VISIBLE);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        }
        setPullToRefreshListener();
    }

    /**
     * Looks up every view this fragment touches; it must run before any bullet or chart method,
     * since those use these fields with no null checks.
     */
    public void setGUI(View v) {
        chart = (CombinedChart)v.findViewById(R.id.chart);
        viewPager = (ViewPager)v.findViewById(R.id.viewpager);
        currentResultText = (MyTextView)v.findViewById(R.id.currentResult);
        loadingBar = (ProgressBar)v.findViewById(R.id.mLoadingBar);
        bulletsLayout = (LinearLayout)v.findViewById(R.id.bulletsLay);
        noRecordText = (MyTextView)v.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.result_not_declared);
        emptyView = (LinearLayout)v.findViewById(R.id.llEmptyView);
        subjectsLayout = (LinearLayout)v.findViewById(R.id.llSubjects);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swiperefersh);

        // Paging keeps the bullets, the title text and the chart in step with the visible page.
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectBullet(position);
                drawChartPage(position);
            }
        });
    }

    /**
     * Rebuilds one bullet ImageView per exam group. Example: three groups give three size_10 dots,
     * the second and third with a size_8 left margin, and bullet 0 selected.
     */
    public void setupBullets() {
        bulletsLayout.removeAllViews();
        // Reads results.get(0), so the list must not be empty; setAdapter only calls this after
        // that check. With a single group no bullets are drawn and its title is shown directly.
        if (results.size() < 2) {
            currentResultText.setText(results.get(0).getTitle());
            return;
        }
        
        int bullet_size = (int) getResources().getDimension(R.dimen.size_10);
        int margin = (int) getResources().getDimension(R.dimen.size_8);
        int i = 0;
        for (ExamGroup result : results) {
            ImageView imageView = new ImageView(mContext);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bullet_size, bullet_size);
            if (i != 0)
                params.leftMargin = margin;
            bulletsLayout.addView(imageView, params);
            i++;
        }

        selectBullet(0);
    }

    /**
     * Tints the bullet at index with the active colour and every other one with the inactive
     * colour, and shows that group's title. It walks results, so bulletsLayout must hold one child
     * per group, as setupBullets builds.
     */
    public void selectBullet(int index) {
        // Both drawables are built once per call and shared by all bullets of that state.
        Drawable inactiveBullet = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
        Drawable activeBullet = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange);
        
        for (int i = 0; i < results.size(); i++) {
            ImageView imageView = (ImageView)bulletsLayout.getChildAt(i);
            if (i == index) {
                imageView.setImageDrawable(activeBullet);
                currentResultText.setText(results.get(i).getTitle());
            }
            else
                imageView.setImageDrawable(inactiveBullet);
        }

    }

    /**
     * Turns the numeric obtained_marks of group index into bars at x = 0, 1, 2 with no gaps for
     * skipped subjects, tracking the highest mark. Example: marks "45", "AB", "80" give bars (0,
     * 45) and (1, 80), max 80, and two colours.
     */
    private BarData buildChartData(int index) {
        ArrayList<BarEntry> chartData = new ArrayList<>();
        ArrayList<HashMap<String, String>> currentMarks = results.get(index).getMarks();
        float max = 0;
        int i = 0;
        barColors.clear();
        for (HashMap<String, String> subjectMarks : currentMarks) {
            String temp = subjectMarks.get("obtained_marks");
            if (NumberChecker.isNumeric(temp)) {
                float mark = Float.parseFloat(temp);
                chartData.add(new BarEntry(i, mark));
                if (mark > max) {
                    max = mark;
                }
                // Colours are random on every draw: red is i plus 0 to 149, green 0 to 254, blue i
                // plus 150, so the same page can show different colours each time it is redrawn.
                Random rand = new Random();
                int redColour = i + rand.nextInt(255- 105);
                int greenColour = rand.nextInt(255);
                barColors.add(Color.rgb(redColour, greenColour, i + 150));
                i++;

            }
        }

        // max stays 0 when no mark in the group parses as a number.
        chart.getAxisLeft().H(max);

        BarDataSet barDataSet = new BarDataSet(chartData, "");
        barDataSet.J0(barColors);
        barDataSet.L0(-1);
        barDataSet.M0(9f);
        ArrayList dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        return new BarData(dataSets);
    }

    /**
     * Builds the legend under the chart: for each kept subject a colour square from barColors and
     * the subject name in white, sized to match the square. Counter i advances only for kept
     * subjects, so subject k here gets the colour of bar k.
     */
    private void populateSubjectLabels(int index) {
        subjectsLayout.removeAllViews();
        ArrayList<HashMap<String, String>> currentMarks = results.get(index).getMarks();

        int bullet_size = (int) getResources().getDimension(R.dimen.size_10);
        int margin = (int) getResources().getDimension(R.dimen.size_10);
        int i = 0;
        for (HashMap<String, String> subjectMarks : currentMarks) {
            String temp = subjectMarks.get("obtained_marks");
            // Blank and non-numeric marks are skipped, as in buildChartData, which keeps i aligned
            // with barColors.
            if (temp.length() < 1 || !NumberChecker.isNumeric(temp)) {
                continue;
            }

            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundColor(barColors.get(i));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bullet_size, bullet_size);
            if (i != 0)
                params.leftMargin = margin;

            MyTextView tvSubject = new MyTextView(getContext());
            tvSubject.setTextColor(Color.WHITE);
            tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, bullet_size);
            // Half the gap pads the text away from its square.
            tvSubject.setPadding(margin/2, 0,0,0);
            tvSubject.setText(subjectMarks.get("subject"));

            subjectsLayout.addView(imageView, params);
            subjectsLayout.addView(tvSubject);

            i++;
        }
    }

    /**
     * Restyles the chart, limits the draw order to bars, fills it with page pos's data and the
     * regular app font, then rebuilds the legend. The legend comes last because it reads the
     * barColors that buildChartData has just refilled; an exception anywhere stops the remaining
     * steps with no message.
     */
    public void drawChartPage(int pos) {
        try {
            ChartStyler.styleCombinedChart(chart);
            chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR});
            // With touch off the chart only displays values.
            chart.setTouchEnabled(false);

            CombinedData barData = new CombinedData();
            BarData mBarChartData = buildChartData(pos);
            barData.B(mBarChartData);
            barData.u(FontManager.getInstance(mContext).regularFont);

            XAxis xAxis = chart.getXAxis();
            xAxis.L(false);
            xAxis.H(barData.m()+mBarChartData.v());
            xAxis.I(-mBarChartData.v());

            chart.setData(barData);
            chart.invalidate();


            populateSubjectLabels(pos);
        }
        catch (Exception ex){}
    }

    /**
     * Does nothing for an empty list; otherwise rebuilds the bullets, draws page 0 and attaches a
     * new pager adapter in place of any earlier one.
     */
    @Override
    public void setAdapter() {
        if (results.size() < 1)
            return;
        if (pagerAdapter != null) {
            pagerAdapter = null;
            System.gc();
        }
        setupBullets();
        drawChartPage(0);
        pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void showProgress() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The refresh listener reads this flag to ignore pulls while a load is running.
     */
    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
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
    public void setNoRecordVisibility(int visible) {
        emptyView.setVisibility(visible);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are what setAdapter and
     * the pager read.
     */
    @Override
    public ArrayList<ExamGroup> getExams() {
        return results;
    }

    private MyTextView currentResultText;

    private boolean loading = false;

    //pull-to-refresh listener
    public void setPullToRefreshListener() {
        // A pull starts a load only when none is running and the device is online; in every other
        // case the spinner is cleared at once, and offline with no data the empty view is shown as
        // well.
        swipeRefreshLayout.setOnRefreshListener((new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    if (NetworkUtils.isConnected(mContext)) {
                        swipeRefreshLayout.setRefreshing(true);
                        presenter.loadMarks();
                    }
                    else {
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showMessage(rootView, R.string.internet);
                        if (results.size() < 1)
                            setNoRecordVisibility(View.VISIBLE);
                    }
                }
                else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }));
    }

    /**
     * Creates one ResultPageFragment per exam group, passing that group's marks under
     * "result_list"; the page count follows results.size().
     */
    private class ResultPagerAdapter extends FragmentStatePagerAdapter {
        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ResultPageFragment();
            Bundle args = new Bundle();
            args.putSerializable("result_list", results.get(position).getMarks());
            fragment.setArguments(args);
            // A retained page keeps its instance across configuration changes.
            fragment.setRetainInstance(true);

            return fragment;
        }

        @Override
        public int getCount() {
            return results.size();
        }
    }
}
