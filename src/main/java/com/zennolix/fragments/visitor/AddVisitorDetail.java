/*
 * Runs the screen for entering or editing one visitor. onCreate reads a JSON map of required
 * fields from the intent, binds the views in setGUI, and then either fills the form from a passed
 * Visitor or watches the mobile field to look up a known visitor. Every click goes through
 * onClick, which opens pickers, launches the camera for the photo or document, or validates and
 * saves. Saving chains asynchronous steps: the photo upload, then the document upload in
 * saveVisitorWithDocument, then presenter.saveVisitor. The presenter answers through the
 * VisitorView methods, which show lists, fill the form and report success.
 */
package com.zennolix.fragments.visitor;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;
import com.zennolix.models.User;
import com.zennolix.models.Visitor;
import com.zennolix.networkOperations.ApiRequest;

import camera.BitmapUtils;
import network.NetworkUtils;
import storage.StoragePaths;
import app.util.ImageUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public
class AddVisitorDetail extends BaseActivity implements VisitorView, View.OnClickListener{
    /**
     * Non-null only when editing, set from the VISITOR intent extra. Its presence changes
     * validation (photo and document are no longer demanded), the save path (it reuses
     * visitor.photo and visitor.documents) and onVisitorSaved (it finishes with RESULT_OK).
     */
    private Visitor visitor;
    /**
     * Maps a field name to a flag; a value of 1 from optInt makes that field mandatory in the save
     * checks. When the extra cannot be parsed it is an empty object, so every optInt returns 0 and
     * those fields become optional.
     */
    private JSONObject requiredFields;
    /**
     * The current capture targets for the visitor photo and the document. launchCamera points them
     * at a raw capture file, onActivityResult swaps in the processed copy, and resetForm sets them
     * to null.
     */
    private File photoFile,documentFile;
    private MyEditText nameInput,
			mobileInput,
			addressInput,
			purposeInput,
			contactPersonInput,
			cardIdInput;
    /**
     * The contact-to, class/section and student/staff views carry ids in their tags, which are
     * read as int when users are loaded and when the visitor is saved.
     */
    private MyTextView contactToView,
			classSectionView,
			studentStaffView,
			takePhotoView,
			documentView,
			saveView;
    private MyTextView inTimeView,
			outTimeView;
    private VisitorPresenter presenter;
    private PopupMenu popupMenu;
    private BottomSheetDialog bottomSheetDialog;
    private TimePickerDialog timePickerDialog;
	private ProgressBar loadingBar, uploadingBar;
	private LinearLayout fieldsLayout;
	private Toolbar toolbar;


