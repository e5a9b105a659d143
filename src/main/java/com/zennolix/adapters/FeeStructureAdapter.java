/*
 * Lists fee entries from a FeeListFragment, where each entry is a HashMap of strings read by the
 * keys "month", "amount" and "expected_amount", in the mfee_structure_row layout. The item count
 * and each bind read the fragment's getDataList() live. A null fragment gives an empty list.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.HashMap;

import school.fee.FeeListFragment;

public class FeeStructureAdapter extends RecyclerView.Adapter<FeeStructureAdapter.FeeViewHolder> {

    private FeeListFragment dataSource;

    public FeeStructureAdapter(FeeListFragment dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(FeeViewHolder holder, int position) {
        if (dataSource == null) {
            return;
        }

        // HashMap.get returns null for any of the three keys that is absent, and that null is what
        // is passed to setText.
        HashMap<String, String> map = dataSource.getDataList().get(position);
        holder.month.setText(map.get("month"));
        holder.amount.setText(map.get("amount"));
        // The column the holder calls paid is filled from the "expected_amount" key.
        holder.paid.setText(map.get("expected_amount"));
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mfee_structure_row, parent, false);
        return new FeeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (dataSource == null) {
            return 0;
        }
        return dataSource.getDataList().size();
    }

    protected static class FeeViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView month;
        protected MyTextView amount;
        protected MyTextView paid;

        public FeeViewHolder(View itemView) {
            super(itemView);
            month = itemView.findViewById(R.id.month);
            amount = itemView.findViewById(R.id.amount);
            // The paid divider and column are made visible once, when the row view is created, so
            // the setting stays in place for every later bind of that holder.
            itemView.findViewById(R.id.dividerPaid).setVisibility(View.VISIBLE);
            paid = itemView.findViewById(R.id.paid);
            paid.setVisibility(View.VISIBLE);
        }
    }
}
