/*
 * Shows exam subjects in a list, one row per map in the list given to the constructor. Each row
 * puts the map's "subject", "date" and "time" values into three text views. No other keys are
 * read.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamSubjectAdapter extends RecyclerView.Adapter<ExamSubjectAdapter.ExamSubjectViewHolder>
{
    /**
     * Kept as passed in; both getItemCount and binding read this same list.
     */
    private ArrayList<HashMap<String, String>> items;

    public ExamSubjectAdapter(ArrayList<HashMap<String, String>> items)
    {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ExamSubjectViewHolder holder, int position)
    {
        // Position indexes the list directly, so the row order matches the list order.
        final HashMap<String, String> item = items.get(position);
        holder.subjectView.setText(item.get("subject"));
        holder.dateView.setText(item.get("date"));
        holder.timeView.setText(item.get("time"));
    }

    @Override
    public ExamSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.mexam_subject_list_row, parent, false);
        return new ExamSubjectViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class ExamSubjectViewHolder extends RecyclerView.ViewHolder
    {
        protected View itemView;
        protected MyTextView subjectView;
        protected MyTextView dateView;
        protected MyTextView timeView;

        public ExamSubjectViewHolder(View v)
        {
            super(v);
            // Keeps the row root as well as the three text views found by id.
            itemView = v;
            subjectView = v.findViewById(R.id.subject);
            dateView = v.findViewById(R.id.date);
            timeView = v.findViewById(R.id.time);
        }
    }
}
