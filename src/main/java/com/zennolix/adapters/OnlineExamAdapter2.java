/*
 * Lists attempted online exams, each row showing name, date, title, duration and paper, with a
 * "Review Exam" action that opens the exam's url in OnlineExamWebview. Rows live in a list owned
 * by the adapter that only grows through addExams. Styling, fonts and fixed text are set once per
 * holder, while bind only fills in data and the click handler.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.webview.OnlineExamWebview;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttemptedUser;

import java.util.ArrayList;

import app.uiscale.FontManager;
import app.util.ViewUtils2;

public class OnlineExamAdapter2 extends RecyclerView.Adapter<OnlineExamAdapter2.ExamViewHolder> {
    private ArrayList<AttemptedUser> exams;
    public OnlineExamAdapter2(){
        this.exams = new ArrayList<>();
    }

    /**
     * Appends after the rows already held, adding the elements to the adapter's own list. It does
     * not notify, so the RecyclerView shows the new rows only after a notify call.
     */
    public void addExams(ArrayList<AttemptedUser> exams){
        this.exams.addAll(exams);
    }

    private static void openExam(AttemptedUser exam,View view){
        // Needs a url longer than three characters, so "abc" opens nothing; disableTemporarily
        // then guards against a quick second tap.
        if (!TextUtils.isEmpty(exam.url) && exam.url.length() > 3) {
            ViewUtils2.disableTemporarily(view);
            view.getContext().startActivity(new Intent(view.getContext(), OnlineExamWebview.class).putExtra("title", exam.title).putExtra("url", exam.url));
        }
    }
    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        final AttemptedUser exam = exams.get(position);
        holder.nameView.setText(exam.name);
        holder.dateView.setText(exam.date);
        // The title goes into the tvTime view.
        holder.timeView.setText(exam.title);
        holder.durationView.setText(exam.duration);
        holder.paperView.setText(exam.paper);
        // INVISIBLE rather than GONE keeps the action's space, so rows without a url keep the same
        // layout.
        holder.actionView.setVisibility(TextUtils.isEmpty(exam.url) ? View.INVISIBLE : View.VISIBLE);
        holder.actionView.setOnClickListener(view -> openExam(exam,view));
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.exams.size();
    }

    protected static class ExamViewHolder extends RecyclerView.ViewHolder{
        protected View itemView;
        protected MyTextView nameView;
        protected MyTextView dateView;
        protected MyTextView timeView;
        protected MyTextView durationView;
        protected MyTextView paperView;
        protected MyTextView actionView;

        public ExamViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.nameView = itemView.findViewById(R.id.tvName);
            this.dateView = itemView.findViewById(R.id.tvDate);
            this.timeView = itemView.findViewById(R.id.tvTime);
            this.durationView = itemView.findViewById(R.id.tvDuration);
            this.paperView = itemView.findViewById(R.id.tvPaper);
            this.actionView = itemView.findViewById(R.id.tvAction);
            // These are fixed per holder: the action text, the hidden arrow, the orange and light
            // blue rounded backgrounds and the fonts are the same for every row, so bind never has
            // to reset them.
            this.actionView.setText("Review Exam");
            itemView.findViewById(R.id.ivArrow).setVisibility(View.INVISIBLE);
            ViewUtils2.setViewBackground(actionView, ViewUtils2.tintDrawableFromColorRes(actionView.getContext(), R.drawable.round_corner_rectangle, R.color.orange));
            ViewUtils2.setViewBackground(paperView, ViewUtils2.tintDrawableFromColorRes(actionView.getContext(), R.drawable.round_corner_rectangle, R.color.light_blue));
            paperView.setTextColor(Color.WHITE);

            FontManager fontManager = FontManager.getInstance(itemView.getContext());
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);
            // Horizontal padding only, so the tinted background of the paper label reaches size_5
            // past the text on each side.
            paperView.setPadding(padding,0,padding,0);
            paperView.setTypeface(fontManager.regularFont);
            timeView.setTypeface(fontManager.regularFont);

        }
    }
}
