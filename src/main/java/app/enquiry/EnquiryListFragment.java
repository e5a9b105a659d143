/*
 * Shows one tab's enquiries in a RecyclerView, fetched page by page through an EnquiryPresenter
 * built in onViewCreated from the "leads_type" argument. Pull-to-refresh, the endless scroll
 * listener and the filter dialog's apply button all call fetchEnquiries with the current filter
 * fields (date range, purpose, name, type key, source key); the close icon clears them and fetches
 * again. Pickers in the filter dialog ask the presenter to load purposes, types and sources on
 * first use, then show the cached list in an options dialog. As EnquiryView it exposes its row
 * list, adapter, progress bar, empty view and swipe layout, and onActivityResult replaces one row
 * with data returned from another screen.
 */
package app.enquiry;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.EnquiryAdapter;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.NetworkUtils;

import org.json.JSONObject;

import app.util.EndlessScrollListener;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import app.fragments.BaseRecordFragment;

/**
 * usersList, declared on the header's second line, holds one string map per shown row; it is
 * handed out by getUsersList, and onActivityResult replaces entries in it by position.
 */
public class EnquiryListFragment extends BaseRecordFragment implements EnquiryView,
        SwipeRefreshLayout.OnRefreshListener {    private final ArrayList<HashMap<String, String>> usersList = new ArrayList<>();
    private final ArrayList<KeyValue> keyValues = new ArrayList<>();
    /**
     * Filter values passed to every fetchEnquiries call; an empty string means unset, and the
     * close icon resets them all to empty.
     */
    private String purposeFilter = "", nameFilter = "", typeFilter = "",purposeTag="",sourceFilter="";
    private RecyclerView recyclerView;
    private EnquiryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private View rootView;
    private EnquiryPresenter loader;
    private MyTextView filterLabel;
    private ImageView closeButton;
    private LayoutInflater inflater;
    /**
     * Substituted for returned fields whose text is "null".
     */
    private final String defaultValue="";

    /**
     * Builds a fresh filter dialog on each call from enquiry_filters; each picker field opens its
     * own chooser, and the apply button hands every field to applyFilters.
     */
    private void showFilterDialog() {
        View filterView = inflater.inflate(R.layout.enquiry_filters, null);
        MyEditText name = (MyEditText) filterView.findViewById(R.id.name);
        MyEditText dateRange=(MyEditText) filterView.findViewById(R.id.dateRange);
        MyEditText purpose = (MyEditText) filterView.findViewById(R.id.enquiryPurpose);
        MyEditText type = (MyEditText) filterView.findViewById(R.id.enquiryType);
        MyEditText sourceType = (MyEditText) filterView.findViewById(R.id.sourceType);
        TextInputLayout tlDate = (TextInputLayout) filterView.findViewById(R.id.dateLay);
        // The date range field is offered only on the tab whose leads_type is "3"; other tabs hide
        // its layout.
        tlDate.setVisibility(getArguments().getString("leads_type").equals("3") ? View.VISIBLE : View.GONE);
        dateRange.setOnClickListener(v->onDateRangeClicked(dateRange,v));
        purpose.setOnClickListener(v->onPurposeClicked(purpose,v));
        type.setOnClickListener(v->onTypeClicked(type,v));
        sourceType.setOnClickListener(v->onSourceClicked(sourceType,v));
        // Cancel just closes the dialog, so the filters already in force stay as they were.
        filterDialog = new AlertDialog.Builder(getHomeScreen()).setTitle(R.string.search_filter).setView(filterView)
                .setPositiveButton(R.string.apply,(dialogInterface, i) -> applyFilters(name, dateRange, purpose, type, sourceType,dialogInterface,i))
                .setNegativeButton(us.zoom.core.R.string.cancel, null).create();
        // Tag reset and button colouring run in the show listener because the dialog's buttons
        // only exist once it is shown.
        filterDialog.setOnShowListener(dialogInterface -> styleFilterButtons(type, sourceType,dialogInterface));
        filterDialog.setCanceledOnTouchOutside(false);
        filterDialog.show();
    }

    /**
     * Kept so styleFilterButtons can reach the buttons and onDestroyView can dismiss a dialog
     * still on screen.
     */
    private AlertDialog filterDialog;

    /**
     * With no types cached, the field stays unclickable until loadPurposeAndTypes calls back, so
     * repeated taps cannot start more loads; with types cached the list is shown at once.
     */
    private void onTypeClicked(MyEditText type, View v) {
        if (loader.enquiryTypes.size() == 0) {
            v.setClickable(false);
            loader.loadPurposeAndTypes((b, o) -> onTypesLoaded(v, type, b, o));
        } else {
            ViewUtils2.disableTemporarily(v);
            loader.showOptionsDialog(loader.enquiryTypes, (x, y) -> setTypeItemText(type, x, y));
        }
    }

    /**
     * Used for source picks made after loading: the label is shown and the key is kept as the tag,
     * which applyFilters later reads.
     */
    private static void setTypeItemWithTag(MyEditText type, String key, String value) {
        type.setText(value);
        type.setTag(key);
    }

    /**
     * Re-enables the field whatever the success flag says and shows whatever sourceTypes holds by
     * then.
     */
    private void onSourcesLoaded(View v, MyEditText type, boolean b, Object o) {
        v.setClickable(true);
        loader.showOptionsDialog(loader.sourceTypes,(x,y)->setTypeItemWithTag(type,x,y));
    }

    private static void setSourceFromList(MyEditText type, String source_id, String source) {
        type.setText(source);
        type.setTag(source_id);
    }

    /**
     * Same load-then-show pattern as onTypeClicked, but over sourceTypes; the same
     * loadPurposeAndTypes call fills it.
     */
    private void onSourceClicked(MyEditText type, View v) {
        if (loader.sourceTypes.size() == 0) {
            v.setClickable(false);
            loader.loadPurposeAndTypes((b, o) -> onSourcesLoaded(v,type,b,o));
        } else {
            ViewUtils2.disableTemporarily(v);
            loader.showOptionsDialog(loader.sourceTypes, (x, y) -> setSourceFromList(type, x, y));
        }
    }

    /**
     * Type and source are read from the views' tags (the picked keys), purpose and date from their
     * text, and name trimmed. The dialog closes on the positive button either way, so an early
     * return simply keeps the old filters.
     */
    private void applyFilters(MyEditText name,MyEditText dateRange, MyEditText purpose, MyEditText type,MyEditText sourceType, DialogInterface dialogInterface, int i) {
        // Counts as empty only when every field is empty; a name of only spaces is treated as
        // empty too.
        if ((name.length() == 0 || name.getText().toString().trim().length() == 0) && dateRange.length()==0&&purpose.length() == 0&&type.length()==0&&sourceType.length()==0) {
            return;
        }

        // Offline, a toast is shown and no filter value changes.
        if (NetworkUtils.isConnected(mContext)) {
            nameFilter = "" + name.getText().toString().trim();
            dateRangeFilter=dateRange.getText().toString();
            purposeFilter = purpose.getText().toString();
            purposeTag=purpose.getText().toString();
            sourceFilter=purpose.getText().toString();
            // styleFilterButtons sets the tag to "" on show, so an unpicked type gives "" here; a
            // pick with key "2" gives "2".
            typeFilter = "" + type.getTag();
            sourceFilter = "" + sourceType.getTag();
            closeButton.setVisibility(View.VISIBLE);
            filterLabel.setText("Filtered Enquiry List");
            // Refetches from the first page with the new values.
            onRefresh();
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }

    /**
     * Runs on each show of the dialog and resets both tags to "" before any pick, so applyFilters
     * can read them as strings.
     */
    private void styleFilterButtons(MyEditText type, MyEditText sourceType, DialogInterface dialogInterface) {
        type.setTag("");
        sourceType.setTag("");
        filterDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getHomeScreen(), R.color.orange));
        filterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getHomeScreen(), R.color.colorPrimaryDark));
    }

    private void onDateRangeClicked(MyEditText dateRangeET,View v){
        ViewUtils2.disableTemporarily(v);
        showDateRangePicker(dateRangeET);
    }

    /**
     * Only the label is kept, since the purpose filter uses the field's text rather than a key.
     */
    private static void setPurposeItemText(MyEditText purpose, String x, String y) {
        purpose.setText(y);
    }

    /**
     * Re-enables the field after the load callback and shows the purposes now cached in the
     * presenter.
     */
    private void onPurposesLoaded(View v, MyEditText purpose, boolean b, Object o) {
        v.setClickable(true);
        loader.showOptionsDialog(loader.purposes,(x,y)->setPurposeItemText(purpose,x,y));
    }

    private static void setPurposeFromList(MyEditText purpose, String x, String y) {
        purpose.setText(y);
    }

    /**
     * Same load-then-show pattern as onTypeClicked, over the presenter's purposes list.
     */
    private void onPurposeClicked(MyEditText purpose, View v) {
        if (loader.purposes.size() == 0) {
            v.setClickable(false);
            loader.loadPurposeAndTypes((b, o) -> onPurposesLoaded(v, purpose, b, o));
        } else {
            ViewUtils2.disableTemporarily(v);
            loader.showOptionsDialog (loader.purposes, (x, y) -> setPurposeFromList(purpose, x, y));
        }
    }

    /**
     * Shows the picked label and stores its key as the tag for applyFilters.
     */
    private static void setTypeFromList(MyEditText type, String x, String y) {
        type.setText(y);
        type.setTag(x);
    }

    /**
     * Re-enables the type field after loading and shows the freshly cached enquiryTypes.
     */
    private void onTypesLoaded(View v, MyEditText type, boolean b, Object o) {
        v.setClickable(true);
        loader.showOptionsDialog(loader.enquiryTypes,(x,y)->setTypeFromList(type,x,y));
    }

    private static void setTypeItemText(MyEditText type, String key, String value) {
        type.setText(value);
        type.setTag(key);
    }

    private void onFilterIconClicked(View v) {
        ViewUtils2.disableTemporarily(v);
        showFilterDialog();
    }

    /**
     * Lets a tap on the filter label act as a tap on the filter icon, so both open the same
     * dialog.
     */
    private static void performClickOn(ImageView ivFilter, View v) {
        ViewUtils2.disableTemporarily(v);
        ivFilter.performClick();
    }
    /**
     * Holds the text of the last applied range, in the form year-month-day--year-month-day; kept
     * until the close icon clears it.
     */
    private String dateRangeFilter="";
    /**
     * Shows a calendar in range mode; on OK the first and last selected days are written into the
     * field, and nothing is applied until the filter dialog's apply button.
     */
    private void showDateRangePicker(MyEditText dateRangeET) {

        View calenderView=inflater.inflate(R.layout.dialog_calendarview,null);
        MaterialCalendarView calendarView=(MaterialCalendarView)calenderView.findViewById(R.id.calendarView);

        Dialog dateRangePickerDialog= new AlertDialog.Builder(mContext).setTitle(R.string.select_date_range)
                .setView(calenderView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("getSelectedDates:"+calendarView.getSelectedDates().size());
                        // With no day selected, OK leaves the field as it was.
                        if(calendarView.getSelectedDates().size()>0){
                            List<CalendarDay> selectedDates=calendarView.getSelectedDates();
                            // The first and last entries of the selected list are taken as the two
                            // ends of the range.
                            CalendarDay fromDate=selectedDates.get(0);
                            CalendarDay toDate=selectedDates.get(selectedDates.size()-1);
                            int fromMonth=fromDate.getMonth();
                            int fromDayOfMonth=fromDate.getDay();
                            // Pads to two digits: a value above 9 is used as is, so 12 gives "12",
                            // and anything else gets a leading zero, so 3 gives "03".
                            String fromMonthValue=fromMonth>9?fromMonth+"":"0"+fromMonth;
                            String fromDayOfMonthValue=fromDayOfMonth>9?fromDayOfMonth+"":"0"+fromDayOfMonth;

                            int toMonth=toDate.getMonth();
                            int toDayOfMonth=toDate.getDay();
                            String toMonthValue=toMonth>9?toMonth+"":"0"+toMonth;
                            String toDayOfMonthValue=toDayOfMonth>9?toDayOfMonth+"":"0"+toDayOfMonth;
                            // Example: year Y, month 3, day 7 to year Y, month 11, day 20 gives
                            // "Y-03-07--Y-11-20".
                            dateRangeET.setText(TextUtils.concat(fromDate.getYear()+"","-",fromMonthValue,"-",fromDayOfMonthValue,
                                    "--", toDate.getYear()+"", "-", toMonthValue, "-", toDayOfMonthValue).toString());
                        }
                    }
                }).setNegativeButton(us.zoom.core.R.string.cancel,null).create();
        // Range mode is set before show so the first selection already follows it.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        dateRangePickerDialog.show();
    }

    @Override
    public EnquiryAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void sendMessage(ImageView imageView, String imagePath, String name) {
        loader.sendNotification(imageView,imagePath,name);
    }

    /**
     * Offline it shows a message and stops. Otherwise it loads enquiry types first if none are
     * cached, keeping the row's type label unclickable until the callback, and then lists the
     * types; a pick goes to loader.changeEnquiry together with the row's key.
     */
    @Override
    public void changeEnquiryType(MyTextView tvType, String key) {
        if (!NetworkUtils.isConnected(getHomeScreen())) {
            ToastUtils.showMessage(getRootView(),R.string.internet);
            return;
        }

        if (loader.enquiryTypes.size() == 0) {
            tvType.setClickable(false);
            loader.loadPurposeAndTypes((b, o) -> onTypeLoadedForView(tvType,key, b, o));
        } else {
            showTypeList(tvType,key);
        }
    }

    @Override
    public void openFollowup(ImageView notification, HashMap<String, String> wrapper) {
        loader.showEnquiryChat(notification,wrapper);
    }

    /**
     * Casts the hosting activity, so it is null while the fragment is not attached.
     */
    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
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
    public ArrayList<HashMap<String, String>> getUsersList() {
        return usersList;
    }

    @Override
    public ArrayList<KeyValue> getFormFields() {
        return keyValues;
    }


    /**
     * Re-enables the row's type label once types have loaded, then lists them.
     */
    private void onTypeLoadedForView(MyTextView tvType, String key, boolean b, Object o) {
        tvType.setClickable(true);
        showTypeList(tvType,key);
    }

    /**
     * Here type is the key the adapter passed to changeEnquiryType, and key and value are the
     * option picked in the dialog.
     */
    private void bindTypeItem(MyTextView tvType, String type, String key, String value) {
        loader.changeEnquiry(tvType, key,value, type);
    }

    /**
     * Each pick in the options dialog is passed to bindTypeItem along with the key of the row
     * being changed.
     */
    private void showTypeList(MyTextView tvType, String type) {
        loader.showOptionsDialog(loader.enquiryTypes,(x,y)->bindTypeItem(tvType,type,x,y));
    }

    /**
     * Expects extras "position" and "feedbackData" (a JSON object) and builds a new map for that
     * row. Fields whose text is "null" become empty, date falls back to the old row, and
     * isTypeChange is carried over from the old row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // Defaults to -1 when absent, which makes usersList.get throw, so no row is
                    // touched.
                    int position = data.getIntExtra("position", -1);
                    HashMap<String, String> hashMap = usersList.get(position);
                    String feedbackData = data.getStringExtra("feedbackData");
                    JSONObject jObject = new JSONObject(feedbackData);

                    HashMap<String,String> mapData=new HashMap<>();
                    mapData.put("id",""+jObject.getInt("id"));
                    mapData.put("name",jObject.getString("name"));
                    mapData.put("child_name",jObject.getString("child_name"));
                    mapData.put("mobile_no",jObject.getString("mobile_no"));
                    // org.json's getString yields the text "null" for a JSON null, so this check
                    // turns such values into defaultValue.
                    mapData.put("address",jObject.getString("address").equalsIgnoreCase("null")?defaultValue:jObject.getString("address"));
                    mapData.put("purpose",jObject.getString("purpose").equalsIgnoreCase("null")?defaultValue:jObject.getString("purpose"));
                    mapData.put("class_section",jObject.getString("class_section").equalsIgnoreCase("null")?defaultValue:jObject.getString("class_section"));
                    mapData.put("enquiry_status",!jObject.getString("enquiry_status").equalsIgnoreCase("null")?jObject.getString("enquiry_status"):defaultValue);
                    // date is optional in the returned object; without it the row keeps its
                    // previous date.
                    mapData.put("date", jObject.has("date") ? jObject.getString("date") : hashMap.get("date"));
                    mapData.put("type",jObject.getString("type"));
                    mapData.put("isTypeChange",hashMap.get("isTypeChange"));
                    mapData.put("schedule_date",jObject.getString("schedule_date"));
                    mapData.put("createdDate",jObject.getString("createdDate"));

                    // Replaces the map in place and redraws only that row, leaving the scroll
                    // position as it is.
                    usersList.set(position, mapData);
                    adapter.notifyItemChanged(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Keeps the inflater because the filter and calendar dialogs inflate their layouts later with
     * it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater=inflater;
        return inflater.inflate(R.layout.fragment_enquiry,container,false);
    }

    @Override
    public void onDestroy() {
        loader.detach();
        super.onDestroy();
    }

    /**
     * Dismisses a filter dialog still showing so it does not outlive the view, then detaches the
     * presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(filterDialog!=null&&filterDialog.isShowing()){
            filterDialog.dismiss();
        }
        loader.detach();
    }

    /**
     * The first argument is false here and true from the scroll listener, so a refresh is told
     * apart from loading the next page.
     */
    @Override
    public void onRefresh() {
        loader.fetchEnquiries(false,dateRangeFilter,purposeFilter,nameFilter,typeFilter,sourceFilter);
    }

    /**
     * The presenter must exist before setAdapter and onRefresh use it, and setGUI must run before
     * setAdapter because that needs recyclerView. This runs after the base class's access check
     * whatever its outcome.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView=rootView;
        loader = new EnquiryPresenter(this,getArguments().getString("leads_type"));
        setGUI(rootView);
        setAdapter();
        onRefresh();
    }

    /**
     * Builds the adapter and attaches an endless scroll listener that asks for the next page with
     * the current filters, or shows the no-internet message when offline.
     */
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EnquiryAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page,int totalItemCount) {
                if (NetworkUtils.isConnected(mContext)) {
                    loader.fetchEnquiries(true,dateRangeFilter,purposeFilter,nameFilter,typeFilter,sourceFilter);
                } else {
                    ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    /**
     * Finds the list's views and wires the refresh, filter icon, filter label and close icon
     * listeners; the close icon starts hidden until a filter is applied.
     */
    public void setGUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.updates);
        swipeRefresh=rootView.findViewById(R.id.swiperefersh);
        progressBar=rootView.findViewById(R.id.downLoader);
        MyTextView tvNoRecord=(MyTextView)rootView.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.enquiry_list_record_not_found);
        emptyView=rootView.findViewById(R.id.llEmptyView);
        swipeRefresh.setOnRefreshListener(this);
        filterLabel=rootView.findViewById(R.id.tvFilter);
        closeButton=rootView.findViewById(R.id.ivClose);
        ImageView ivFilter=rootView.findViewById(R.id.ivFilter);
        ivFilter.setOnClickListener(v->onFilterIconClicked(v));
        filterLabel.setOnClickListener(v->performClickOn(ivFilter,v));
        // Hides itself, clears the label and every filter value, then fetches the unfiltered list.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                filterLabel.setText("");
                purposeFilter="";nameFilter="";typeFilter="";purposeTag="";sourceFilter="";sourceFilter="";dateRangeFilter="";
                onRefresh();
            }
        });
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }
}
