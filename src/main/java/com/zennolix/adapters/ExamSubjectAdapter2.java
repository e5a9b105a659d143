/*
 * Shows a list of exam subjects, one row per entry, each with the subject name, its time slot and
 * one further name picked for the whole list by the flag given at construction.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ExamSubject;

import java.util.ArrayList;

/**
 * The list and the flag are fixed when the adapter is built; rows are read from that same list at
 * each bind.
 */
public class ExamSubjectAdapter2 extends RecyclerView.Adapter<ExamSubjectAdapter2.SubjectViewHolder> {

    private ArrayList<ExamSubject> subjects;
    /**
     * Chooses what a row shows besides subject and time slot: true (a teacher) the class name,
     * false the teacher's name, for every row.
     */
    private boolean showPrimaryField;

    public ExamSubjectAdapter2(ArrayList<ExamSubject> subjects, boolean showPrimaryField) {
        this.subjects = subjects;
        this.showPrimaryField = showPrimaryField;
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mexam_subject_list_row, parent, false);
        return new SubjectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {

        ExamSubject subj = subjects.get(position);

        // The view held as dateText receives the time slot, and the one held as timeText receives
        // the chosen name.
        holder.subjectText.setText(subj.getSubjectName());
        holder.dateText.setText(subj.getTimeSlot());
        // Only one of the two names is shown, and the time slot is shown either way.
        holder.timeText.setText(showPrimaryField ? subj.getClassName() : subj.getTeacherName());
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * Holds the row's three text views, looked up once when the row is created.
     */
    protected static class SubjectViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected MyTextView subjectText, dateText, timeText;

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            subjectText = itemView.findViewById(R.id.subject);
            dateText = itemView.findViewById(R.id.date);
            timeText = itemView.findViewById(R.id.time);

        }
    }
}
