/*
 * Collects an admission enquiry and posts it to the server as a form. On create, three pick-lists
 * are fetched without opening anything: class sections (kept in SpecificationCache), purposes with
 * enquiry types, and source types. Later taps on those fields reuse the loaded data and open one
 * shared bottom sheet. Each selection writes display text into its field and, for class section,
 * enquiry type and source type, an id into the view tag. Submit validates fields in a fixed order,
 * and the tags are what get sent as ids.
 */
package com.zennolix.activities.addenquiry;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import schooldata.SchoolCache;
import schooldata.SpecificationCache;

import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddEnquiry extends BaseActivity
{
    //Views
    private MyEditText genderInput;
    private MyEditText classSectionInput;

    private MyEditText purposeInput;
    private MyEditText enquiryTypeInput;
    private MyEditText sourceTypeInput;

    private MyEditText fatherNameInput;
    private TextInputLayout studentLayout;
    private MyEditText studentNameInput;
    private MyEditText mobileInput;
    private MyEditText emailInput;

    private MyEditText addressInput;
    private ProgressBar progressBar;

    /**
     * Shared by all three list sheets. Each show method returns early while this one is showing,
     * so only one sheet is open at a time and a fast second tap cannot stack a second dialog.
     */
    private BottomSheetDialog bottomSheet;

    //Lists
    private ArrayList<String> purposeNames = new ArrayList<>();
    private ArrayList<String> enquiryTypeNames = new ArrayList<>();
    /**
     * Rows from the source type request; onSourceTypeSelected indexes this same list by the tapped
     * position.
     */
    private ArrayList<KeyValue> sourceTypes = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_enquiry);

        setGUI();

        // Prefetch with showSheet false. Class section and purpose failures still toast here,
        // while a source type failure stays silent until the user taps the field.
        loadClassSections(false);
        loadPurposeAndTypes(false,false);
        loadSourceTypes(false);
    }

    /**
     * Disables the field first so repeated taps cannot start a second request. With data already
     * held, a sheet opens and the field is re-enabled after 150 ms. Without data, the field stays
     * disabled until the response callback runs.
     */
    public void loadSourceTypes(boolean showSheet)
    {
        sourceTypeInput.setClickable(false);

        if( sourceTypes.size() < 1 )
        {
            // Role 100 loads source types for the currently selected school
            String sid = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl();
            ApiRequest.getSourceTypes(AddEnquiry.this, sid, (success,result)-> onSourceTypesLoaded(showSheet,success,result));
        }
        else if( showSheet )
        {
            classSectionInput.postDelayed(()->enableSourceTypeClick(),150);
            showSourceSheet();
        }
        else
        {
            enableSourceTypeClick();
        }
    }

    /**
     * Re-enables the field on both outcomes. Rows are appended, which relies on this only running
     * when the list was empty. Each array element must be an object with "key" and "val" strings;
     * a malformed element stops parsing there but keeps the rows already added.
     */
    private void onSourceTypesLoaded(boolean showSheet, boolean success,Object result)
    {
        sourceTypeInput.setClickable(true);

        if (success)
        {
            try
            {
                JSONArray sourceTypeArray = new JSONArray((String) result);

                for(int i = 0; i< sourceTypeArray.length();i++)
                {
                    JSONObject jsonObject = sourceTypeArray.getJSONObject(i);
                    sourceTypes.add(new KeyValue(jsonObject.getString("key"),jsonObject.getString("val")));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Runs even after a parse exception, so the sheet may open with few or no rows.
            if(showSheet)
            {
                showSourceSheet();
            }
        }
        else if( showSheet )
        {
            ToastUtils.showToast(mContext, R.string.internet_error);
        }
    }

    private void enableSourceTypeClick()
    {
        sourceTypeInput.setClickable(true);
    }

    /**
     * Binds views and listeners. onCreate must call this before any load method, because those
     * touch the input fields at once.
     */
    private void setGUI()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));
        toolbar.setTitle(R.string.add_enquiry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);
        genderInput = findViewById(R.id.gender);
        classSectionInput = findViewById(R.id.classSection);
        fatherNameInput = findViewById(R.id.fName);

        studentLayout = findViewById(R.id.studentLay);
        studentNameInput = findViewById(R.id.sName);

        mobileInput = findViewById(R.id.mobile);
        emailInput = findViewById(R.id.email);

        addressInput = findViewById(R.id.address);

        purposeInput = findViewById(R.id.enquiryPurpose);
        enquiryTypeInput = findViewById(R.id.enquiryType);
        sourceTypeInput = findViewById(R.id.sourceType);

        classSectionInput.setOnClickListener(view -> onClassSectionClick(view) );

        purposeInput.setOnClickListener(view -> onPurposeClick(view) );
        enquiryTypeInput.setOnClickListener(view -> onEnquiryTypeClick(view) );
        sourceTypeInput.setOnClickListener(view -> onSourceTypeClick(view) );

        genderInput.setOnClickListener(view -> showGenderMenu(view));

        findViewById(R.id.submit).setOnClickListener(view -> onSubmitClick(view));
    }

    private void onClassSectionClick(View view)
    {
        loadClassSections(true);
    }

    private void onPurposeClick(View view)
    {
        loadPurposeAndTypes(true,true);
    }

    private void onEnquiryTypeClick(View view)
    {
        loadPurposeAndTypes(true,false);
    }

    private void onSourceTypeClick(View view)
    {
        loadSourceTypes(true);
    }

    /**
     * The forPurpose flag only selects which list the sheet shows, since both lists come from one
     * request. Both fields are disabled together for the same reason.
     */
    public void loadPurposeAndTypes(boolean showSheet, boolean forPurpose)
    {
        purposeInput.setClickable(false);
        enquiryTypeInput.setClickable(false);

        if( purposeNames.size() < 1 )
        {
            ApiRequest.getEnquiryPurposeAndType(AddEnquiry.this,userInfo.getServerUrl(),(success,result)-> onPurposeAndTypeLoaded(showSheet,forPurpose,success,result));
        }
        else if( showSheet )
        {
            classSectionInput.postDelayed(()->enablePurposeAndTypeClick(),150);
            showPurposeSheet(forPurpose);
        }
        else
        {
            enablePurposeAndTypeClick();
        }
    }

    /**
     * Purposes are read from the values of "purposeList" in key iteration order. Enquiry types are
     * read from "enquiryType" by the keys "1" up to its key count. For example, keys "1", "2" and
     * "3" yield three names in that order, and a missing number throws, which ends parsing.
     */
    private void onPurposeAndTypeLoaded(boolean showSheet, boolean forPurpose, boolean success,Object result)
    {
        purposeInput.setClickable(true);
        enquiryTypeInput.setClickable(true);

        if (success)
        {
            try
            {
                JSONObject response = new JSONObject((String) result);

                JSONObject purposeList = response.getJSONObject("purposeList");

                Iterator<String> keys = purposeList.keys();

                while (keys.hasNext())
                {
                    purposeNames.add(purposeList.getString(keys.next()));
                }

                JSONObject enquiryType = response.getJSONObject("enquiryType");

                for(int i = 0; i< enquiryType.length();i++)
                {
                    // Row i is taken from key i+1. onPurposeOrTypeSelected reverses this by
                    // tagging position+1, so the id sent matches the server key.
                    enquiryTypeNames.add(enquiryType.getString(String.valueOf(i+1)));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Like the source types path, this opens even if parsing failed partway.
            if( showSheet )
           {
               showPurposeSheet(forPurpose);
           }
        }
        else
        {
            ToastUtils.showToast(mContext, R.string.internet_error);
        }
    }

    private void enablePurposeAndTypeClick()
    {
        enquiryTypeInput.setClickable(true);
        purposeInput.setClickable(true);
    }

    /**
     * An empty specification list in the cache triggers a fetch for the current server; a
     * non-empty one is reused with no request.
     */
    public void loadClassSections(boolean showSheet)
    {
        classSectionInput.setClickable(false);

        SpecificationCache cache = SpecificationCache.getInstanceWithMode("[]",false);

        if(cache.getSpecifications().size() < 1)
        {
            ApiRequest.getClassSections(AddEnquiry.this,userInfo.getServerUrl(),1000,(success,result)->onClassSectionsLoaded(showSheet,success,result));
        }
        else if( showSheet )
        {
            classSectionInput.postDelayed(()->enableClassSectionClick(),150);
            showSpecificationSheet(cache.getSpecifications());
        }
        else
        {
            enableClassSectionClick();
        }
    }

    private void onClassSectionsLoaded(boolean showSheet, boolean success, Object result )
    {
        classSectionInput.setClickable(true);

        if (success)
        {
            //Clear
            SpecificationCache.reset();

            // The cache is reset and then rebuilt from the response text, and the sheet lists the
            // specifications held by the rebuilt cache.
            SpecificationCache cache = SpecificationCache.getInstanceWithMode((String) result, true);

            if(showSheet)
            {
                showSpecificationSheet(cache.getSpecifications());
            }
        }
        else
        {
            ToastUtils.showToast(mContext, R.string.internet_error);
        }
    }

    /**
     * A new dialog and adapter are built on every call. The list is wrapped directly, so the rows
     * shown are the current contents of the chosen list.
     */
    public void showPurposeSheet(boolean isPurpose)
    {
        if( bottomSheet != null && bottomSheet.isShowing() )
        {
            return;
        }

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout,null);
        ListView mListView = bottomSheetView.findViewById(R.id.mBottomList);
        // The adapter wraps the list itself, so the selection handler indexes that same
        // list by position.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.bottomsheet_list_row, isPurpose ? purposeNames : enquiryTypeNames ));
        MyTextView cancel = bottomSheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> dismissPurposeSheet(view));
        mListView.setOnItemClickListener((adapterView, view, i, l) -> onPurposeOrTypeSelected(isPurpose,adapterView, view, i , l));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.show();
    }

    public void showSourceSheet()
    {
        if( bottomSheet != null && bottomSheet.isShowing() )
        {
            return;
        }

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout,null);
        ListView mListView = bottomSheetView.findViewById(R.id.mBottomList);
        // The row text comes from each KeyValue as ArrayAdapter renders it. The selection handler
        // reads key and value from sourceTypes at the same position.
        mListView.setAdapter(new ArrayAdapter<KeyValue>(mContext, R.layout.bottomsheet_list_row, sourceTypes ));
        MyTextView cancel = bottomSheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> dismissSourceSheet(view));
        mListView.setOnItemClickListener((adapterView, view, i, l) -> onSourceTypeSelected(adapterView, view, i , l));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.show();
    }

    public void showSpecificationSheet(ArrayList<Specification> specifications)
    {
        if( bottomSheet != null && bottomSheet.isShowing() )
        {
            return;
        }

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout,null);

        ListView mListView = bottomSheetView.findViewById(R.id.mBottomList);
        mListView.setAdapter(new ArrayAdapter<Specification>(mContext, R.layout.bottomsheet_list_row, specifications));

        MyTextView cancel = bottomSheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> dismissSpecificationSheet(view));
        // The same list given to the adapter goes to the handler, so a position maps to the row
        // that was tapped.
        mListView.setOnItemClickListener((adapterView, view, position, l) -> onClassSectionSelected(specifications, adapterView, view, position, l));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.show();
    }

    private void enableClassSectionClick()
    {
        classSectionInput.setClickable(true);
    }

    private void dismissPurposeSheet(View view)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }
    }

    /**
     * Dismisses first, then applies the choice. Any index error is swallowed, so the field simply
     * keeps its old text.
     */
    private void onPurposeOrTypeSelected(boolean isPurpose, AdapterView parent, View view, int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }

        try
        {
            if( isPurpose )
            {
                purposeInput.setText(purposeNames.get(position));

                // A case-insensitive match on "new admission" anywhere in the purpose shows the
                // student name field. That visibility then decides both whether the student name
                // is validated and whether child_name is sent.
                if( purposeInput.getText().toString().trim().toLowerCase().contains("new admission") )
                {
                    studentLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    studentLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                enquiryTypeInput.setText(enquiryTypeNames.get(position));
                // Example: tapping the third row tags 3, matching the enquiryType key "3" parsed
                // earlier; submit sends this tag as "type".
                enquiryTypeInput.setTag(position+1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissSourceSheet(View view)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }
    }

    private void onSourceTypeSelected(AdapterView parent, View view, int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }

        try
        {
            // The value is shown in the field, and the key goes to the tag that submit sends as
            // source_type.
            sourceTypeInput.setText(sourceTypes.get(position).value);
            sourceTypeInput.setTag(sourceTypes.get(position).key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissSpecificationSheet(View view)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }
    }

    private void onClassSectionSelected(ArrayList specifications, AdapterView parent, View view, int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
        }

        try
        {
            Specification specification = (Specification) specifications.get(position);
            // The class name is shown, and classId goes to the tag sent as class_section_id.
            classSectionInput.setText(specification.className);
            classSectionInput.setTag(specification.classId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the dimmed, unclickable state set in showGenderMenu.
     */
    private static void enableView(View view)
    {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    private void showGenderMenu(View view)
    {
        // The view is greyed and blocked for 150 ms, so a double tap cannot open two popups.
        view.setClickable(false);
        view.setAlpha(0.5f);

        //Enable
        view.postDelayed(()->enableView(view),150);

        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenu().add("Male");
        popup.getMenu().add("Female");
        popup.getMenu().add("Other");

        popup.setOnMenuItemClickListener(item -> onGenderSelected(item) );

        popup.show();
    }

    /**
     * The chosen title becomes the submitted gender text. Returning true marks the click as
     * handled.
     */
    private boolean onGenderSelected(MenuItem item)
    {
        genderInput.setText(item.getTitle());
        return true;
    }

    /**
     * Checks run top to bottom; the first failure shows a toast and stops, so only one message
     * appears per tap. Source type is not checked because it is optional.
     */
    private void onSubmitClick(View view)
    {
        if( purposeInput.length() < 1 )
        {
            ToastUtils.showToast(mContext,"Please select purpose");
            return;
        }

        if( genderInput.length() < 1 )
        {
            ToastUtils.showToast(mContext, "Please select gender");
            return;
        }

        // Whitespace-only text fails, because the trimmed length is tested.
        if( fatherNameInput.length() < 1 || fatherNameInput.getText().toString().trim().length() < 1 )
        {
            ToastUtils.showToast(mContext,"Father/Mother/Guardian/Name is required");
            return;
        }

        // Enforced only while the student field is visible, that is, for a "new admission"
        // purpose.
        if( studentLayout.getVisibility() == View.VISIBLE &&
            ( studentNameInput.length() < 1 || studentNameInput.getText().toString().trim().length() < 1 ) )
        {
            ToastUtils.showToast(mContext,"Student Name is required");
            return;
        }

        // Any length of at least 10 characters passes; content is not checked.
        if( mobileInput.length() < 1 || mobileInput.length() < 10 )
        {
            ToastUtils.showToast(mContext,R.string.please_enter_valid_mobile_number);
            return;
        }

        // The untrimmed text is matched against the platform email pattern, so stray spaces make
        // it fail even though the value is trimmed when sent.
        if( emailInput.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches() )
        {
            ToastUtils.showToast(mContext,R.string.please_enter_valid_email_id);
            return;
        }

        if( addressInput.length() < 1 || addressInput.getText().toString().trim().length() < 1 )
        {
            ToastUtils.showToast(mContext,"Address is required");
            return;
        }

        // Only the text is checked. The selection handlers set the text and the tag together, and
        // submit reads the tag.
        if( classSectionInput.length() < 1 )
        {
            ToastUtils.showToast(mContext, "Please select class section");
            return;
        }

        if( enquiryTypeInput.length() < 1 )
        {
            ToastUtils.showToast(mContext,"Please select enquiry type");
            return;
        }
        
        submitEnquiry(view);
    }

    /**
     * Disables input, dims the submit button and shows progress until onEnquiryResponse undoes all
     * three. Text fields are trimmed before sending.
     */
    private void submitEnquiry(View view)
    {
        disableEvents();
        view.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);

        FormBody.Builder params = new FormBody.Builder();

        params.add("purpose",purposeInput.getText().toString().trim());

        params.add("name",fatherNameInput.getText().toString().trim());

        if( studentLayout.getVisibility() == View.VISIBLE )
        {
            params.add("child_name", studentNameInput.getText().toString().trim());
        }

        // Sends the position+1 id tagged at selection, not the displayed name.
        params.add("type",enquiryTypeInput.getTag() + "");

        params.add("gender",genderInput.getText().toString().trim());

        params.add("mobile_no", mobileInput.getText().toString().trim());
        params.add("email", emailInput.getText().toString().trim());

        params.add("class_section_id",classSectionInput.getTag() + "");
        params.add("address", addressInput.getText().toString().trim());

        params.add("created_by", userInfo.getUserId()+"");
        params.add("role_id", userInfo.getRoleId()+"");
        params.add("session_id", userInfo.getSessionId()+"");

        // source_type is added only when the user picked one, so the request omits it otherwise.
        if( sourceTypeInput.length() > 0 )
        {
            params.add("source_type", sourceTypeInput.getTag()+"");
        }

        ApiRequest.addEnquiry(mContext,params,(success,result)->onEnquiryResponse(view,success,result));
    }

    /**
     * The UI is restored on both outcomes. After a failure the form stays filled for a retry; the
     * result object itself is not read here.
     */
    private void onEnquiryResponse( View view, boolean success, Object result )
    {
        enableEvents();

        view.setAlpha(1f);
        progressBar.setVisibility(View.GONE);

        if( success )
        {
            // After 300 ms the screen is closed through BackPressTask.
            progressBar.postDelayed(new BackPressTask(this),300);
        }
    }
}
