/*
 * Lists the SyllabusItem entries from SyllabusView.getItems(), one titled row each, and forwards a
 * row tap to openSyllabusPdf together with the item and the tapped view. Each bind gives the row's
 * indicator a new random opaque tint, so a row's colour changes when it scrolls back into view or
 * the list refreshes.
 */
package com.zennolix.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import syllabuslist.SyllabusView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.SyllabusItem;

import java.util.Random;

public class SyllabusAdapter extends RecyclerView.Adapter<SyllabusAdapter.SyllabusViewHolder> {
    
    /**
     * May be null, in which case onBindViewHolder and getItemCount treat the list as empty.
     */
    SyllabusView syllabusListener;
    
    public SyllabusAdapter(SyllabusView syllabusListener) {
        this.syllabusListener = syllabusListener;
    }
    
    /**
     * Alpha is fixed at 255 and each colour channel is drawn from 0..255, so the tint is always
     * opaque. A new Random is created on every call, so rows share no sequence.
     */
    private void applyRandomTint(SyllabusViewHolder holder) {
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        // A one-entry ColorStateList keyed on state_enabled applies the colour to the indicator
        // while it is enabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_enabled}}, // enabled
                new int[] {color});
        holder.indicatorView.setSupportBackgroundTintList(colorStateList);
    }
    
    @Override
    public void onBindViewHolder(SyllabusViewHolder holder, int position) {
        if (syllabusListener == null) return;
        final SyllabusItem item = syllabusListener.getItems()
                .get(position);
        
        holder.titleView.setText(item.getName());
        applyRandomTint(holder);
        // The listener is set on every bind, so a recycled row reports the item it currently
        // shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                syllabusListener.openSyllabusPdf(item, v);
            }
        });
    }
    
    @Override
    public SyllabusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SyllabusViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.syllabus_items_row, parent, false));
    }
    
    @Override
    public int getItemCount() {
        return syllabusListener == null ? 0 : syllabusListener.getItems().size();
    }
    
    protected static class SyllabusViewHolder extends RecyclerView.ViewHolder {
        
        protected View rootView;
        protected MyTextView titleView, indicatorView;
        
        public SyllabusViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            
            titleView = itemView.findViewById(R.id.name);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }
}
