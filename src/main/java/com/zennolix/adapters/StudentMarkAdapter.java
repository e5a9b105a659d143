/*
 * Binds one editable mark row for each ClassStudent from StudentMarkView.getStudents() and writes
 * edits straight back into those student objects. For each row, onBindViewHolder decides whether
 * the mark, grade and remark fields are editable, using getPresentDays() and the listener's mark
 * and grade locks, and fills them from the student. Three TextWatchers, attached once per holder,
 * find the student by adapter position at edit time and update averageScore, gpa, active,
 * admissionNo and rollNumber. The remark and grade watchers rewrite the mark field, which in turn
 * fires the mark watcher. Throughout the adapter, -1 in averageScore or gpa means no score is set.
 */
package com.zennolix.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.AddMark.StudentMarkView;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ClassStudent;

import app.util.ImageUtils;
import app.util.NumberChecker;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class StudentMarkAdapter extends RecyclerView.Adapter<StudentMarkAdapter.MarkViewHolder> {
    
    /**
     * Read only in onBindViewHolder. The setters below do not notify the adapter, so a change
     * appears only when rows are next bound.
     */
    private boolean gradeVisible, remarkVisible;
    private final StudentMarkView markListener;
    
    public StudentMarkAdapter(StudentMarkView markListener) {
        this.markListener = markListener;
    }
    
    /**
     * setBackgroundColor replaces each field's drawable with a flat #eeeeee fill;
     * restoreBackgrounds undoes this using the drawables saved in the holder.
     */
    private void setDisabledBackgrounds(final MarkViewHolder holder) {
        holder.markField.setBackgroundColor(Color.parseColor("#eeeeee"));
        holder.gradeField.setBackgroundColor(Color.parseColor("#eeeeee"));
        holder.remarkField.setBackgroundColor(Color.parseColor("#eeeeee"));
    }
    
    /**
     * Needed for recycled holders: a row bound earlier as disabled or locked would otherwise keep
     * the flat fill.
     */
    private void restoreBackgrounds(final MarkViewHolder holder) {
        holder.markField.setBackground(holder.markBackground);
        holder.gradeField.setBackground(holder.gradeBackground);
        holder.remarkField.setBackground(holder.remarkBackground);
    }
    
    @Override
    public int getItemCount() {
        // With no listener the list counts as empty, which matches the early return in
        // onBindViewHolder.
        return markListener == null ? 0 : markListener.getStudents().size();
    }
    
    public void setGradeVisible(boolean gradeVisible) {
        this.gradeVisible = gradeVisible;
    }
    
    public void setRemarkVisible(boolean remarkVisible) {
        this.remarkVisible = remarkVisible;
    }
    
    @Override
    public void onBindViewHolder(final MarkViewHolder holder, int position) {
        if (markListener == null) return;
        
        final ClassStudent student = markListener.getStudents().get(position);
        
        // The name line shows getBloodGroup(). The roll line shows getDateOfBirth() and the reg
        // line shows photoUrl; when either value is empty or the literal text "null", only its
        // prefix is shown.
        holder.nameView.setText(student.getBloodGroup());
        
        if (!TextUtils.isEmpty(student.getDateOfBirth()) && !student.getDateOfBirth()
                .equalsIgnoreCase("null")) {
            holder.rollView.setText("Roll No. " + student.getDateOfBirth());
        } else {
            holder.rollView.setText("Roll No. ");
        }
        
        if (!TextUtils.isEmpty(student.photoUrl) && !student.photoUrl.equalsIgnoreCase("null")) {
            holder.regView.setText("Reg No. " + student.photoUrl);
        } else {
            holder.regView.setText("Reg No. ");
        }
        
        ImageUtils.loadImage(holder.photoView, student.getAddress(), 200);
        
        holder.gradeField.setVisibility(gradeVisible ? View.VISIBLE : View.GONE);
        holder.remarkField.setVisibility(remarkVisible ? View.VISIBLE : View.GONE);
        // The two row buttons appear only when classRank or sectionRank, respectively, equals 1.
        holder.addRemarkButton.setVisibility(student.classRank == 1 ? View.VISIBLE : View.GONE);
        holder.examSkillButton.setVisibility(student.sectionRank == 1 ? View.VISIBLE : View.GONE);
        holder.markField.setHint(R.string.marks);
        
        // A nonzero getPresentDays() makes the row editable, subject to the locks. Zero disables
        // all three fields, and the watchers also ignore such rows.
        if (student.getPresentDays() != 0) {
            // Backgrounds are restored first and the grey fill is then reapplied only to locked
            // fields, so each bind starts from the original look.
            restoreBackgrounds(holder);
            if (markListener.isMarksLocked()) {
                holder.markField.setFocusableInTouchMode(false);
                holder.markField.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                holder.markField.setFocusableInTouchMode(true);
            }
            // Remarks have no lock, so they stay editable on every editable row.
            holder.remarkField.setFocusableInTouchMode(true);
            if (markListener.isGradeLocked()) {
                holder.gradeField.setFocusableInTouchMode(false);
                holder.gradeField.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                holder.gradeField.setFocusableInTouchMode(true);
            }
            
            // averageScore wins whenever it is set, and gpa is shown only while averageScore is
            // -1. For example, gpa 3.5 with averageScore -1 shows 3.5, while gpa 3.5 with
            // averageScore 42 shows 42. The cursor is then placed at the end of the text.
            if (student.getGpa() > -1 && student.getAverageScore() == -1) {
                holder.markField.setText(NumberChecker.format(student.getGpa()));
                holder.markField.setSelection(holder.markField.length());
            } else if (student.getAverageScore() > -1) {
                holder.markField.setText(NumberChecker.format(student.getAverageScore()));
                holder.markField.setSelection(holder.markField.length());
            } else {
                holder.markField.setText("");
            }
        } else {
            setDisabledBackgrounds(holder);
            holder.markField.setFocusableInTouchMode(false);
            holder.gradeField.setFocusableInTouchMode(false);
            holder.remarkField.setFocusableInTouchMode(false);
            // Disabled rows show only gpa, never averageScore.
            holder.markField.setText(
                    student.getGpa() > -1 ? NumberChecker.format(student.getGpa()) : "");
        }
        
        // On an editable row, setting these texts fires the remark and grade watchers. They store
        // the text back into admissionNo or rollNumber and may rewrite the mark field, which fires
        // the mark watcher in turn.
        holder.remarkField.setText(student.admissionNo);
        holder.gradeField.setText(student.rollNumber);
        holder.markField.setTag(position);
        
        // Dims the button to half alpha and blocks clicks for 150 ms, so a quick repeat tap does
        // not open the details twice.
        holder.addRemarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setClickable(false);
                view.setAlpha(0.5f);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1f);
                        view.setClickable(true);
                    }
                }, 150);
                
                markListener.showStudentDetails(student);
            }
        });
        
        // Unlike the remark button, this one has no timed restore here. The dimmed button and the
        // row's progress bar are handed to updateStudentRow together with the student.
        holder.examSkillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setClickable(false);
                view.setAlpha(0.3f);
                markListener.updateStudentRow(student, holder.examSkillButton, holder.progressBar);
            }
        });
    }
    
    @Override
    public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mstudent_mark_row, parent, false));
    }
    
    /**
     * Not static, because the watchers below reach the adapter's markListener.
     */
    protected class MarkViewHolder extends RecyclerView.ViewHolder {
        
        protected View rootView;
        protected MyTextView nameView, rollView, regView, addRemarkButton, examSkillButton;
        protected ProgressBar progressBar;
        protected MyEditText markField, remarkField, gradeField;
        private final ImageView photoView;
        /**
         * The original field backgrounds, captured before any bind can replace them, for use by
         * restoreBackgrounds.
         */
        private final Drawable markBackground, gradeBackground, remarkBackground;
        
        public MarkViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            
            nameView = itemView.findViewById(R.id.name);
            rollView = itemView.findViewById(R.id.roll);
            regView = itemView.findViewById(R.id.tvReg);
            photoView = itemView.findViewById(R.id.userPic);
            markField = itemView.findViewById(R.id.mark);
            remarkField = itemView.findViewById(R.id.attendanceRemark);
            gradeField = itemView.findViewById(R.id.grade);
            addRemarkButton = itemView.findViewById(R.id.tvAddRemark);
            examSkillButton = itemView.findViewById(R.id.tvExamSkill);
            progressBar = itemView.findViewById(R.id.pbBar);
            markBackground = markField.getBackground();
            gradeBackground = gradeField.getBackground();
            remarkBackground = remarkField.getBackground();
            
            // One tinted drawable instance is set as the background of both buttons.
            Drawable background = ViewUtils2.tintDrawableFromColorRes(addRemarkButton.getContext(),
                    R.drawable.round_corner_rectangle, R.color.colorPrimary);
            ViewUtils2.setViewBackground(addRemarkButton, background);
            ViewUtils2.setViewBackground(examSkillButton, background);
            
            // Watchers are added once per holder, not on each bind, so each one finds its student
            // through getAdapterPosition() when the text changes. NO_POSITION means the holder has
            // no current adapter row, and the watcher returns early.
            markField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                }
                
                @Override
                public void afterTextChanged(Editable editable) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ClassStudent student = markListener.getStudents()
                            .get(position);
                    if (student.getPresentDays() == 0) return;
                    
                    // Clearing the mark unsets both averageScore and gpa. The row stays active
                    // only if its remark text (admissionNo) is non-empty.
                    if (TextUtils.isEmpty(editable)) {
                        student.setAverageScore(-1);
                        if (TextUtils.isEmpty(student.admissionNo)) {
                            student.setActive(false);
                        } else {
                            student.setActive(true);
                        }
                        if (student.getGpa() > -1) {
                            student.setGpa(-1);
                        }
                    } else {
                        final float enteredScore;
                        try {
                            enteredScore = Float.parseFloat(editable.toString());
                            // Entries above getSectionId() are rejected. With a limit of 50,
                            // typing 62 shows the toast ending in "50 marks", empties the field
                            // and marks the student inactive, while typing 45 stores averageScore
                            // 45 and marks the student active.
                            if (enteredScore > student.getSectionId()) {
                                // detach while clearing so the reset does not re-enter this watcher
                                markField.removeTextChangedListener(this);
                                ToastUtils.showToast(markField.getContext(),
                                        markField.getContext().getString(R.string.you_cant_give_more_than) +
                                                " " + student.getSectionId() + " marks");
                                markField.setText("");
                                student.setAverageScore(-1);
                                student.setActive(false);
                                markField.addTextChangedListener(this);
                            } else {
                                student.setAverageScore(enteredScore);
                                student.setActive(true);
                            }
                        } catch (Exception e) {
                            student.setAverageScore(-1);
                            student.setActive(false);
                        }
                    }
                }
            });
            
            remarkField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                }
                
                @Override
                public void afterTextChanged(Editable editable) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ClassStudent student = markListener.getStudents()
                            .get(position);
                    if (student.getPresentDays() == 0) return;
                    
                    // Whitespace-only text counts as empty. A cleared remark empties the mark
                    // field only when no averageScore is set. That empty text then fires the mark
                    // watcher, so for example gpa 3.5 with averageScore -1 ends with gpa -1 and
                    // the row inactive.
                    if (TextUtils.isEmpty(editable) || editable.toString().trim().isEmpty()) {
                        student.admissionNo = "";
                        if (student.getAverageScore() == -1) {
                            markField.setText("");
                        }
                    } else {
                        // The raw, untrimmed text is stored. Rewriting the mark field fires the
                        // mark watcher again, which parses the shown value, so a displayed gpa of
                        // 3.5 becomes averageScore 3.5 if it does not exceed getSectionId().
                        student.admissionNo = editable.toString();
                        if (student.getGpa() > -1 && student.getAverageScore() == -1) {
                            markField.setText(NumberChecker.format(student.getGpa()));
                        } else if (student.getAverageScore() > -1) {
                            markField.setText(NumberChecker.format(student.getAverageScore()));
                        } else {
                            markField.setText("");
                        }
                    }
                }
            });
            
            gradeField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                }
                
                @Override
                public void afterTextChanged(Editable editable) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ClassStudent student = markListener.getStudents()
                            .get(position);
                    if (student.getPresentDays() == 0) return;
                    
                    // Follows the same rules as the remark watcher, applied to rollNumber. When
                    // the mark is cleared, the mark watcher checks only admissionNo for activity,
                    // so a blank grade does not by itself make the row inactive.
                    if (TextUtils.isEmpty(editable) || editable.toString().trim().isEmpty()) {
                        student.rollNumber = "";
                        if (student.getAverageScore() == -1) {
                            markField.setText("");
                        }
                    } else {
                        student.rollNumber = editable.toString();
                        if (student.getGpa() > -1 && student.getAverageScore() == -1) {
                            markField.setText(NumberChecker.format(student.getGpa()));
                        } else if (student.getAverageScore() > -1) {
                            markField.setText(NumberChecker.format(student.getAverageScore()));
                        } else {
                            markField.setText("");
                        }
                    }
                }
            });
        }
    }
}
