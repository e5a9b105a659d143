/*
 * Shows the exams held by an ExamListFragment as rows of the shared online_exam_items_row layout,
 * with the scheduled date, start and end times, duration, maximum mark and paper of each exam. The
 * adapter keeps no list of its own: getItemCount and onBindViewHolder both read the fragment's
 * getItems() on every call, so the fragment's list and the adapter's notifications must stay in
 * step. Tapping anywhere on a row briefly disables that row and hands the bound exam to the
 * fragment's onExamSelected.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.OnlineExam;
import exam.presenter.ExamListFragment;

public class ExamScheduleAdapter extends RecyclerView.Adapter<ExamScheduleAdapter.ExamScheduleViewHolder> {

    /**
     * Acts as both the data source and the click target; when it is null the list shows as empty,
     * because getItemCount returns 0 and binding returns early.
     */
    private ExamListFragment examListFragment;

    public ExamScheduleAdapter(ExamListFragment examListFragment) {
        this.examListFragment = examListFragment;
    }

    /**
     * Runs ViewUtils2.disableTemporarily on the tapped view before forwarding, so the row is
     * disabled while the fragment handles the selection.
     */
    private void openExamDetail(OnlineExam exam, View button) {
        ViewUtils2.disableTemporarily(button);
        examListFragment.onExamSelected(exam);
    }

    @Override
    public void onBindViewHolder(ExamScheduleViewHolder holder, int position) {

        if (examListFragment == null) {
            return;
        }

        // The position is used as an index into the fragment's live list, so the list must still
        // hold at least getItemCount() entries when a row is bound.
        OnlineExam exam = examListFragment.getItems().get(position);
        holder.name.setText(exam.name);
        // The labels are joined with no space after the colon, giving text such as "Exam Date:"
        // followed at once by scheduledDate.
        holder.date.setText("Exam Date:" + exam.scheduledDate);
        holder.time.setText("Start Time-" + exam.startTime + ", End Time-" + exam.endTime);
        holder.duration.setText("Duration:" + exam.duration + ", Max Mark:" + exam.maxMark);
        holder.paper.setText(exam.paper);

        // A new listener is set on every bind, so a recycled row always opens the exam it
        // currently shows rather than an earlier one.
        holder.root.setOnClickListener(v -> {
            openExamDetail(exam, v);
        });
    }

    @Override
    public ExamScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        return new ExamScheduleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (examListFragment == null) {
            return 0;
        }
        return examListFragment.getItems().size();
    }

    protected static class ExamScheduleViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView name;
        protected MyTextView date;
        protected MyTextView time;
        protected MyTextView duration;
        protected MyTextView paper;

        protected View root;

        public ExamScheduleViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            name = itemView.findViewById(R.id.tvName);
            date = itemView.findViewById(R.id.tvDate);
            time = itemView.findViewById(R.id.tvTime);
            duration = itemView.findViewById(R.id.tvDuration);
            paper = itemView.findViewById(R.id.tvPaper);

            // The layout's action label is made INVISIBLE rather than GONE, so it keeps its space,
            // and the arrow is shown in its place.
            View action = itemView.findViewById(R.id.tvAction);
            action.setVisibility(View.INVISIBLE);

            View arrow = itemView.findViewById(R.id.ivArrow);
            arrow.setVisibility(View.VISIBLE);
        }
    }
}
