/*
 * Lists exam results, one row per map in the list passed to the constructor, filling subject,
 * marks and grade text from the "subject", "marks" and "grade" keys. The adapter keeps the
 * caller's list reference rather than a copy, so later changes to that list appear once the caller
 * notifies the adapter.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamResultAdapter extends RecyclerView.Adapter<ExamResultAdapter.ExamResultViewHolder> {
    private ArrayList<HashMap<String, String>> items;

    /**
     * Only the reference is stored; a null list makes getItemCount throw on its first call.
     */
    public ExamResultAdapter(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ExamResultViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        holder.subjectText.setText(item.get("subject"));
        holder.marksText.setText(item.get("marks"));
        // Each value is shown exactly as stored, so marks such as "87" are not formatted, and a
        // missing key yields null from get.
        holder.gradeText.setText(item.get("grade"));
    }

    @Override
    public ExamResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View holderView = LayoutInflater.from(context).inflate(R.layout.mexam_result_row, parent, false);

        return new ExamResultViewHolder(holderView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter; the three text views are
     * looked up once per inflated row.
     */
    protected static class ExamResultViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView subjectText;
        protected MyTextView gradeText;
        protected MyTextView marksText;
        protected View rootView;

        public ExamResultViewHolder(View view) {
            super(view);
            rootView = view;
            subjectText = view.findViewById(R.id.subject);
            gradeText = view.findViewById(R.id.grade);
            marksText = view.findViewById(R.id.marks);
        }
    }


}
