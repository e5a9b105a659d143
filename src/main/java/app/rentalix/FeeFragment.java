/*
 * Shows a student's fee record: a two-page summary pager, a month-wise fee structure list and a
 * list of receipts. A FeeListPresenter fills the row and receipt lists and pushes values in
 * through the FeeView setters. Those setters only store fields, and setAdapter, updateSummary and
 * setBalanceColumnVisible read them later, so the values must be set before the matching render
 * call. Payment starts either from the page's pay button (checked month rows) or from the
 * per-month head dialog (FeeComponentClickListener). Both launch MakePayment with request code
 * 123, and a RESULT_OK reply triggers a refresh.
 */
package app.rentalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.payment.MakePayment;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.adapters.FeeHeadAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.FeeHead;

import fees.FeeListPresenter;
import fees.FeeListPresenterImpl;
import fees.FeeView;

import network.NetworkUtils;

import app.fragments.BaseRecordFragment;
import app.util.ChartStyler;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/*
 *  Fee fragment shows student fee record month wise.
 *  Class Implements FeeView class.
 *  */

public class FeeFragment extends BaseRecordFragment implements FeeView, SwipeRefreshLayout.OnRefreshListener {

    private LayoutInflater layoutInflater;
    private String discountHtml;
    private ViewPager viewPager;

    private ImageView bullet1, bullet2, bullet3;
    private LinearLayout llEmptyView;

    private MyTextView tvNoRecord, btnPayFee;
    private LinearLayout feeStructureContainer, myPaymentContainer;
    private FeeListPresenter feePresenter;
    private ArrayList<HashMap<String, String>> feeStructureList = new ArrayList<>(), myPaymentList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows the user has checked in the fee structure list. HashMap equality is based on content,
     * so two rows with identical keys and values count as one entry. The set is cleared on each
     * online refresh and sent whole to MakePayment for status 1.
     */
    private HashSet<HashMap<String, String>> selectedFeeRows = new HashSet<>();

    /**
     * Read only when a FeePagerAdapter is constructed, so new values appear only after the next
     * setAdapter call.
     */
    private double paidAmount = 0, unpaidAmount = 0;
    private View rootView;
    /**
     * totalFeesStr becomes the pie chart's centre text, and totalFees is the amount shown on pager
     * page 0.
     */
    private String totalFeesStr = "", totalFees = "0";

    /**
     * Set through setLoading. While it is true, a pull-to-refresh only stops the spinner and
     * starts no overlapping load.
     */
    private boolean isRefreshDisabled = false;
    /**
     * Package-visible so FeeComponentClickListener can dismiss it. It is replaced with a new
     * Dialog on every showPayDialog call.
     */
    Dialog payComponentDialog;
    private PageChangeListener bulletPageListener;

    /**
     * Package-visible because FeeComponentClickListener reads them. isHeadWiseFees == 1 adds the
     * session ids to payment intents and turns on the previous-balance rule. schoolPaymentStatus 1
     * means per-row selection, and 2 means the external URL flow.
     */
    int
            isHeadWiseFees,
            sessionId,
            studentSessionId,
            schoolPaymentStatus;
    String schoolPaymentUrl;

