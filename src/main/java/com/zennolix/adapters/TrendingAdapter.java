/*
 * Shows a list of trending entries, each with its title and an icon, and reports a tap on an entry
 * to the dashboard by the entry's id. Items arrive through setItems, which replaces the adapter's
 * own list and redraws; each holder binds its entry and wires the tap through onItemClick.
 */
package com.zennolix.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.zennolix.ho.R;
import com.zennolix.models.Enquiry;

import java.util.ArrayList;

import dashboard.DashboardView;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {

    /**
     * Starts empty, so the list shows nothing until setItems is called.
     */
    private ArrayList<Enquiry> items = new ArrayList<>();
    private DashboardView listener;

    public TrendingAdapter(DashboardView listener) {
        this.listener = listener;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not shown until setItems is called again.
     */
    public void setItems(ArrayList<Enquiry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TrendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trending_view, parent, false);
        return new TrendingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingViewHolder holder, int position) {

        Enquiry item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class TrendingViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleText;
        private ImageView iconImage;

        public TrendingViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.tvTitle);
            iconImage = itemView.findViewById(R.id.ivIcon);
        }

        private void onItemClick(Enquiry item, View view) {

            // An id of 0 is ignored, so such an entry shows but reports no selection.
            if (item.id == 0) {
                return;
            }
            listener.onCategorySelected(item.id);
        }

        public void bind(Enquiry item) {

            titleText.setText(item.title);

            // With no icon URL a built-in trending icon is shown; otherwise the URL is loaded at
            // the view's current width, fitted inside and then cut to a circle.
            if (TextUtils.isEmpty(item.iconUrl)) {
                iconImage.setImageResource(R.drawable.ic_baseline_trending_up_24);
            } else {
                // Passing the view to Glide.with binds the load to that view's lifecycle.
                Glide.with(iconImage)
                        .load(item.iconUrl)
                        .override(iconImage.getWidth())
                        .transform(new CenterInside(), new CircleCrop())
                        .into(iconImage);
            }
            // The listener is set on each bind, so a recycled holder always reports the entry it
            // currently shows.
            rootView.setOnClickListener(v -> {
                onItemClick(item, v);
            });
        }
    }
}
