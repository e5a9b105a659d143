/*
 * Shows fee records for one class section and month, with pull-to-refresh, bottom-sheet pickers
 * for both choices and per-record remark, payment and call actions. The fragment implements
 * UserFeeView: its getters expose the selected specification, month name, record list and month
 * list, and its callbacks update the adapter, the empty view and the swipe layout. FeeDataLoader
 * is built with this fragment in onViewCreated, asked to load on each online refresh and detached
 * in onDestroyView. Picking a different section or month clears the records, updates the labels
 * and refreshes. onViewCreated wires the views before its first refresh because onRefresh uses
 * swipeRefreshLayout.
 */
package app.rentalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.FeeStructureAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;

import schooldata.SpecificationCache;

import app.dialogs.AddRemarkDialog;
import app.dialogs.FeeRemarkListDialog;

import fees.FeeDataLoader;
import fees.UserFeeView;

import java.util.ArrayList;
import java.util.HashMap;

import network.NetworkUtils;
import app.util.ToastUtils;

import app.fragments.BaseRecordFragment;

public class TeacherFeeFragment extends BaseRecordFragment implements UserFeeView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts as the first cached specification. It stays null when the cache is empty, and
     * getSpecification then returns a new Specification.
     */
    Specification selectedSpecification;

    private View rootView;
    private LayoutInflater layoutInflater;
    private FeeDataLoader presenter;
    private FeeStructureAdapter2 feeAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    MyTextView filterView;
    MyTextView classSectionView;

    /**
     * Returned as-is by getUserFees and cleared here whenever the section or month changes.
     */
    private ArrayList<HashMap<String, String>> feeRecords = new ArrayList<>();
    /**
     * Returned by getMonths and shown in the month sheet. selectedMonthIndex indexes into it.
     */
    private ArrayList<String> monthNames = new ArrayList<>();
    /**
     * -1 means no month is chosen, and getMonth then returns "". It is reset to -1 when the
     * section changes.
     */
    private int selectedMonthIndex = -1;
    /**
     * Starts at 0, matching the first specification picked in onViewCreated, so tapping the first
     * row again does not reload.
     */
    private int selectedSessionIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_teacher_fee, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        presenter = new FeeDataLoader(this);
        // The first entry is the default section whenever the cache holds any.
        if (SpecificationCache.getInstance(getHomeActivity().userInfo.getClassSectionsJson()).getSpecifications().size() > 0)
            selectedSpecification = (Specification) SpecificationCache.getInstance(getHomeActivity().userInfo.getClassSectionsJson()).getSpecifications().get(0);

        setGUI(view);
        setPullToRefreshListener();

        // Offline at start, the fragment shows the empty view and a message instead of loading.
        if (NetworkUtils.isConnected(mContext))
            onRefresh();
        else {
            setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public Specification getSpecification() {
        if (selectedSpecification == null)
            return new Specification();
        return selectedSpecification;
    }

    @Override
    public ArrayList<HashMap<String, String>> getUserFees() {
        return feeRecords;
    }

    @Override
    public void notifyAdapter() {
        feeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFeeDetail(HashMap<String, String> hashMap) {

        // Removes any earlier AddRemarkDialog under the same tag, so only one is shown. The new
        // dialog's listener passes the entered remark to presenter.addRemarks.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AddRemarkDialog.class.getName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        AddRemarkDialog amountDialog = new AddRemarkDialog();
        amountDialog.setListener(new AddRemarkDialog.OnRemarkSubmitListener() {
            @Override
            public void onRemarkAdded(String mobileNo, String studentSessionID, String msg) {
                presenter.addRemarks(mobileNo, studentSessionID, msg);
            }
        });
        Bundle bundle = new Bundle();

        String key = "m_mobile_no";

        // If the "m_mobile_no" value has five or fewer characters, for example "0" or "", the
        // "f_mobile_no" value is sent instead. Both values are read with get, so the record must
        // contain "m_mobile_no".
        if (hashMap.get(key).length() <= 5)
            key = "f_mobile_no";

        bundle.putString("mobile_no", hashMap.get(key));
        bundle.putString("student_session_id", hashMap.get("student_session_id"));
        bundle.putString("student_name", hashMap.get("student_name"));
        amountDialog.setArguments(bundle);
        amountDialog.show(fragmentManager, AddRemarkDialog.class.getName());
    }

    @Override
    public void showPaymentDetail(HashMap<String, String> hashMap) {
        // Same single-instance handling as showFeeDetail. The dialog gets only the session id and
        // the student name.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FeeRemarkListDialog.class.getName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        FeeRemarkListDialog payment_listDialog = new FeeRemarkListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("student_session_id", hashMap.get("student_session_id"));
        bundle.putString("student_name", hashMap.get("student_name"));
        payment_listDialog.setArguments(bundle);
        payment_listDialog.show(fragmentManager, FeeRemarkListDialog.class.getName());
    }

    @Override
    public HomeScreen getHomeActivity() {
        // Casts because the fragment is hosted in HomeScreen, whose userInfo and permission checks
        // are used here.
        return (HomeScreen) getActivity();
    }

    @Override
    public String getMonth() {
        // Returns "" until a month is chosen, or while the month list is empty.
        if(monthNames.size() > 0 && selectedMonthIndex > -1)
            return monthNames.get(selectedMonthIndex);

        return "";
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
    public ArrayList<String> getMonths() {
        return monthNames;
    }

    @Override
    public void onDestroyView() {
        // The loader is detached first so it stops calling back into this view, and any open sheet
        // is dismissed before the view goes away.
        presenter.detach();
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Loads only when online. Offline, it stops the spinner, shows a message, and shows the
        // empty view only when no records are held.
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadUsersFees();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
            if (feeRecords.size() < 1) {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    public void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        feeAdapter = new FeeStructureAdapter2(this);
        recyclerView.setAdapter(feeAdapter);
    }

    /**
     * Finds all views. The section label shows the current specification's toString, which is also
     * the row text in the section sheet.
     */
    public void setGUI(View view) {

        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        MyTextView noRecords = view.findViewById(R.id.tvNoRecord);
        noRecords.setText(R.string.fee_record_not_found);
        recyclerView = view.findViewById(R.id.updates);
        filterView = view.findViewById(R.id.tvFilter);
        classSectionView = view.findViewById(R.id.tvClassSection);

        classSectionView.setText(getSpecification().toString());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tapped view is disabled for 150 ms so a double tap does not open two sheets.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 150);

                // Taps during a refresh are ignored, so the selection cannot change while a load
                // runs.
                if (swipeRefreshLayout.isRefreshing())
                    return;

                if (v.getId() == R.id.tvClassSection)
                    showClassSectionSheet();
                else
                    showMonthSheet();
            }
        };

        classSectionView.setOnClickListener(clickListener);
        filterView.setOnClickListener(clickListener);

        setAdapter();
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setNoRecordVisibility(int no_post_visibility) {
        emptyView.setVisibility(no_post_visibility);
    }

    /**
     * Both sheets share bottomSheetDialog, so only one sheet opens at a time and onDestroyView can
     * dismiss whichever is showing.
     */
    private void showClassSectionSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;

        View view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = view.findViewById(R.id.mBottomList);

        // The list rows show each cached Specification through its toString. The row index is used
        // to pick the new selection.
        ArrayList specifications = SpecificationCache.getInstance(getHomeActivity().userInfo.getClassSectionsJson()).getSpecifications();
        listView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications));

        MyTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The sheet closes before the online check, so an offline tap closes it without
                // changing the selection.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }

                // Only a different row acts. It clears the records, forgets the month (index -1,
                // blank filter label), stores the new section and reloads.
                if (selectedSessionIndex != i) {
                    feeRecords.clear();
                    notifyAdapter();
                    selectedMonthIndex = -1;
                    selectedSessionIndex = i;
                    selectedSpecification = (Specification) specifications.get(i);
                    classSectionView.setText(selectedSpecification.toString());
                    filterView.setText("");
                    onRefresh();
                }
            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    private void showMonthSheet() {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;

        View view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = view.findViewById(R.id.mBottomList);
        // Rows come straight from monthNames, so row i is monthNames.get(i).
        listView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, monthNames));

        MyTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }

                // A new month keeps the current section. It clears the records, shows the month
                // name in the filter label and reloads.
                if (i != selectedMonthIndex) {
                    feeRecords.clear();
                    notifyAdapter();
                    selectedMonthIndex = i;
                    filterView.setText(monthNames.get(i).toString());
                    onRefresh();
                }
            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    @Override
    public void showRemarks(final View view, final String mobileNo) {

        view.setAlpha((float) 0.5);
        view.setClickable(false);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha((float) 1.0);
                view.setClickable(true);
            }
        }, 200);

        BaseActivity.PermissionListener permissionListener =
                new BaseActivity.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted) {
                            dialPhone(mobileNo);
                        }
                    }
                };

        if (getHomeActivity().checkCallPermissions(permissionListener)) {
            dialPhone(mobileNo);
        }
    }

    private void dialPhone(String mobileNo) {
        // ACTION_CALL places the call directly instead of opening the dialer. resolveActivity
        // checks first that some app can handle it, and shows a message when none can.
        Intent dial_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNo));
        if (dial_intent.resolveActivity(getHomeActivity().getPackageManager()) != null) {
            startActivity(dial_intent);
        } else {
            ToastUtils.showMessage(getRootView(), "In your phone, Calling feature is not available.");
        }
    }

}
