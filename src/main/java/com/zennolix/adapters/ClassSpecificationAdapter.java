/*
 * Lists class specifications as rows with a coloured initial badge and passes a tapped row to one
 * of two host views. The constructor decides the mode: the AlmanacPagingView one sets isHomework
 * and the SpecificationView one clears it. Every later method reads its list from, and sends
 * clicks to, only the host for that mode. Each bind takes the colour slot from the row position,
 * so a recycled row keeps the colour of its position.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;

import homework.AlmanacPagingView;

import marks.SpecificationView;

@Keep
public class ClassSpecificationAdapter extends RecyclerView.Adapter<ClassSpecificationAdapter.ClassSpecificationViewHolder>
{
    /**
     * Only one of the two hosts is set, the one passed to the constructor used; the other stays
     * null.
     */
    AlmanacPagingView mHomeworkView;
    SpecificationView mSelectClassView;

    /**
     * Fixed at construction; true means rows come from mHomeworkView and clicks go to it.
     */
    private boolean isHomework;

    /**
     * Set from the row position before each bind, so a row's colour depends only on its
     * position.
     */
    private int index = 0;

    public ClassSpecificationAdapter(AlmanacPagingView mHomeworkView)
    {
        this.mHomeworkView = mHomeworkView;
        isHomework = true;
    }

    public ClassSpecificationAdapter(SpecificationView mSelectClassView)
    {
        this.mSelectClassView = mSelectClassView;
        isHomework = false;
    }

    /**
     * Applies one of ten tints to the indicator, then advances the counter. It wraps after 9, so
     * the 11th row uses colour 0 again.
     */
    private void setIndicateColor(ClassSpecificationViewHolder holder, Context ctx) {
        if (index == 10)
            index = 0;

        if (index == 0)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.colorPrimary));
        else if (index == 1)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.orange));
        else if (index == 2)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_blue_dark));
        else if (index == 3)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_green_light));
        else if (index == 4)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_orange_light));
        else if (index == 5)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_blue_bright));
        else if (index == 6)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_orange_dark));
        else if (index == 7)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_green_dark));
        else if (index == 8)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_purple));
        else if (index == 9)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.present));
        else
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.absent));
        index++;
    }

    @Override
    public int getItemCount() {
        // In homework mode a null host counts as zero rows.
        return (isHomework) ?
                (mHomeworkView == null) ? 0 : mHomeworkView.getSpecifications().size() :
                mSelectClassView.getSpecifications().size();
    }

    @Override
    public void onBindViewHolder(final ClassSpecificationViewHolder holder, int position)
    {
        if (isHomework) {
            // Matches the null check in getItemCount for homework mode.
            if (mHomeworkView == null)
                return;
        }

        final Specification spec = (isHomework) ?
                mHomeworkView.getSpecifications().get(position) :
                mSelectClassView.getSpecifications().get(position);

        // A boolean resource picks the title format. With it set, class "5" and section "A" give
        // "5-A". Without it, "Class " is prefixed unless the name already starts with "Class", so
        // both "5" and "Class 5" become "Class 5-A". An empty section drops the dash.
        if (holder.itemView.getResources().getBoolean(R.bool.is_remove_class_label)) {
            holder.titleView.setText(spec.getClassName() + (!TextUtils.isEmpty(spec.getSectionName()) ? "-" + spec.getSectionName() : ""));
        } else
            holder.titleView.setText((spec.getClassName().startsWith("Class") ? "" : "Class ") + spec.getClassName() + (!TextUtils.isEmpty(spec.getSectionName()) ? "-" + spec.getSectionName() : ""));
        // The badge shows the first character of the class name, for example "C" for "Class 5".
        holder.indicatorView.setText("" + spec.getClassName().charAt(0));
        // Position 23 gives index 3, so setIndicateColor applies holo_green_light and leaves index
        // at 4.
        index = position % 10;
        setIndicateColor(holder, holder.titleView.getContext());

        // A new listener is set on each bind so a recycled holder acts on the spec bound last.
        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Homework mode creates homework for the class; the other mode loads its
                // specifications and receives the row's progress bar and tapped view.
                if(isHomework)
                    mHomeworkView.createHomework(spec);
                else
                    mSelectClassView.loadSpecifications(spec, holder.progressBar, v);
            }
        });
    }

    @Override
    public ClassSpecificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.malmanac_items_row, parent, false);
        return new ClassSpecificationViewHolder(v);
    }

    protected static class ClassSpecificationViewHolder extends RecyclerView.ViewHolder
    {
        protected View rowView;
        protected MyTextView titleView;
        protected MyTextView subTitleView;
        protected MyTextView agoView;
        protected MyTextView indicatorView;
        protected ProgressBar progressBar;

        public ClassSpecificationViewHolder(View v)
        {
            super(v);

            rowView = v;
            titleView = v.findViewById(R.id.title);
            subTitleView = v.findViewById(R.id.subTitle);
            agoView = v.findViewById(R.id.ago);
            indicatorView = v.findViewById(R.id.indiCircle);
            progressBar = v.findViewById(R.id.mProgressBar);
            // The ago and subtitle views are hidden on every row, leaving only the title, which is
            // centred vertically.
            agoView.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);
            // The cast requires the title block's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.findViewById(R.id.llTitle).getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
    }
}