	/**
	 * Set from a picked user, a passed Visitor or looked-up JSON. It is sent as the target user id
	 * on save and reset to 0 by resetForm.
	 */
	private int selectedUserId=0; //refers to id of either student or employee
	/**
	 * The last mobile number passed to searchByMobile, so repeated text-change events with the
	 * same number do not start a new lookup. Only resetForm(true) clears it.
	 */
	private String lastMobile="";
    @Override
    protected
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visitor);
        try{
        	// If parsing throws, an empty object is used instead, so no field is treated as
        	// required.
        	requiredFields=new JSONObject(getIntent().getStringExtra("requiredFields"));
		}catch(JSONException jex){
        	requiredFields=new JSONObject();
		}
		presenter=new VisitorPresenter(this);
		setGUI();
		if(NetworkUtils.isConnected(mContext)){
			// Preloads the specifications with false; the class/section click calls the same
			// method with true.
			presenter.loadSpecifications(false);
		}else{
			ToastUtils.showToast(mContext,R.string.internet);
		}

		// Edit mode fills the form from the passed Visitor and never attaches the mobile lookup
		// watcher, so typing a number cannot replace the record being edited.
		if(getIntent().hasExtra("VISITOR")){
			visitor= (Visitor) getIntent().getSerializableExtra("VISITOR");
			populateFromVisitor();
		}else{
			mobileInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher(){
				@Override
				public
				void afterTextChanged(Editable s) {
					// The lookup fires once the field holds at least 10 characters. Typing the
					// tenth digit of a 10-digit number searches; an eleventh digit changes the
					// text from lastMobile and searches again.
					if(s.length()>9){
						if(!s.toString().equals(lastMobile)){
							lastMobile=s.toString().trim();
							presenter.searchByMobile(s.toString().trim());
						}
					}

				}
			});
		}
    }

	@Override
	protected
	void onDestroy() {
		presenter.onDetach();
		super.onDestroy();
	}

	@Override
	public
	BaseActivity getBaseActivity() {
		return this;
	}

	@Override
	public
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// 2222 is the photo request code set in launchCamera. The camera wrote the full image to
    	// photoFile, which is decoded with 600 by 600 as the target size and
    	// orientation-corrected. It is then saved at quality 85 under the logged-in user's name,
    	// with spaces turned into underscores, plus a timestamp.
    	if(requestCode==2222&&resultCode== Activity.RESULT_OK){
    		Bitmap bitmap=BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(),600,600);
    		bitmap=ImageUtils.fixOrientation(photoFile.getAbsolutePath(),bitmap);
    		String save_path = StoragePaths.captureImagesDir;

    		/**
			 *  create the target image file i.e. photoTaken and delete the temporary photo file if is exists
			 */
			File photoTaken;
			File dirPath =new File(save_path);
			dirPath.mkdirs();
			photoTaken =new File(dirPath,userInfo.getName().replace(" ","_") + "_" + System.currentTimeMillis()+".jpg");
			// If saving fails the method returns early: photoFile stays on the raw capture and the
			// label is unchanged.
			if(!BitmapUtils.saveBitmap(bitmap,photoTaken,85)) return;
			// The raw camera file is deleted only after the processed copy has been written, and
			// photoFile then points at the copy that the save step uploads.
			if(photoFile!=null&&photoFile.exists()){
				//noinspection ResultOfMethodCallIgnored
				photoFile.delete();
			}
			photoFile=photoTaken;
			//show the file name in the textview
			takePhotoView.setText(photoTaken.getName());
		}else if(requestCode==1111&&resultCode== Activity.RESULT_OK){
			Bitmap bitmap=BitmapUtils.decodeSampledBitmap(documentFile.getAbsolutePath(),600,600);
			bitmap=ImageUtils.fixOrientation(documentFile.getAbsolutePath(),bitmap);
			String save_path = StoragePaths.captureImagesDir;

    		/*
			 *  create the target image file i.e. photoTaken and delete the temporary photo file if is exists
			 */
			File photoTaken;
			File dirPath =new File(save_path);
			dirPath.mkdirs();
			photoTaken =new File(dirPath,userInfo.getName().replace(" ","_") + "_" + System.currentTimeMillis()+".jpg");

			if(!BitmapUtils.saveBitmap(bitmap,photoTaken,85)) return;

			if(documentFile!=null&&documentFile.exists()){
				//noinspection ResultOfMethodCallIgnored
				documentFile.delete();
			}
			documentFile=photoTaken;
			//show the file name in the textview
			documentView.setText(photoTaken.getName());
		}
	}

	@Override
	public
	void onClick(View view) {
		/**
		 * the below code prevents re-click on same view before clicking time duration to avoid some unusual situations
		 */
		view.setClickable(false);
		// Clickable is turned off and restored 150 ms later from the view's message queue, so a
		// double tap inside that window reaches the switch below only once.
		view.postDelayed(new Runnable() {
			@Override
			public
			void run() {
				view.setClickable(true);
			}
		},150);

		switch (view.getId()){
			case R.id.tvTakePhoto:
				// When the check returns true the camera opens at once. The callback path goes
				// through takePhotoIfGranted, which opens the camera only on a granted result.
				if(checkCameraWithWritePermissions(granted -> takePhotoIfGranted(granted))){
					launchCamera(true);
				}
				break;
			case R.id.tvDocument:
				if(checkCameraWithWritePermissions(granted -> takeDocumentIfGranted(granted))){
					launchCamera(false);
				}
				break;

			case R.id.tvInTime:
				showTimePicker(inTimeView);
				break;

			case R.id.tvOutTime:
				showTimePicker(outTimeView);
				break;
			case R.id.tvContactTo:
				if(popupMenu!=null) popupMenu.dismiss();
				// Any open popup is dismissed first, so only one menu is shown at a time.
				popupMenu=new PopupMenu(mContext,view, Gravity.BOTTOM);
				popupMenu.getMenu().add(getString(R.string.student));
				popupMenu.getMenu().add("Staff");
				popupMenu.getMenu().add("Official");
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public
					boolean onMenuItemClick(MenuItem item) {
						// Every contact-to choice clears the previous student/staff pick and
						// contact person, then sets the role tag: 6 with the Student label, 16
						// with Staff, and -16 with Official. Official hides both pickers and shows
						// the free-text contact person field.
						studentStaffView.setTag(0);
						studentStaffView.setText("");
						studentStaffView.setAlpha(1);
						contactPersonInput.setText("");
						contactPersonInput.setVisibility(View.GONE);
						studentStaffView.setVisibility(View.VISIBLE);
						classSectionView.setVisibility(View.VISIBLE);
						contactToView.setText(item.getTitle());
						// The choice is identified by its title text, so these comparisons must
						// match the strings added to the menu above.
						if(item.getTitle().equals(getString(R.string.student))){
							studentStaffView.setHint(getString(R.string.select_student));
							contactToView.setTag(6);
						}else if(item.getTitle().equals("Staff")){
							studentStaffView.setHint("Select Staff");
							contactToView.setTag(16);
						}else{
							studentStaffView.setVisibility(View.GONE);
							classSectionView.setVisibility(View.GONE);
							contactPersonInput.setVisibility(View.VISIBLE);
							contactPersonInput.requestFocus();
							contactToView.setTag(-16);
						}
						return true;
					}
				});
				popupMenu.show();
				break;

			case R.id.tvClassSection:
				// A label shorter than 2 characters counts as no choice made, so class/section is
				// fetched only after a contact-to category is picked.
				if(contactToView.length()<2){
				   contactToView.setError(getString(R.string.contact_to_required));
					clearTextViewErrorLater(contactToView);
					return;
				}
				if(NetworkUtils.isConnected(mContext)){
					presenter.loadSpecifications(true);
				}else {
					ToastUtils.showToast(mContext,R.string.internet);
				}
				break;

			case R.id.tvStudentStaff:
				if(contactToView.length()<2){
					contactToView.setError(getString(R.string.contact_to_required));
					clearTextViewErrorLater(contactToView);
					return;
				}

				if(classSectionView.length()<2){
					classSectionView.setError(getString(R.string.class_section_required));
					clearTextViewErrorLater(classSectionView);
					return;
				}
				if(NetworkUtils.isConnected(mContext)){
					// Users are requested for the chosen role tag and class/section tag. Both tags
					// start as Integer 0 in setGUI, so the int casts have a value even before
					// anything is picked.
					presenter.loadUsers((int)contactToView.getTag(),(int)classSectionView.getTag());
				}else {
					ToastUtils.showToast(mContext,R.string.internet);
				}
				break;
			case R.id.tvSave:
				// Validation runs top to bottom and stops at the first failure. It shows an error
				// on that view, which is cleared 5 seconds later. Checks that use optInt(...)==1
				// apply only when requiredFields marks the field.
				if(requiredFields.optInt("name")==1&&(nameInput.length()<1||nameInput.getText().toString().trim().length()<1)){
					nameInput.setError("Visitor name required");
					clearErrorLater(nameInput);
					return;
				}
				// When required, the mobile must be exactly 10 characters; 9 or 11 both fail.
				if(requiredFields.optInt("mobile_no")==1&&mobileInput.length()!=10){
					mobileInput.setError("Mobile No not valid");
					clearErrorLater(mobileInput);
					return;
				}
				if(requiredFields.optInt("address")==1&&(addressInput.length()<1||addressInput.getText().toString().trim().length()<1)){
					addressInput.setError("Address required");
					clearErrorLater(addressInput);
					return;
				}
				// Outside the Official category, an empty student/staff label blocks saving.
				if(!contactToView.getText().toString().equals("Official")&&studentStaffView.length()<1&&studentStaffView.getText().toString().trim().length()<1){
					studentStaffView.setError("Please Select Staff/Student person");
					clearTextViewErrorLater(studentStaffView);
					return;
				}

				// A free-text contact person is needed when Official is chosen or the picked user
				// is named Other. These are the two cases in which contactPersonInput is made
				// visible.
				if((studentStaffView.getText().toString().trim().equals("Other")||contactToView.getText().toString().equals("Official"))&&(contactPersonInput.length()<1||contactPersonInput.getText().toString().trim().length()<1)){
					contactPersonInput.setError("Please enter contact person name");
					clearErrorLater(contactPersonInput);
					return;
				}
				if(requiredFields.optInt("purpose")==1&&(purposeInput.length()<1||purposeInput.getText().toString().trim().length()<1)){
					purposeInput.setError("Visiting purpose required");
					clearErrorLater(purposeInput);
					return;
				}
				// Photo and document are demanded only for new visitors; in edit mode the stored
				// ones are kept.
				if(requiredFields.optInt("photo")==1&&visitor==null&&(photoFile==null||!photoFile.exists())){
					takePhotoView.setError("Visitor's Photo required");
					clearTextViewErrorLater(takePhotoView);
					return;
				}
				if(requiredFields.optInt("documents")==1&&visitor==null&&(documentFile==null||!documentFile.exists())){
					documentView.setError("Document required");
					clearTextViewErrorLater(documentView);
					return;
				}
				if(!NetworkUtils.isConnected(mContext)){
					ToastUtils.showToast(mContext,R.string.internet);
					return;
				}
				// Inputs are disabled and the progress bar shown before the async chain starts.
				// Each upload failure branch, here and in saveVisitorWithDocument, re-enables
				// them.
				disableEvents();
				setUploadingVisible(View.VISIBLE);

				// The photo URL is chosen in this order: editing without a new capture reuses
				// visitor.photo. A new visitor with an optional photo and none taken sends an
				// empty string. Otherwise the file is uploaded and the returned string becomes the
				// photo URL.
				if(visitor!=null&&(photoFile==null||!photoFile.exists())){
					saveVisitorWithDocument(visitor.photo);
				}else if(requiredFields.optInt("photo")!=1&&(photoFile==null||!photoFile.exists())){
					saveVisitorWithDocument("");
				}else{
					ApiRequest.uploadToS3(mContext, photoFile, true, new ApiRequest.ApiRequestListener() {
						@Override
						public
						void result(boolean success, Object response) {
							if(success){
								saveVisitorWithDocument((String) response);
							}else{
								enableEvents();
								setUploadingVisible(View.GONE);
								ToastUtils.showToast(mContext,R.string.data_saving_failed);
							}
						}
					});
				}
				break;
		}
	}

	@Override
	public
	void populateFromJson(JSONObject obj) {
    	// resetForm(false) keeps lastMobile. When the returned mobile_no matches the searched
    	// number, setting it below does not start the lookup again.
    	resetForm(false);
		selectedUserId=obj.optInt("to_user_id");
		classSectionView.setTag(obj.optInt("class_section_id"));
		studentStaffView.setTag(selectedUserId);

		nameInput.setText(obj.optString("name"));
		mobileInput.setText(obj.optString("mobile_no"));
		addressInput.setText(obj.optString("address"));
		contactPersonInput.setText(obj.optString("contact_person"));
		studentStaffView.setText(obj.optString("contact_person"));


		// to_role_id maps to the contact-to tag and label in the same way as the menu; any value
		// other than 6 or 16 is treated as Official.
		if(obj.optInt("to_role_id")==6){
			contactToView.setTag(6);
			contactToView.setText(R.string.student);
		}else if(obj.optInt("to_role_id")==16){
			contactToView.setTag(16);
			contactToView.setText(R.string.staff);
		}else{
			contactToView.setTag(-16);
			contactToView.setText(R.string.official);
			classSectionView.setVisibility(View.GONE);
			studentStaffView.setVisibility(View.GONE);
			contactPersonInput.setVisibility(View.VISIBLE);
		}
		classSectionView.setText(obj.optString("class_section"));
		cardIdInput.setText(obj.optString("card_id"));
		purposeInput.setText(obj.optString("purpose"));
		// Missing times become empty strings, which replaces the current time that resetForm just
		// set.
		inTimeView.setText(obj.optString("in_time",""));
		outTimeView.setText(obj.optString("out_time",""));
		takePhotoView.setText(obj.optString("photo"));
		documentView.setText(obj.optString("documents"));
	}

	@Override
	public
	void setLoadingVisible(int visibility) {
    	// Loading shows as half-transparent fields plus the spinner; any visibility other than
    	// VISIBLE restores full opacity and hides the spinner.
    	if(visibility==View.VISIBLE){
    		fieldsLayout.setAlpha(.5f);
    		loadingBar.setVisibility(View.VISIBLE);
		}else{
			fieldsLayout.setAlpha(1);
			loadingBar.setVisibility(View.GONE);

		}
	}

	@Override
	public
	void showSpecificationList(ArrayList<Specification> specifications) {
		// Returns early while a sheet is open, so a second result does not stack another sheet.
		if(bottomSheetDialog!=null&&bottomSheetDialog.isShowing()){
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
		ListView list = (ListView) view.findViewById(R.id.mBottomList);
		// Outside the Student category an All Class entry with classId 0 is put first. Picking it
		// stores tag 0, and position 0 maps to that entry.
		if(!contactToView.getText().toString().equals(getString(R.string.student))){
			ArrayList<Specification> classList=new ArrayList<>();
			Specification specification=new Specification();
			specification.classId=0;
			specification.className=getString(R.string.all_class);
			classList.add(specification);
			classList.addAll(specifications);
			specifications=classList;
		}
		// finalList holds the possibly extended list, so click positions index the same list the
		// adapter shows.
		final ArrayList<Specification> finalList=specifications;
		list.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, specifications));
		((MyTextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View v) {
				if(bottomSheetDialog!=null&&bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public
			void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(bottomSheetDialog!=null&&bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
				try{
					Specification specification= finalList.get(position);
					classSectionView.setText(specification.className);
					classSectionView.setTag(specification.classId);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		bottomSheetDialog = new BottomSheetDialog(mContext);
		bottomSheetDialog.setContentView(view);
		bottomSheetDialog.show();
	}

	public
	void setGUI(){
    	toolbar=findViewById(R.id.toolbar);
		toolbar.setElevation(sizes.scaleInt(20));
		toolbar.setTitle(R.string.add_visitor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
		loadingBar=findViewById(R.id.loading);
		uploadingBar=findViewById(R.id.pbUploading);
		fieldsLayout=findViewById(R.id.llFields);
		nameInput=findViewById(R.id.name);
		mobileInput=findViewById(R.id.mobile);
		addressInput=findViewById(R.id.address);
		purposeInput=findViewById(R.id.purpose);
		contactPersonInput=findViewById(R.id.contactPerson);
		cardIdInput=findViewById(R.id.cardId);
		contactToView=findViewById(R.id.tvContactTo);
		classSectionView=findViewById(R.id.tvClassSection);
		studentStaffView=findViewById(R.id.tvStudentStaff);
		takePhotoView=findViewById(R.id.tvTakePhoto);
		documentView=findViewById(R.id.tvDocument);
		saveView=findViewById(R.id.tvSave);
		inTimeView=findViewById(R.id.tvInTime);
		// The in time defaults to the current clock time, in the same hh:mm a form that
		// updateTimeText produces, e.g. 02:05 PM.
		inTimeView.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(System.currentTimeMillis()));
		outTimeView=findViewById(R.id.tvOutTime);

		// Tags start as Integer 0 so the later (int) casts in onClick and the save calls never
		// unbox a null tag.
		contactToView.setTag(0);
		studentStaffView.setTag(0);
		classSectionView.setTag(0);


		contactToView.setOnClickListener(this);
		classSectionView.setOnClickListener(this);
		studentStaffView.setOnClickListener(this);
		takePhotoView.setOnClickListener(this);
		documentView.setOnClickListener(this);
		inTimeView.setOnClickListener(this);
		outTimeView.setOnClickListener(this);
		saveView.setOnClickListener(this);

	}



	/**
	 * listener for the toolbar navigation (back) button
	 */
	private
	void onNavigateBack(View v) {
		onBackPressed();
	}

	public
	void launchCamera(boolean isProfile){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) { // Ensure that there's a camera activity to handle the intent
			String save_path = StoragePaths.captureImagesDir;
			int requestCode;
			/*
			 * create the file where the photo will be saved as
			 *
			 */
			File photo;
			// The target file is created with a timestamped name. It is stored in photoFile or
			// documentFile before launch, so onActivityResult knows where the camera wrote.
			File dirPath =new File(save_path);
			dirPath.mkdirs();
			photo =new File(dirPath,"IMG_" + System.currentTimeMillis()+".jpg");
			if(isProfile){
				photoFile=photo;
				requestCode=2222;
			}else{
				documentFile=photo;
				requestCode=1111;
			}
			Uri photoURI = null;
			// From API 24, a FileProvider content URI with read/write grants is passed, because
			// file URIs handed to other apps are rejected there. The authority string must match a
			// provider declared for the app. Older versions use a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				photoURI = FileProvider.getUriForFile(mContext, "com.example.visitorapp.provider", photo);
			}else {
				photoURI = Uri.fromFile(photo);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * clear user inputted values
	 * @param clearMobile pass true to also reset the last searched mobile number
	 */
	private
	void resetForm(boolean clearMobile){
		// Only texts, selectedUserId, the two files and optionally lastMobile are reset; the view
		// tags and visibility are left as they are.
		nameInput.setText("");
		mobileInput.setText("");
		addressInput.setText("");
		purposeInput.setText("");
		contactPersonInput.setText("");
		contactToView.setText("");
		classSectionView.setText("");
		studentStaffView.setText("");
		takePhotoView.setText("");
		selectedUserId=0;
		documentView.setText("");
		cardIdInput.setText("");
		// The in time goes back to the current time, as in setGUI.
		inTimeView.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(System.currentTimeMillis()));
		outTimeView.setText("");
		photoFile=null;
		documentFile=null;
		if(clearMobile){
			lastMobile="";
		}
	}


	/**
	 * method to clear EditText errors with 5 sec delay
	 */
	private
	void clearErrorLater(final MyEditText editText){
		editText.postDelayed(() -> clearEditError(editText), 5000);
	}

	/**
	 * method to clear TextView errors with 5 sec delay
	 */
	private
	void clearTextViewErrorLater(final MyTextView textView){
    	textView.postDelayed(new Runnable() {
			@Override
			public
			void run() {
				textView.setError(null);
			}
		},5000);
	}


	/**
	 * resets the EditText errors and sets focus
	 */
	private static
	void clearEditError(MyEditText editText) {
		editText.setError(null);
		editText.requestFocus();
	}

	/**
	 * logic executed on the camera permission result callback after {@code R.id.tvTakePhoto} is clicked
	 * @param granted gives permission granted result
	 */
	private
	void takePhotoIfGranted(boolean granted) {
		if(granted){
			launchCamera(true); // launch camera to take the visitor's photo
		}
	}

	/**
	 * logic executed on the camera permission result callback after {@code R.id.tvDocument} is clicked
	 * @param granted gives permission granted result
	 */
	private
	void takeDocumentIfGranted(boolean granted) {
		if(granted){
			launchCamera(false); // launch camera to take the document picture
		}
	}


	/**
	 * will update TextView textView to show the time chosen in timepicker
	 */
	private static
	void updateTimeText(MyTextView textView,TimePicker tp,int hourOfDay, int minute) {
		// Converts 24-hour input to 12-hour: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 drop 12
		// and become PM. For example, 17 and 5 give 05:05 PM. Hour and minute are zero-padded to
		// two digits.
		String am_pm="AM";
		if(hourOfDay==0){
			hourOfDay+=12;
		}else if(hourOfDay==12){
			am_pm="PM";
		}else if(hourOfDay>12){
			hourOfDay-=12;
			am_pm="PM";
		}
		textView.setText(TextUtils.concat((hourOfDay<10?"0"+hourOfDay:hourOfDay+""),":",(minute<10?"0"+minute:minute+""), " " ,am_pm));
	};

	/**
	 * shows a time picker preset to the current time
	 */
	private
	void showTimePicker(MyTextView timeView){
		// A previous dialog is dismissed so only one picker is open.
		if(timePickerDialog!=null&&timePickerDialog.isShowing()){
			timePickerDialog.dismiss();
		}
		Calendar calendar= Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The dialog always starts at the current time, whatever text the target view holds, and
		// runs in 12-hour mode (last argument false).
		timePickerDialog=new TimePickerDialog(this,(tp,h,m)->updateTimeText(timeView,tp,h,m),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
		timePickerDialog.show();
	}

	/**
	 * executed when {@link #getIntent()} has extra visitor object with key {@code VISITOR}
	 */
	private
	void populateFromVisitor(){
		// Mirrors populateFromJson for a Visitor object, and also switches the save label and the
		// toolbar title to update mode.
		selectedUserId=visitor.toUserId;
		classSectionView.setTag(visitor.classSectionId);
		studentStaffView.setTag(visitor.toUserId);
		nameInput.setText(visitor.name);
		mobileInput.setText(visitor.mobileNo);
    	addressInput.setText(visitor.address);
    	contactPersonInput.setText(visitor.contactPerson);
    	studentStaffView.setText(visitor.contactPerson);
		if(visitor.toRoleId==6){
			contactToView.setTag(6);
			contactToView.setText(R.string.student);
		}else if(visitor.toRoleId==16){
			contactToView.setTag(16);
			contactToView.setText(R.string.staff);
		}else{
			contactToView.setTag(-16);
			contactToView.setText(R.string.official);
			classSectionView.setVisibility(View.GONE);
			studentStaffView.setVisibility(View.GONE);
			contactPersonInput.setVisibility(View.VISIBLE);
		}
		classSectionView.setText(visitor.classSection);
		cardIdInput.setText(visitor.cardId);
		purposeInput.setText(visitor.purpose);
		inTimeView.setText(visitor.inTime);
		outTimeView.setText(visitor.outTime);
		takePhotoView.setText(visitor.photo);
		documentView.setText(visitor.documents);
		saveView.setText(R.string.update);

		toolbar.setTitle("Update Visitor Details");
	}

	/**
	 * uploads the document, if one was taken, and then saves the visitor with the given photo URL
	 */
	private
	void saveVisitorWithDocument(String photoURL) {
		// A newly captured document is uploaded first and its returned string sent as the
		// documents value. Without one, editing keeps visitor.documents and a new visitor sends an
		// empty string.
		if(documentFile!=null&&documentFile.exists()){
			ApiRequest.uploadToS3(mContext, documentFile, true, new ApiRequest.ApiRequestListener() {
				@Override
				public
				void result(boolean success, Object response) {
					if(success){
						// visitorId 0 marks a new visitor. The contact person argument is
						// whichever view is visible: contactPersonInput for Official or Other,
						// otherwise studentStaffView.
						presenter.saveVisitor((visitor != null ? visitor.visitorId : 0),
								nameInput.getText().toString().trim(),
								mobileInput.getText().toString(),
								addressInput.getText().toString(),
								purposeInput.getText().toString(),
								(int)contactToView.getTag(),
								selectedUserId,
								(contactPersonInput.getVisibility() == View.VISIBLE? contactPersonInput:studentStaffView),
								photoURL,
								(String)response,
								(int)classSectionView.getTag(),
								cardIdInput.getText().toString(),
								inTimeView.getText().toString(),
								outTimeView.getText().toString());
					}else{
						enableEvents();
						setUploadingVisible(View.GONE);
						ToastUtils.showToast(mContext,R.string.data_saving_failed);
					}
				}
			});
		}else{
			presenter.saveVisitor(
					(visitor!=null?visitor.visitorId:0),
					nameInput.getText().toString().trim(),
					mobileInput.getText().toString(),
					addressInput.getText().toString(),
					purposeInput.getText().toString(),
					(int)contactToView.getTag(),
					selectedUserId,
					(contactPersonInput.getVisibility()==View.VISIBLE?contactPersonInput:studentStaffView),
					photoURL,
					(visitor!=null?visitor.documents:""),
					(int)classSectionView.getTag(),
					cardIdInput.getText().toString(),
					inTimeView.getText().toString(),
					outTimeView.getText().toString()
			);
		}

	}

	@Override
	public
	void onVisitorSaved() {
		// Clearing lastMobile lets the same number be searched again for the next visitor. In edit
		// mode the activity also returns RESULT_OK to its caller and closes.
		resetForm(true);
		if(visitor!=null){
			setResult(Activity.RESULT_OK);
			onBackPressed();
		}
	}

	@Override
	public
	void setUploadingVisible(int visibility) {
		// Dims the save button and the fields while an upload or save is in progress.
		if(visibility==View.VISIBLE){
			saveView.setAlpha(.8f);
			fieldsLayout.setAlpha(.5f);
			uploadingBar.setVisibility(View.VISIBLE);
		}else{
			saveView.setAlpha(1);
			fieldsLayout.setAlpha(1);
			uploadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public
	void showUserPicker(ArrayList<User> users) {
		// User names become the menu titles. The pick is matched back by name, so when names
		// repeat the id of the first matching user is stored.
		if(popupMenu!=null) popupMenu.dismiss();
		popupMenu=new PopupMenu(mContext,studentStaffView);
		for(User user:users){
			popupMenu.getMenu().add(user.name);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public
			boolean onMenuItemClick(MenuItem item) {
				studentStaffView.setText(item.getTitle());
				for(User user:users){
					if(user.name.equals(item.getTitle())) {
						selectedUserId=user.id;
						break;
					}
				}
				// Picking a user named Other reveals the free-text contact person field, which the
				// save check then requires.
				if(studentStaffView.getText().toString().equals("Other")){
					contactPersonInput.setVisibility(View.VISIBLE);
					contactPersonInput.requestFocus();
				}else{
					contactPersonInput.setVisibility(View.GONE);
				}
				return true;
			}
		});
		popupMenu.show();
	}
}
