/*
 * Lets a teacher view and enter marks for the students of one class. The class, its papers and the
 * exam categories arrive in the launching intent or in saved state. The chosen paper, exam and
 * template decide which students the presenter loads, through onMarksSubmitted. Changing a paper
 * or exam clears the list and reloads it. Changing or clearing a template asks the presenter for
 * new exam categories, and showExamCategories then resets the exam choice and reloads students.
 * The activity also acts as the presenter's view, showing progress, lock flags and per-student
 * dialogs, and hands confirmed marks back to the presenter for submission.
 */
package com.zennolix.activities.AddMark;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.MarksheetRemarkDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.StudentMarkAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ClassStudent;
import com.zennolix.models.ExamCategory;
import com.zennolix.models.ExamSkill;
import com.zennolix.models.KeyValue;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.studentlog.StudentDetailDialog;

import app.uiscale.FontManager;

import app.util.KeyboardUtils;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import network.NetworkUtils;

/**
 * Many view callbacks write shared state such as selectedPaperIndex, selectedExamIndex, students
 * and presenter.mSelectedTemplateIndex. The reload paths all end in onMarksSubmitted, so the
 * toolbar title and the request always use the current indexes.
 */
public class AddStudentMark extends BaseActivity implements StudentMarkView {

    private RecyclerView recyclerView;
    private BottomSheetDialog bottomSheet;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private MyTextView examText,templateText;
    /**
     * Starts as an empty list, so a fresh start (no saved state) always passes the size check in
     * onCreate and triggers the first load.
     */
    private ArrayList<ClassStudent> students = new ArrayList<>();
    private ArrayList<ExamCategory> examCategories;
    Specification specification;
    /**
     * selectedPaperIndex indexes specification.getPapers() and selectedExamIndex indexes
     * examCategories. Both indexes are saved across recreation.
     */
    private int selectedPaperIndex = 0,selectedExamIndex = 0;
    /**
     * Each flag is compared against 1. setMarksDisabled stores gradeFlag, which isMarksLocked
     * reads. setGradeDisabled stores remarkFlag, which isGradeLocked reads.
     */
    private int gradeFlag = 0,remarkFlag = 0;
    private CheckBox gradeCheckBox;
    private MyTextView submitButton;
    private StudentMarkAdapter adapter;
    private StudentMarkPresenter presenter;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);


        try {
            // The presenter is created first, so onDestroy can call it even when the steps after
            // it throw.
            presenter = new StudentMarkPresenter(this);

            // Saved state wins over the intent, so a recreated activity keeps its restored student
            // list and both selected indexes instead of starting over.
            if (savedInstanceState != null) {
                specification = savedInstanceState.getParcelable("specification");
                examCategories = (ArrayList<ExamCategory>) savedInstanceState.getSerializable("exam_categories");
                students = savedInstanceState.getParcelableArrayList("students");
                selectedPaperIndex = savedInstanceState.getInt("position");
                selectedExamIndex = savedInstanceState.getInt("exam_position");
            } else {
                specification = getIntent().getParcelableExtra("specification");
                examCategories = getIntent().getParcelableArrayListExtra("exam_categories");
            }

            // Every later step reads examCategories.get(selectedExamIndex), so an empty list ends
            // the screen here. A null list throws instead and ends it through the catch below.
            if(examCategories.size() < 1){
            	ToastUtils.showToast(this,R.string.exam_list_not_found);
	            onBackPressed();
	            return;
            }

	        // setGUI must run before setAdapter and the first load, because it binds the views
	        // that those steps and the toolbar title use.
	        setGUI();
	        setupToolbar();
	        setAdapter();
            // Only an empty list triggers a request, so a restored, non-empty student list is
            // shown without reloading.
            if (students.size() < 1) {
                onMarksSubmitted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys here must match the ones read in onCreate.
        super.onSaveInstanceState(outState);
        outState.putInt("position", selectedPaperIndex);
        outState.putInt("exam_position", selectedExamIndex);
        outState.putParcelable("specification", specification);
        outState.putParcelableArrayList("students",students);
        outState.putSerializable("exam_categories", examCategories);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        super.onDestroy();
    }

    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(BaseActivity.sizes.scaleInt(20));
        toolbar.setTitle(R.string.students);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.t_attendance_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void selectTemplate2(int position, KeyValue kv) {
        // Changes the presenter's template index directly and then reloads exam categories, the
        // same path applyTemplate takes.
        presenter.mSelectedTemplateIndex = position;
        templateText.setText(kv.value);
        refreshExamCategories();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void setGradeDisabled(int flag) {
        // A flag of 1 makes isGradeLocked return true.
        remarkFlag = flag;
    }

    @Override
    public boolean isGradeLocked() {
        return remarkFlag == 1;
    }

    @Override
    public void setMarksDisabled(int flag) {
        gradeFlag = flag;

        // When marks are locked, checking gradeCheckBox fires onGradeCheckChanged, which shows
        // grades in the adapter. This relies on setGUI and setAdapter having already run.
        if (isMarksLocked()) {
            gradeCheckBox.setChecked(true);
        }
    }

    @Override
    public void setEmptyVisibility(int view) {
        submitButton.setVisibility(view);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateStudentRow(final ClassStudent student, final MyTextView nameView, final ProgressBar spinner) {
        // Events stay disabled until the response arrives. The name view is made clickable again
        // and its alpha restored in the callback.
        disableEvents();
        spinner.setVisibility(View.VISIBLE);

        ApiRequest.getExamSkills(mContext, student, userInfo, presenter, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object data) {
                spinner.setVisibility(View.GONE);
                nameView.setClickable(true);
                nameView.setAlpha(1f);
                enableEvents();

                // There are two failure levels. A transport failure shows the internet error. A
                // response whose success field is false shows the server's message. Parse errors
                // are only printed.
                if (success) {
                    try {
                        JSONObject resultObject = new JSONObject((String) data);
                        if (resultObject.getBoolean("success")) {
                            ArrayList<ExamSkill> skills = new ArrayList<>();
                            JSONArray jsonArray = resultObject.getJSONArray("result");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);

                                // Each entry of the result array needs id, name, obtained_grade,
                                // skillsCategory and type. A missing key throws and stops the
                                // dialog from opening.
                                skills.add(new ExamSkill(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("obtained_grade"),
                                        jsonObject.getString("skillsCategory"),
                                        jsonObject.getString("type")
                                ));

                            }
                            // The dialog gets the student and the parsed skills under the Fields
                            // key, and is shown under the StudentDetailDialog class name as its
                            // tag.
                            UpdateExamSkillDialog dialog = new UpdateExamSkillDialog();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(ClassStudent.class.getName(), student);
                            bundle.putParcelableArrayList("Fields", skills);
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), StudentDetailDialog.class.getName());
                        } else {
                            ToastUtils.showToast(mContext, resultObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(mContext, R.string.internet_error);
                }
            }
        });
    }

    public void showFilterSheet() {
        // Stops a second sheet from stacking while one is already visible.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, specification.getPapers()));

        ((MyTextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Picking the paper that is already selected only closes the sheet. A different
                // paper clears the students and reloads them for the new paper.
                if (selectedPaperIndex != position) {
                    selectedPaperIndex = position;
                    clearAndReload();
                }
            }
        });

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    @Override
    public void notifyStudentsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<ClassStudent> getStudents() {
        return students;
    }

    @Override
    public void showStudentDetails(ClassStudent student) {
        FragmentManager fm = getSupportFragmentManager();
        // Removes any earlier remark dialog with the same tag before showing a new one, so only
        // one is attached.
        Fragment prev = fm.findFragmentByTag(MarksheetRemarkDialog.class.getName());
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        MarksheetRemarkDialog dialog = new MarksheetRemarkDialog();

        dialog.setListener(new MarksheetRemarkDialog.OnMarksheetSubmitListener() {
            @Override
            public void onMarksheetSaved(String badge, String remark, String skillDev, String overAll) {
                // The four values returned by the dialog are written into these student fields in
                // order: badge, remark, skillDev, overAll.
                student.firstName = badge;
                student.lastName = remark;
                student.fatherName = skillDev;
                student.motherName = overAll;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClassStudent.class.getName(), student);
        dialog.setArguments(bundle);
        dialog.show(fm, MarksheetRemarkDialog.class.getName());
    }

    @Override
    public boolean isMarksLocked() {
        return gradeFlag == 1;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.filter) {
			showFilterSheet();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void showExamCategories(ArrayList<ExamCategory> categories) {
        // Fills the existing list in place, so the object that onSaveInstanceState writes stays
        // the same. The exam choice resets to the first entry, so categories is expected to be
        // non-empty.
        examCategories.clear();
        examCategories.addAll(categories);
        selectedExamIndex = 0;
        examText.setText(examCategories.get(0).getName());
        onMarksSubmitted();
    }

    private void clearAndReload() {
        // Empties the list and refreshes the adapter before the request, so rows from the previous
        // paper or exam don't stay visible while the new list loads.
        students.clear();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
            System.gc();
        }
        onMarksSubmitted();
    }

    private String getClassPrefix() {
        // The resource flag removes the prefix. Otherwise "Class " is added unless the name
        // already starts with "Class". For example, "5" becomes "Class 5", while "Class 5" stays
        // unchanged.
        return getResources().getBoolean(R.bool.is_remove_class_label) ? "" : specification.getClassName().startsWith("Class") ? "" : "Class ";
    }

    public void updateTitle(){
        // The section is added after a hyphen unless it is empty or the literal text "null". For
        // example, class "5", section "A" and paper "Maths" give "Class 5-A, Maths". With section
        // "null" they give "Class 5, Maths".
        toolbar.setTitle(getClassPrefix()+ (TextUtils.isEmpty(specification.getSectionName()) || specification.getSectionName().equalsIgnoreCase("null") ?
                specification.getClassName() : specification.getClassName() + "-" + specification.getSectionName()) + ", " +   specification.getPapers().get(selectedPaperIndex).getName());
    }

    @Override
    public void onMarksSubmitted() {
        updateTitle();
        if (NetworkUtils.isConnected(mContext)) {
            // The request is keyed by term year, the selected paper's id and the selected exam's
            // id. If there is no connection, nothing is requested and the current list stays as it
            // is.
            presenter.getStudentsList(
                    specification.getTermYear(),
                    specification.getPapers().get(selectedPaperIndex).getId(),
                    examCategories.get(selectedExamIndex).getId()
            );
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }

    public void selectExam(final View ll) {
        // The tapped view stays unclickable while the dialog is open, so repeated taps can't open
        // several dialogs. The dismiss listener turns it back on.
        ll.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_exam);

        CharSequence[] items = new CharSequence[examCategories.size()];
        for (int i = 0; i < examCategories.size(); i++) {
            items[i] = examCategories.get(i).getName();
        }
        // Unlike the paper sheet, this path does not check whether the index changed, so picking
        // the current exam still clears and reloads the list.
        builder.setSingleChoiceItems(items, selectedExamIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedExamIndex = which;
                examText.setText(examCategories.get(selectedExamIndex).getName());
                dialog.dismiss();
                clearAndReload();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ll.setClickable(true);
            }
        });
        // Because the dialog can't be cancelled, it closes only through an item choice or the
        // cancel button, and both of those trigger the dismiss listener.
        builder.setCancelable(false);
        builder.setNegativeButton(us.zoom.core.R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void refreshExamCategories() {
        // The students are cleared at once. A new list is loaded only when showExamCategories runs
        // with the new categories.
        students.clear();
        adapter.notifyDataSetChanged();
        presenter.getExamCategory((specification.getTermYear()));
    }

    public void selectTemplate(View ll) {
        ll.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_teamplate);
        CharSequence[] items = new CharSequence[presenter.mTemplates.size()];
        for (int i = 0; i < presenter.mTemplates.size(); i++) {
            items[i] = presenter.mTemplates.get(i).value;
        }
        // The dialog opens with the current template checked. An index of -1, set after clearing,
        // leaves no item checked.
        builder.setSingleChoiceItems(items, presenter.mSelectedTemplateIndex, (dialog, position) -> applyTemplate(dialog, position));
        builder.setOnDismissListener((dialog) -> restoreClickable(ll, dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(us.zoom.core.R.string.cancel, null);
        builder.setNegativeButton(us.zoom.core.R.string.zm_bnt_clear, (dialog, position) -> onTemplateCleared(dialog, position));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void applyTemplate(DialogInterface dialog, int position) {
        // Tapping the template that is already selected does nothing and leaves the dialog open.
        // Only a different choice dismisses the dialog and reloads.
        if (presenter.mSelectedTemplateIndex != position) {
            presenter.mSelectedTemplateIndex = position;
            templateText.setText(presenter.mTemplates.get(presenter.mSelectedTemplateIndex).value);
            dialog.dismiss();
            refreshExamCategories();
        }
    }

    private void onTemplateCleared(DialogInterface dialog, int position) {
        int previousIndex = presenter.mSelectedTemplateIndex;
        // -1 marks "no template". For example, a previous index of 2 becomes -1 and reloads the
        // list, while clearing when the index is already -1 skips the reload.
        presenter.mSelectedTemplateIndex = -1;
        templateText.setText("");

        // Reload only if a template was selected before clearing
        if (previousIndex != -1) {
            refreshExamCategories();
        }
    }

    private static void restoreClickable(View ll, DialogInterface dialog) {
        ll.setClickable(true);
    }

    private void onSubmitClicked(View view) {
        // The check passes if any student has an average score above -1, or a non-empty
        // admissionNo or rollNumber.
        if (!hasAnyMarks()) {
            ToastUtils.showToast(mContext, "Please enter marks.");
            return;
        }

        KeyboardUtils.hideKeyboard(mContext);
        // Submission happens only after the Yes button on this confirmation, which
        // SubmitConfirmListener handles.
        new AlertDialog.Builder(mContext).setTitle("Mark Submission?").setMessage("Do you want to submit marks.").setNegativeButton("No", null).setPositiveButton("Yes", new SubmitConfirmListener(this)).create().show();
    }
    
    /**
     * Holds the activity and reads its current selections when Yes is pressed, not when the dialog
     * is built. A change of exam or paper before confirming therefore takes effect.
     */
    private static class SubmitConfirmListener implements DialogInterface.OnClickListener {
		final AddStudentMark mark;
		SubmitConfirmListener(AddStudentMark student) {
			mark = student;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
            if (NetworkUtils.isConnected(mark.mContext)) {
            	// Sends the selected exam category, the specification and the selected paper to
            	// the presenter. The paper index is the same one that builds the title and the
            	// load request.
            	mark.presenter.submitMarks(mark.examCategories.get(mark.selectedExamIndex), mark.specification, mark.specification.getPapers().get(mark.selectedPaperIndex));
            } else {
                ToastUtils.showToast(mark.mContext, R.string.internet);
            }
        }
	}

    public boolean hasAnyMarks() {
        for (ClassStudent student : students) {
	        // Returns on the first matching student. An empty list returns false.
	        if (student.getAverageScore() > -1f) {
                return true;
            } else if (student.admissionNo.length() > 0 || student.rollNumber.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public void setAdapter() {
        adapter = new StudentMarkAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        // Hides the soft keyboard as soon as the user starts dragging the list, so an open mark
        // field doesn't keep the keyboard over the rows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }
        });
    }

    public void setGUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.mLProgressBar);
        CardView examLay = (CardView) findViewById(R.id.examLay);
        CardView templateFilter = (CardView) findViewById(R.id.templateFilter);

        findViewById(R.id.tDiv).setVisibility(View.VISIBLE);
        templateFilter.setVisibility(View.VISIBLE);

        int padding = getResources().getDimensionPixelSize(R.dimen.size_8);

        examLay.setContentPadding(padding, padding, padding, padding);

        examLay.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        templateText = findViewById(R.id.tvTemplate);
        examText = (MyTextView) findViewById(R.id.tvExam);
        examText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The exam label gets a tinted drop-down arrow at its end.
        examText.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_arrow_drop_down, R.color.orange), null);
        // selectedExamIndex is 0 on a fresh start and the saved index on a restored start.
        examText.setText(examCategories.get(selectedExamIndex).getName());

        submitButton = (MyTextView) findViewById(R.id.submit);
        submitButton.setOnClickListener((view) -> onSubmitClicked(view));

        examLay.setOnClickListener((ll) -> selectExam(ll));
        templateFilter.setOnClickListener((ll) -> selectTemplate(ll));

        findViewById(R.id.llOptions).setVisibility(View.VISIBLE);
        findViewById(R.id.divider).setVisibility(View.VISIBLE);

        gradeCheckBox = (CheckBox) findViewById(R.id.cbGrade);
        CheckBox remarkCheckBox = (CheckBox) findViewById(R.id.cbRemark);

        gradeCheckBox.setTypeface(FontManager.getInstance(mContext).boldFont);
        remarkCheckBox.setTypeface(FontManager.getInstance(mContext).boldFont);
        
		// Both checkboxes call the adapter only when they are toggled, so the adapter only needs
		// to exist by the first toggle, not when setGUI runs.
		gradeCheckBox.setOnCheckedChangeListener((button, isChecked) -> onGradeCheckChanged(button, isChecked));
		remarkCheckBox.setOnCheckedChangeListener((button, isChecked) -> onRemarkCheckChanged(button, isChecked));
    }

	private void onGradeCheckChanged(CompoundButton button, boolean isChecked) {
    	// Each toggle rebinds every row, so the grade and remark columns appear or disappear
    	// across the whole list.
    	adapter.setGradeVisible(isChecked);
        adapter.notifyDataSetChanged();
	}
	
	private void onRemarkCheckChanged(CompoundButton button, boolean isChecked) {
		 adapter.setRemarkVisible(isChecked);
	     adapter.notifyDataSetChanged();
	}
}
