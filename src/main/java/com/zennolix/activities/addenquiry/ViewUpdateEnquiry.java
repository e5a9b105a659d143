/*
 * Loads one enquiry's details from the server and splits them into main fields and "other_details"
 * fields, each shown in its own list. It then lets the user edit those fields and submit them
 * back. Both lists are filled once in the load callback before setAdapter builds the adapters.
 * Later edits change the same EnquiryField objects in place, so validation and submission read the
 * latest values. Dropdown options are fetched per field key on first use, cached, and picked from
 * a bottom sheet; date fields use a picker that ignores past dates. A successful update returns
 * the list position and the server's message to the caller.
 */
package com.zennolix.activities.addenquiry;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.EnquiryUpdateAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.models.EnquiryField;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.newsedit.EditItemsCallback;

import network.NetworkUtils;

import app.util.ToastUtils;

/**
 * Passed as itself to both adapters; as EditItemsCallback it hands out the two field lists and
 * opens the date or dropdown editor for a given field.
 */
public class ViewUpdateEnquiry extends BaseActivity implements EditItemsCallback {
    /**
     * Both are assigned in setAdapter, so they stay null until the details have loaded and parsed.
     */
    EnquiryUpdateAdapter2 fieldsAdapter, otherFieldsAdapter;
    private ProgressBar progressBar;
    private MyTextView updateText;
    private BottomSheetDialog bottomSheet;
    /**
     * fields holds the top-level Details entries, otherFields the entries nested under
     * other_details; being final, every callback keeps working on the same two lists.
     */
    private final ArrayList<EnquiryField> fields = new ArrayList<>(),
                                    otherFields = new ArrayList<>();
    /**
     * Maps a field key to its dropdown options. It is filled only after a successful fetch, so a
     * failed fetch is retried on the next tap, and fields with the same key in either list share
     * one entry.
     */
    HashMap<String, ArrayList<KeyValue>> keyValueCache = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_update_enquiry);
        setGUI();
    }

    /**
     * Sets up the toolbar and starts the details request; the update listener is attached at once,
     * but the button is only made visible when the server reports isUpdate as 1.
     */
    private void setGUI(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));
        toolbar.setTitle(R.string.view_update);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);

        ProgressBar loadingContent = findViewById(R.id.mLoadingContent);
        MyTextView otherLabel = findViewById(R.id.tvOther);
        updateText = findViewById(R.id.tvUpdate);

        // The enquiry_id extra from the launching intent is read again in submitUpdate, so both
        // requests target the same enquiry.
        ApiRequest.enquiryFullDetails(mContext, getIntent().getStringExtra("enquiry_id"), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean status, Object object) {
                // The loading spinner is hidden on success and on failure alike.
                loadingContent.setVisibility(View.GONE);

                if(status){
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        // isUpdate has to be read here, because jsonObject is reassigned to each
                        // entry inside the loop below.
                        if(jsonObject.getInt("isUpdate")==1){
                            updateText.setVisibility(View.VISIBLE);
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("Details");

                        for(int i=0; i<jsonArray.length(); i++){
                            // From here on jsonObject points at the current entry, and the
                            // top-level response is no longer reachable through it.
                            jsonObject = jsonArray.getJSONObject(i);
                            String key = jsonObject.getString("key"),
                                    label = jsonObject.getString("label");

                            // The other_details entry holds a nested array: its label becomes the
                            // second card's heading and its items go to otherFields instead of
                            // fields.
                            if(key.equalsIgnoreCase("other_details")){
                                otherLabel.setText(label);

                                JSONArray otherDetails;
                                // DataDetails is preferred; otherwise value must itself be an
                                // array, or the JSONException aborts the whole load.
                                if(jsonObject.has("DataDetails")){
                                    otherDetails = jsonObject.getJSONArray("DataDetails");
                                }else{
                                    otherDetails = jsonObject.getJSONArray("value");
                                }

                                for(int j=0; j<otherDetails.length(); j++){
                                    jsonObject = otherDetails.getJSONObject(j);
                                    String val = jsonObject.getString("value");
                                    // getString yields the text "null" for a JSON null; matching
                                    // case-insensitively turns it into an empty string, which
                                    // keeps textValue non-null for the length checks in
                                    // validation.
                                    if(val.equalsIgnoreCase("null")){
                                        val = "";
                                    }
                                    String textVal = jsonObject.getString("text_value");
                                    if(textVal.equalsIgnoreCase("null")){
                                        textVal = "";
                                    }

                                    otherFields.add(new EnquiryField(jsonObject.getString("key"), jsonObject.getInt("is_edit"),
                                            jsonObject.getInt("is_drop_down"), jsonObject.getInt("is_calender"), jsonObject.getInt("is_required"),
                                            jsonObject.getString("label"),
                                            val,
                                            textVal));
                                }
                            }else{
                                String val = jsonObject.getString("value");
                                if(val.equalsIgnoreCase("null")){
                                    val = "";
                                }
                                String textVal = jsonObject.getString("text_value");
                                if(textVal.equalsIgnoreCase("null")){
                                    textVal = "";
                                }

                                fields.add(new EnquiryField(key, jsonObject.getInt("is_edit"),
                                        jsonObject.getInt("is_drop_down"), jsonObject.getInt("is_calender"), jsonObject.getInt("is_required"),
                                        label,
                                        val,
                                        textVal));
                            }
                        }
                        // Reached only when every entry parsed; a JSONException part way leaves
                        // the lists partly filled and no adapters set.
                        setAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(mContext, "Unable to load enquiry details");
                    }
                }else{
                    ToastUtils.showToast(mContext, (String) object);
                }
            }
        });

        updateText.setOnClickListener(view -> onUpdateClicked(view));
    }

    /**
     * Short-circuit evaluation means otherFields are checked only if all main fields pass, and
     * only the first failing field gets a toast.
     */
    private void onUpdateClicked(View view) {
        if(validateFields() && validateOtherFields()){
            submitUpdate(view);
        }
    }

    private void setAdapter(){
        findViewById(R.id.cvFields).setVisibility(View.VISIBLE);

        RecyclerView recyclerView = findViewById(R.id.mFiledsView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The two adapters differ only in the number passed alongside this activity as their
        // callback.
        recyclerView.setAdapter(fieldsAdapter = new EnquiryUpdateAdapter2(this, 1));

        RecyclerView otherFieldsView = findViewById(R.id.mOtherFiledsView);
        otherFieldsView.setLayoutManager(new LinearLayoutManager(this));
        otherFieldsView.setAdapter(otherFieldsAdapter = new EnquiryUpdateAdapter2(this, 2));

        // The other-fields card is revealed only when other_details contributed at least one
        // entry.
        if(otherFields.size() > 0){
            findViewById(R.id.cvOtherFileds).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks textValue, the displayed text, while submitUpdate sends value. A required field fails
     * when blank after trimming. Keys containing "mobile" or "phone" (any case, so "alt_phone_no"
     * counts) need at least 10 characters and a Patterns.PHONE match, so "98765" fails on length.
     * Keys containing "email" must match Patterns.EMAIL_ADDRESS. It returns false at the first
     * failure.
     */
    private boolean validateFields(){
        for(EnquiryField ef: fields){
            if(ef.isRequired==1
                    && (ef.textValue.length() < 1 || ef.textValue.trim().length() < 1)){
                ToastUtils.showToast(mContext, ef.label +" is required");
                return false;
            }

            if(ef.key.toLowerCase().contains("mobile") || ef.key.toLowerCase().contains("phone")){
                if(ef.textValue.trim().length() > 0 && (ef.textValue.length() < 10
                        || !Patterns.PHONE.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }else if(ef.isRequired==1 && (ef.textValue.length() < 10
                        || !Patterns.PHONE.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }
            }

            if(ef.key.toLowerCase().contains("email")){
                if(ef.textValue.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(ef.textValue).matches()){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }else if(ef.isRequired==1 && (ef.textValue.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Applies the same rules as validateFields, but to otherFields.
     */
    private boolean validateOtherFields(){
        for(EnquiryField ef: otherFields){
            if(ef.isRequired==1
                    && (ef.textValue.length() < 1 || ef.textValue.trim().length() < 1)){
                ToastUtils.showToast(mContext, ef.label +" is required");
                return false;
            }

            if(ef.key.toLowerCase().contains("mobile") || ef.key.toLowerCase().contains("phone")){
                if(ef.textValue.trim().length() > 0 && (ef.textValue.length() < 10
                        || !Patterns.PHONE.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }else if(ef.isRequired==1 && (ef.textValue.length() < 10
                        || !Patterns.PHONE.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }
            }

            if(ef.key.toLowerCase().contains("email")){
                if(ef.textValue.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(ef.textValue).matches()){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }else if(ef.isRequired==1 && (ef.textValue.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(ef.textValue).matches())){
                    ToastUtils.showToast(mContext, "Please enter valid "+ ef.label);
                    return false;
                }
            }
        }

        return true;
    }

    private void submitUpdate(View view){
        // The connectivity check runs before anything is disabled, so going offline leaves the
        // screen usable.
        if(!NetworkUtils.isConnected(mContext)){
            ToastUtils.showToast(mContext, R.string.internet);
            return;
        }

        // Controls stay disabled and the button dimmed until onUpdateResponse restores them, which
        // blocks a second submission while one is in flight.
        disableEvents();
        view.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", "" + userInfo.getUserId());
        builder.add("role_id", "" + userInfo.getRoleId());
        builder.add("enquiry_id", getIntent().getStringExtra("enquiry_id"));

        // Sends value rather than textValue, so a dropdown field submits its option key. For
        // example, key "email" becomes the form name "Details[email]".
        for(EnquiryField ef: fields){
            builder.add("Details["+ ef.key +"]", ef.value);
        }

        for(int i=0; i<otherFields.size(); i++){
            EnquiryField ef = otherFields.get(i);
            // Nested names are used here: key "city" becomes "Details[other_details][city]".
            builder.add("Details[other_details]["+ ef.key +"]", ef.value);
        }

        ApiRequest.updateEnquiry(mContext, builder, (success, response) -> {
            onUpdateResponse(view, success, response);
        });
    }

    private void onUpdateResponse(View view, boolean status, Object message){
        // The UI is restored whether the update succeeded or not.
        enableEvents();
        view.setAlpha(1.0f);
        progressBar.setVisibility(View.GONE);

        if(status){
            // position falls back to -1 when the caller passed none; the response object is cast
            // to String, so a successful update must deliver a String.
            setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", -1))
                                                      .putExtra("feedbackData", (String) message));
            // Closing is posted on the progress bar's handler and runs 300 ms after the result is
            // set.
            progressBar.postDelayed(this::onBackPressed, 300);
        }
    }

    private void showBottomSheet(ArrayList<KeyValue> list, EnquiryField ef, EditText editText){
        // Only one sheet is open at a time, so taps while it shows are ignored.
        if(bottomSheet != null && bottomSheet.isShowing()){
            return;
        }

        ViewUpdateEnquiry instance = this;

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);

        ListView listView = view.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, list));

        MyTextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(instance::dismissBottomSheet);
        // The clicked position indexes list directly, because the ArrayAdapter shows list in its
        // own order.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> instance.onBottomSheetItemSelected(list, ef, editText, adapterView, view1, i, l));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Pairs with the disableEvents call in saveItemEdit. It parses an array of objects with "key"
     * and "val", caches the options, then opens the sheet.
     */
    private void onKeyDataLoaded(EnquiryField enquiryField, EditText editText, boolean status, Object object){
        enableEvents();
        if(status){
            JSONArray jsonArray = (JSONArray) object;
            ArrayList<KeyValue> keyValues = new ArrayList<>();

            try {
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    keyValues.add(new KeyValue(jsonObject.getString("key"),
                            jsonObject.getString("val")));
                }

                // Caching only after the full parse means a malformed response is not stored and
                // will be fetched again.
                keyValueCache.put(enquiryField.key, keyValues);

                showBottomSheet(keyValues, enquiryField, editText);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(mContext, "Unable to load options");
            }
        }else{
            ToastUtils.showToast(mContext, (String) object);
        }
    }

    /**
     * Dismisses the sheet, then stores the option key in value and its shown text in textValue;
     * the field displays text but submits the key. Any exception is swallowed and leaves the field
     * as it was.
     */
    private void onBottomSheetItemSelected(ArrayList<KeyValue> keyValues, EnquiryField ef, EditText et, AdapterView<?> adapterView, View view, int i, long l){
        if(bottomSheet != null && bottomSheet.isShowing()){
            bottomSheet.dismiss();
        }

        try {
            KeyValue kv = keyValues.get(i);
            ef.textValue = kv.value;
            ef.value = kv.key;
            et.setText(ef.textValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissBottomSheet(View view){
        if(bottomSheet != null && bottomSheet.isShowing()){
            bottomSheet.dismiss();
        }
    }

    @Override
    public ArrayList<EnquiryField> getItemsForEdit() {
        return otherFields;
    }

    @Override
    public void bindItemEditor(EnquiryField enquiryField, EditText editText) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());

        final int min_year = calendar.get(Calendar.YEAR);
        final int min_month = calendar.get(Calendar.MONTH);
        final int min_day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ViewUpdateEnquiry.this, (datePicker, year, month, day) -> {
            month += 1;
            // dates before today are ignored (min_month is zero-based)
            if(year < min_year
                    || (year == min_year && (month < min_month + 1
                    || (month == min_month + 1 && day < min_day)))){
                // A rejected choice just returns, leaving the field and its text unchanged.
                return;
            }

            String smonth, sday;

            // Pads the parts to two digits, so month 3 becomes "03" while day 12 stays "12",
            // giving year-MM-dd.
            if(month > 9){
                smonth = month +"";
            }else{
                smonth = "0"+ month;
            }

            if(day > 9){
                sday = day +"";
            }else{
                sday = "0"+ day;
            }

            // Date fields store the same string in value and textValue, so what is shown is what
            // gets submitted.
            enquiryField.textValue = enquiryField.value = year +"-"+ smonth +"-"+ sday;
            editText.setText(enquiryField.textValue);
        }, min_year, min_month, min_day);
        datePickerDialog.show();
    }

    @Override
    public ArrayList<EnquiryField> getAllItems() {
        return fields;
    }

    @Override
    public void saveItemEdit(EnquiryField enquiryField, EditText editText) {
        if(!keyValueCache.containsKey(enquiryField.key)){
            disableEvents();

            ApiRequest.enquiryKeyData(mContext, enquiryField.key, (res, ob) -> onKeyDataLoaded(enquiryField, editText, res, ob));
        }else{
            showBottomSheet(keyValueCache.get(enquiryField.key), enquiryField, editText);
        }
    }
}