    /**
     * Stops at the first selected head. An empty list returns false.
     */
    boolean anySelected(ArrayList<FeeHead> feeHeads) {
        for (FeeHead feeHead : feeHeads) {
            if (feeHead.selected)
                return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept because rows and pager pages are inflated later, outside this
        // method.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_fee, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both payment launches use 123. Any other result code leaves the data as it is.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK)
                onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed here so it does not stay on screen after the views it refers to are
        // gone.
        feePresenter.onDestroy();
        if (payComponentDialog != null && payComponentDialog.isShowing())
            payComponentDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view.findViewById(R.id.mRV);
        // The presenter and the views from setGUI must both exist before loadFees, because its
        // results are rendered into those views.
        feePresenter = new FeeListPresenterImpl(this);

        setGUI(view);
        setPullToRefreshListener();
        if (NetworkUtils.isConnected(mContext))
            feePresenter.loadFees();
        else {
            // When offline there is no load at all: only the empty view and a message are shown.
            setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void setLoading(boolean value) {
        isRefreshDisabled = value;
    }

    @Override
    public void setPrevStudentId(int id) {
        this.sessionId = id;
    }

    @Override
    public void setPrevStudentSessionId(int id) {
        this.studentSessionId = id;
    }

    @Override
    public void setPreviousBalanceFlag(int i) {
        this.isHeadWiseFees = i;
    }

    @Override
    public void onRefresh() {
        // When connected, the selections are cleared and the status-1 pay button is hidden, since
        // re-rendered rows start unchecked. When offline, the empty view appears only if both
        // lists are empty, so data already on screen stays visible.
        if (!isRefreshDisabled) {
            if (NetworkUtils.isConnected(mContext)) {
                selectedFeeRows.clear();
                if (schoolPaymentStatus == 1)
                    btnPayFee.setVisibility(View.GONE);
                feePresenter.loadFees();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
                if (feeStructureList.size() < 1 && myPaymentList.size() < 1)
                    setNoRecordVisibility(View.VISIBLE);
            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setBalanceColumnVisible(int visibleFlag) {
        // Besides toggling the balance header, this rebuilds every receipt row from myPaymentList,
        // hiding each row's balance cell when the flag is 0.
        if (visibleFlag == 0) {
            rootView.findViewById(R.id.balDivider).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvBalance).setVisibility(View.GONE);
        }
        MyTextView tvBal, receiptDate, month;
        SpannableString receiptNo;
        TextView amount;
        Object date;

        // Clearing first keeps repeated calls from duplicating rows.
        myPaymentContainer.removeAllViews();

        for (int i = 0; i < myPaymentList.size(); i++) {
            View row = layoutInflater.inflate(R.layout.m_my_payment_row, null);

            receiptDate = (MyTextView) row.findViewById(R.id.receiptDate);
            month = (MyTextView) row.findViewById(R.id.month);
            amount = (MyTextView) row.findViewById(R.id.amount);
            tvBal = (MyTextView) row.findViewById(R.id.tvBal);

            final HashMap<String, String> map = myPaymentList.get(i);

            month.setText(map.get("month"));
            amount.setText(map.get("amount"));
            // Without a receipt_url the cell is plain text, e.g. date D and number R45 give "D /
            // R45". With a URL, the number part is styled blue, underlined and bold.
            if (TextUtils.isEmpty(map.get("receipt_url")))
                date = map.get("receipt_date") + " / " + map.get("receipt_number");
            else {
                date = new SpannableStringBuilder(map.get("receipt_date"));
                ((SpannableStringBuilder) date).append(" / ");

                receiptNo = new SpannableString(map.get("receipt_number"));
                receiptNo.setSpan(new ForegroundColorSpan(Color.BLUE), 0, receiptNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                receiptNo.setSpan(new UnderlineSpan(), 0, receiptNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                receiptNo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, receiptNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((SpannableStringBuilder) date).append(receiptNo);
            }

            receiptDate.setText((CharSequence) date);

            if (visibleFlag == 0) {
                tvBal.setVisibility(View.GONE);
                row.findViewById(R.id.divBal).setVisibility(View.GONE);
            } else
                tvBal.setText(map.get("balance"));

            // Every row gets the listener, but openReceipt does nothing for rows with an empty
            // receipt_url.
            receiptDate.setOnClickListener(v -> openReceipt(map, v));

            myPaymentContainer.addView(row);
        }
    }

    /**
     * First tries the receipt URL in Chrome. If Chrome does not resolve, any app that handles a
     * VIEW intent is used. If starting either one throws, the URL opens in the in-app UDTWebview
     * with is_receipt set.
     */
    private void openReceipt(HashMap<String, String> map, View v) {
        if (!TextUtils.isEmpty(map.get("receipt_url"))) {
            ViewUtils2.disableTemporarily(v);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("receipt_url")))
                        .setPackage("com.android.chrome");

                boolean isResolved = intent.resolveActivity(mContext.getPackageManager()) != null;

                if (isResolved)
                    startActivity(intent);
                else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("receipt_url")));
                    startActivity(intent);
                }
            } catch (Exception e) {
                startActivity(new Intent(mContext, UDTWebview.class).putExtra("is_receipt", true)
                        .putExtra("service_url", map.get("receipt_url")));
            }
        }
    }

    /**
     * Returns the fragment's own list rather than a copy, so whatever a caller adds to it is what
     * updateSummary renders.
     */
    @Override
    public ArrayList<HashMap<String, String>> getFeeRows() {
        return feeStructureList;
    }

    /**
     * Same as getFeeRows: this is the live list that setBalanceColumnVisible renders.
     */
    @Override
    public ArrayList<HashMap<String, String>> getReceipts() {
        return myPaymentList;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setTotalPaid(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    @Override
    public void setTotalUnpaid(double unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }

    @Override
    public HomeScreen getHomeActivity() {
        return (HomeScreen) getActivity();
    }

    @Override
    public void setStudentDiscount(String html) {
        this.discountHtml = html;
    }

    /**
     * Truncates toward zero: total 1000 and x 333 give 33, and the unpaid 667 gives 66, so the pie
     * slices can sum below 100. A total of 0 with x 0 gives NaN, which casts to 0.
     */
    public int percentOf(double total, double x) {
        return (int) ((x * 100) / total);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    @Override
    public void setAdapter() {
        // Each call builds a new adapter, so the pager picks up the amounts, discount and totals
        // stored at this moment.
        updateBullets(0);
        viewPager.setAdapter(new FeePagerAdapter());
        // Each call replaces the previous bullet listener on the pager.
        if (bulletPageListener != null)
            viewPager.removeOnPageChangeListener(bulletPageListener);
        bulletPageListener = new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBullets(position);
            }
        };
        viewPager.addOnPageChangeListener(bulletPageListener);
    }

    /**
     * Positions 0 to 2 map to the three bullets. All bullets are first reset to the inactive
     * colour, and any other position leaves them all inactive.
     */
    public void updateBullets(int selectedPos) {
        Drawable circle = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
        bullet1.setImageDrawable(circle);
        bullet2.setImageDrawable(circle);
        bullet3.setImageDrawable(circle);

        Drawable circle2 = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange);

        ImageView ivBulletSelected;

        switch (selectedPos) {
            case 0:
                ivBulletSelected = bullet1;
                break;

            case 1:
                ivBulletSelected = bullet2;
                break;

            case 2:
                ivBulletSelected = bullet3;
                break;

            default:
                return;
        }

        ivBulletSelected.setImageDrawable(circle2);
    }

    @Override
    public void updateSummary() {
        // Status 1 shows the select column header. Status 2 shows the pay button at once, but only
        // when the URL is non-empty and contains "http". Other statuses show neither.
        if (schoolPaymentStatus == 1) {
            rootView.findViewById(R.id.dividerSelect).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvSelectTopay).setVisibility(View.VISIBLE);
        } else if (schoolPaymentStatus == 2 && !TextUtils.isEmpty(schoolPaymentUrl) && schoolPaymentUrl.contains("http"))
            btnPayFee.setVisibility(View.VISIBLE);

        // Clearing first makes repeated calls rebuild the list instead of appending to it.
        feeStructureContainer.removeAllViews();

        for (int i = 0; i < feeStructureList.size(); i++) {
            View row = layoutInflater.inflate(R.layout.mfee_structure_row, null);

            MyTextView month = (MyTextView) row.findViewById(R.id.month),
                    amount = (MyTextView) row.findViewById(R.id.amount),
                    fine = (MyTextView) row.findViewById(R.id.fine),
                    tvPaid = (MyTextView) row.findViewById(R.id.tvPaid);

            CheckBox cbSelect = (CheckBox) row.findViewById(R.id.cbSelect);

            row.findViewById(R.id.dividerFine).setVisibility(View.VISIBLE);
            fine.setVisibility(View.VISIBLE);

            final HashMap<String, String> feeRow = feeStructureList.get(i);
            // Each row must carry is_previous_balance, is_head_wise and (for status 1) an integer
            // effective_total. A missing key throws on .equals, and a non-integer throws when
            // parsed. Previous-balance rows get "Previous " before the month.
            month.setText(feeRow.get("is_previous_balance").equals("0") ? feeRow.get("month") : "Previous " + feeRow.get("month"));
            amount.setText(feeRow.get("amount"));
            // The fine column shows the paid value and the fine together, as "paid/fine".
            fine.setText(feeRow.get("paid") + "/" + feeRow.get("fine"));

            if (schoolPaymentStatus == 1) {
                row.findViewById(R.id.selectDivider).setVisibility(View.VISIBLE);
                row.findViewById(R.id.flSelect).setVisibility(View.VISIBLE);

                // A positive effective_total means something is still due, so the checkbox is
                // offered. For example, "0" shows the paid label instead.
                if (Integer.parseInt(feeRow.get("effective_total")) > 0) {
                    cbSelect.setVisibility(View.VISIBLE);
                    tvPaid.setVisibility(View.GONE);
                } else {
                    cbSelect.setVisibility(View.GONE);
                    tvPaid.setVisibility(View.VISIBLE);
                }

                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // While any previous-balance row exists, checking an ordinary month is
                        // undone, so only previous-balance rows can reach selectedFeeRows.
                        if (hasPreviousBalance() && feeRow.get("is_previous_balance").equals("0")) {
                            cbSelect.setChecked(false);
                            ToastUtils.showMessage(rootView, R.string.please_pay_previous_dues);
                            return;
                        }

                        if (isChecked)
                            selectedFeeRows.add(feeRow);
                        else
                            selectedFeeRows.remove(feeRow);

                        // The pay button stays visible exactly while at least one row is selected.
                        btnPayFee.setVisibility(selectedFeeRows.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                });

                // Head-wise months are underlined, and tapping the row opens a dialog listing that
                // month's fee heads.
                if (feeRow.get("is_head_wise").equals("1")) {
                    month.setPaintFlags(month.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            ViewUtils2.disableTemporarily(clickedView);

                            if (NetworkUtils.isConnected(mContext))
                                showPayDialog(feeRow);
                            else
                                ToastUtils.showMessage(getRootView(), R.string.internet);
                        }
                    });
                }
            }

            feeStructureContainer.addView(row);
        }
    }

    /**
     * Always false unless isHeadWiseFees is 1, even if some rows are flagged as previous balance.
     */
    private boolean hasPreviousBalance() {
        if (isHeadWiseFees == 1) {
            for (HashMap<String, String> row : feeStructureList) {
                if (row.get("is_previous_balance").equals("1"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Each call creates a fresh dialog and stores it in payComponentDialog. The head fees for the
     * month are requested, and this dialog's own progress bar goes into the callback so
     * onDuesLoaded can match the result to the dialog. Touches outside do not close it; only the
     * back icon does.
     */
    private void showPayDialog(HashMap<String, String> feeRow) {
        payComponentDialog = new Dialog(mContext, R.style.AppTheme1);
        payComponentDialog.setContentView(R.layout.dialog_head_up);
        payComponentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMonth = (TextView) payComponentDialog.findViewById(R.id.tvMonth);
        ProgressBar progressBar = (ProgressBar) payComponentDialog.findViewById(R.id.mProgressBar);

        ImageView ivBack = (ImageView) payComponentDialog.findViewById(R.id.ivBack);
        ivBack.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_back_new, android.R.color.black));
        ivBack.setOnClickListener(v -> onBackClicked(ivBack, v));

        tvMonth.setText(feeRow.get("month"));

        feePresenter.loadHeadFees(feeRow.get("month"), (isSuccessful, value) ->
                onDuesLoaded(progressBar, feeRow, isSuccessful, value));

        payComponentDialog.setCanceledOnTouchOutside(false);
        payComponentDialog.show();
    }

    /**
     * The icon is made unclickable before dismissing, so quick repeated taps do not act on the
     * dialog again.
     */
    private void onBackClicked(ImageView backListener, View v) {
        backListener.setClickable(false);
        payComponentDialog.dismiss();
    }

    /**
     * Drops the result if the dialog is closed or has been replaced by a newer one, detected by a
     * progress bar mismatch. On success, value is the list of FeeHead and the dialog's pay button
     * is wired to FeeComponentClickListener. On failure, value is the message to show.
     */
    private void onDuesLoaded(ProgressBar mProgressBar, HashMap<String, String> feeRow, boolean isSuccessful, Object value) {
        if (payComponentDialog != null && payComponentDialog.isShowing()
                && payComponentDialog.findViewById(R.id.mProgressBar) == mProgressBar) {
            mProgressBar.setVisibility(View.GONE);

            if (isSuccessful) {
                ArrayList<FeeHead> feeHeads = (ArrayList<FeeHead>) value;

                RecyclerView mComponentView = (RecyclerView) payComponentDialog.findViewById(R.id.mComponentView);
                mComponentView.setLayoutManager(new LinearLayoutManager(mContext));

                FeeHeadAdapter adapter = new FeeHeadAdapter(feeHeads);
                mComponentView.setAdapter(adapter);

                payComponentDialog.findViewById(R.id.btnPayFee).setOnClickListener(new FeeComponentClickListener(FeeFragment.this, feeHeads, feeRow));
            } else
                ToastUtils.showMessage(getRootView(), (String) value);
        }
    }

    @Override
    public void setSessions(String sessions) {
        // The value ends up as the pie chart's centre text on pager page 1.
        totalFeesStr = sessions;
    }

    @Override
    public void setSchoolPaymentStatus(int status) {
        schoolPaymentStatus = status;
    }

    @Override
    public void setSchoolPaymentUrl(String url) {
        schoolPaymentUrl = url;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void setTotalBalance(String totalFees) {
        // Shown after the currency string on pager page 0.
        this.totalFees = totalFees;
    }

    /**
     * Must run before any render call or presenter load, because every view field used later is
     * looked up here.
     */
    public void setGUI(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefersh);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        bullet1 = (ImageView) v.findViewById(R.id.bullet1);
        bullet2 = (ImageView) v.findViewById(R.id.bullet2);
        bullet3 = (ImageView) v.findViewById(R.id.bullet3);
        llEmptyView = (LinearLayout) v.findViewById(R.id.llEmptyView);
        tvNoRecord = (MyTextView) v.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.fees_not_configured);

        feeStructureContainer = (LinearLayout) v.findViewById(R.id.feeStructureContainer);
        myPaymentContainer = (LinearLayout) v.findViewById(R.id.myPaymentContainer);
        btnPayFee = (MyTextView) v.findViewById(R.id.btnPayFee);
        btnPayFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once and re-enabled 300 ms later whatever the outcome,
                // which blocks double launches from rapid taps.
                v.setClickable(false);

                if (NetworkUtils.isConnected(mContext)) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();

                    Intent intent = new Intent(mContext, MakePayment.class);

                    intent.putExtra("school_payment_status", schoolPaymentStatus);

                    // Status 1 sends the whole set of checked month rows; any other status sends
                    // only the payment URL.
                    if (schoolPaymentStatus == 1)
                        intent.putExtra("total_fees_str", selectedFeeRows);
                    else
                        intent.putExtra("school_payment_url", schoolPaymentUrl);

                    if (isHeadWiseFees == 1) {
                        intent.putExtra("student_session_id", studentSessionId);
                        intent.putExtra("session_id", sessionId);
                    }

                    // The payment screen scales up from the button's position, using half the
                    // screen's width and height as the start size.
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(v,
                            (int) v.getX(), (int) v.getY(), (dm.widthPixels / 2), (dm.heightPixels / 2));

                    startActivityForResult(intent, 123, optionsCompat.toBundle());
                } else
                    ToastUtils.showToast(mContext, R.string.internet);

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 300);
            }
        });
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * getCount is 2: page 0 shows the total balance and an optional HTML discount, and page 1
     * shows the paid/unpaid pie. Any other position would draw the stacked bar chart from
     * barEntries.
     */
    private class FeePagerAdapter extends PagerAdapter {
        private ArrayList<PieEntry> pieEntries;
        private ArrayList<BarEntry> barEntries;

        private String[] quarterLabels = new String[]{"APR", "JUL", "OCT", "JAN"};

        FeePagerAdapter() {
            pieEntries = new ArrayList<>();
            barEntries = new ArrayList<>();

            // Worked example: paid 300.0 and unpaid 700.0 give slices 30 and 70, labelled with the
            // paid and unpaid strings followed by "300.0" and "700.0".
            double totalFee = paidAmount + unpaidAmount;

            pieEntries.add(new PieEntry(percentOf(totalFee, paidAmount), getString(R.string.paid) + " " + paidAmount));
            pieEntries.add(new PieEntry(percentOf(totalFee, unpaidAmount), getString(R.string.unpaid) + " " + unpaidAmount));

            // Fixed bars: the two stack values of each bar sum to 100, and x values 0 to 3 index
            // quarterLabels.
            barEntries.add(new BarEntry(0, new float[]{100, 0}));
            barEntries.add(new BarEntry(1, new float[]{100, 0}));
            barEntries.add(new BarEntry(2, new float[]{60, 40}));
            barEntries.add(new BarEntry(3, new float[]{0, 100}));
        }

        /**
         * Index 0 colours the first stack segment and index 1 the second, in bar stack order.
         */
        private int[] getChartColors() {
            int[] colors = new int[2];
            colors[0] = ContextCompat.getColor(mContext, R.color.present);
            colors[1] = ContextCompat.getColor(mContext, R.color.absent);
            return colors;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the correct match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the page is added to the container once it is fully set
            // up.
            View row = layoutInflater.inflate(R.layout.mfee_graphs_row, container, false);

            MyTextView tvTotal, tvDiscount;
            TextView tvTotalAmount;
            LinearLayout llAmount;

            PieChart pieChart;
            BarChart barChart;

            tvTotal = (MyTextView) row.findViewById(R.id.total);
            tvTotalAmount = (MyTextView) row.findViewById(R.id.amount);

            llAmount = (LinearLayout) row.findViewById(R.id.llAmount);

            pieChart = (PieChart) row.findViewById(R.id.pieChart);
            barChart = (BarChart) row.findViewById(R.id.barChart);

            if (position == 0) {
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                llAmount.setVisibility(View.VISIBLE);
                tvTotalAmount.setText(getString(R.string.rs) + " " + totalFees);

                tvDiscount = (MyTextView) row.findViewById(R.id.discount);
                // An empty or null discount hides the line entirely instead of showing blank
                // space.
                if (TextUtils.isEmpty(discountHtml))
                    tvDiscount.setVisibility(View.GONE);
                else {
                    tvDiscount.setVisibility(View.VISIBLE);
                    tvDiscount.setText(HtmlCompat.fromHtml(discountHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } else {
                tvTotal.setVisibility(View.GONE);
                llAmount.setVisibility(View.GONE);

                if (position == 1) {
                    barChart.setVisibility(View.GONE);
                    pieChart.setVisibility(View.VISIBLE);

                    pieChart.setCenterText(totalFeesStr);

                    ChartStyler.stylePieChart(pieChart);
                    ChartStyler.setPieData(pieChart, pieEntries);
                } else {
                    pieChart.setVisibility(View.GONE);
                    barChart.setVisibility(View.VISIBLE);

                    ChartStyler.styleBarChart(barChart);

                    BarDataSet series = new BarDataSet(barEntries, "");
                    series.K0(getChartColors());
                    series.s(false);

                    ArrayList dataSets = new ArrayList<>();
                    dataSets.add(series);

                    BarData chartData = new BarData(dataSets);
                    chartData.t(false);

                    // label each bar with its quarter
                    barChart.getXAxis().Q(new AxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            return quarterLabels[(int) value];
                        }
                    });

                    barChart.setData(chartData);
                    barChart.invalidate();
                }
            }

            container.addView(row);
            return row;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of mfee_graphs_row to be a FrameLayout; otherwise it
            // throws a ClassCastException.
            container.removeView((FrameLayout) object);
        }
    }
}
