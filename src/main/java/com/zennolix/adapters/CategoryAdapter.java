/*
 * Shows a list of categories as rows with a title and an icon, and reports the id of a tapped
 * category to the DashboardView passed in. The adapter keeps the caller's list by reference, so
 * the caller must notify the adapter after changing that list.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.ho.R;
import com.zennolix.models.Category;

import java.util.ArrayList;

import dashboard.DashboardView;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private DashboardView listener;
    /**
     * Read directly on every bind and count, and positions index into it, so rows follow its
     * order.
     */
    private ArrayList<Category> categories;

    public CategoryAdapter(DashboardView listener, ArrayList<Category> categories){
        this.listener = listener;
        this.categories = categories;
    }
    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_view, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView titleView;
        private final ImageView iconView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.iconView = itemView.findViewById(R.id.ivIcon);
        }

        public void bind(Category category) {
            titleView.setText(category.getName());
            // getIcon must return a drawable resource id, because the value goes to
            // setImageResource.
            iconView.setImageResource(category.getIcon());
            // Each bind replaces the row's click listener, so a recycled row reports the category
            // it shows now, not an earlier one.
            itemView.setOnClickListener(view -> onCategoryClick(category, view));
        }

        private void onCategoryClick(Category category, View view) {
            // Only the id reaches the listener; the name and icon stay in this row.
            listener.onCategorySelected(category.id);
        }
    }
}
