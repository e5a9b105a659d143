/*
 * Binds the exams of an ExamListFragment into online_exam_items_row rows and adds an action label
 * whose text, color and visibility depend on each exam's state and url. Count and binding both
 * read the fragment's getItems() live. Only the action label takes taps, and a tap is passed to
 * the fragment's onExamSelected only when the exam's url has more than three characters.
 */
package com.zennolix.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.OnlineExam;
import exam.presenter.ExamListFragment;

public class OnlineExamAdapter extends RecyclerView.Adapter<OnlineExamAdapter.OnlineExamViewHolder> {

    /**
     * Supplies the list, the Context used for tinting and the selection handler; when it is null
     * the list is empty.
     */
    private ExamListFragment examListFragment;

    public OnlineExamAdapter(ExamListFragment examListFragment) {
        this.examListFragment = examListFragment;
    }

    @Override
    public void onBindViewHolder(OnlineExamViewHolder holder, int position) {

        if (examListFragment == null) {
            return;
        }

        OnlineExam exam = examListFragment.getItems().get(position);
        holder.name.setText(exam.name);
        // Unlike the schedule list, this date comes from examDate.
        holder.date.setText("Exam Date:" + exam.examDate);
        holder.time.setText("Start Time-" + exam.startTime + ", End Time-" + exam.endTime);
        holder.duration.setText("Duration:" + exam.duration + ", Max Mark:" + exam.maxMark);
        holder.paper.setText(exam.paper);
        holder.action.setText(exam.actionLabel);
        // Made visible on every bind, so a recycled holder that was hidden for an earlier exam
        // shows the label again.
        holder.action.setVisibility(View.VISIBLE);
        // The rounded background is tinted orange when state is 0 and with the present color for
        // any other state, using getHomeScreen() as the Context.
        ViewUtils2.setViewBackground(holder.action, ViewUtils2.tintDrawableFromColorRes(examListFragment.getHomeScreen(), R.drawable.round_corner_rectangle, exam.state == 0 ? R.color.orange : R.color.present));
        // A state-0 exam with no url hides the label but keeps its space. An exam in any other
        // state keeps the label visible even with an empty url.
        if (exam.state == 0 && TextUtils.isEmpty(exam.url)) {
            holder.action.setVisibility(View.INVISIBLE);
        }

        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A url must be non-empty and longer than 3 characters. For example "abc" is
                // ignored and "abcd" is accepted, so a visible label with a short or empty url
                // does nothing when tapped.
                if (!TextUtils.isEmpty(exam.url) && exam.url.length() > 3) {
                    ViewUtils2.disableTemporarily(v);
                    examListFragment.onExamSelected(exam);
                }
            }
        });
    }

    @Override
    public OnlineExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        return new OnlineExamViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (examListFragment == null) {
            return 0;
        }
        return examListFragment.getItems().size();
    }

    protected static class OnlineExamViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView name;
        protected MyTextView date;
        protected MyTextView time;
        protected MyTextView duration;
        protected MyTextView paper;
        protected MyTextView action;

        protected View root;

        public OnlineExamViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            name = itemView.findViewById(R.id.tvName);
            date = itemView.findViewById(R.id.tvDate);
            time = itemView.findViewById(R.id.tvTime);
            duration = itemView.findViewById(R.id.tvDuration);
            paper = itemView.findViewById(R.id.tvPaper);
            action = itemView.findViewById(R.id.tvAction);
        }
    }
}
