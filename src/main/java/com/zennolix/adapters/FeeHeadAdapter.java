/*
 * Lists fee heads with a checkbox on each row and lets the user toggle a head by tapping anywhere
 * on the row. The selection lives in each FeeHead's selected field inside the caller's list, not
 * in the views, so the caller reads the choices back from those same objects; binding copies the
 * flag into the checkbox.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.FeeHead;

import java.util.ArrayList;

public class FeeHeadAdapter extends RecyclerView.Adapter<FeeHeadAdapter.FeeHeadViewHolder> {
    private ArrayList<FeeHead> items;

    public FeeHeadAdapter(ArrayList<FeeHead> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(FeeHeadViewHolder holder, int position) {
        FeeHead item = items.get(position);
        holder.monthText.setText(item.name);
        // Concatenating with an empty string turns the amount into text whatever its numeric type,
        // so an amount of 1500 shows as "1500".
        holder.amountText.setText(item.amount+"");
        holder.checkBox.setChecked(item.selected);
        // A fresh listener replaces the old one on every bind, so a recycled row always toggles
        // the item it currently shows, using the position captured at bind time.
        holder.itemView.setOnClickListener(v -> toggleItem(item, position, v));
    }

    private void toggleItem(FeeHead item, int position, View v) {
        // Only the model flag is flipped; the checkbox changes because notifyItemChanged triggers
        // a rebind that copies the new flag into it.
        item.selected = !item.selected;
        notifyItemChanged(position);
    }

    @Override
    public FeeHeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View holderView = LayoutInflater.from(context).inflate(R.layout.mheadfee_row, parent, false);

        return new FeeHeadViewHolder(holderView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    protected static class FeeHeadViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView monthText;
        protected MyTextView amountText;
        protected CheckBox checkBox;

        public FeeHeadViewHolder(View view) {
            super(view);
            monthText = view.findViewById(R.id.month);
            amountText = view.findViewById(R.id.amount);
            checkBox = view.findViewById(R.id.cbSelect);
            // The checkbox is made non-clickable so taps reach the row listener; otherwise the box
            // could toggle its own state without changing item.selected.
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
        }
    }
}
