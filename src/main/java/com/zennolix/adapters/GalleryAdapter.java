/*
 * Shows thumbnail rows for one of two sources: albums from a GalleryView, or items from an
 * UpdatesView. Each item is a string map read for "title" and "image_name", and for albums also
 * "photo_count". Album rows show a photo count; the other rows hide it and show a play icon. A tap
 * passes the item's map to addItem or openItem, then blocks clicks on the row for 100 ms.
 */
package com.zennolix.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import gallery2.GalleryView;

import app.updates.UpdatesView;

import java.util.HashMap;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * Set only by the constructor; it picks the data source in binding, counting and click
     * handling.
     */
    private boolean fromAlbum;
    private GalleryView galleryView;
    private UpdatesView dataSource;

    public GalleryAdapter(GalleryView adapterView) {
        galleryView = adapterView;
        fromAlbum = true;
    }

    public GalleryAdapter(UpdatesView view) {
        fromAlbum = false;
        dataSource = view;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        // A missing source for the chosen mode means nothing is bound; getItemCount returns 0 in
        // the same cases.
        if (fromAlbum && galleryView == null)
            return;
        else if (!fromAlbum && dataSource == null)
            return;

        final HashMap<String, String> item = fromAlbum ? galleryView.getAlbums().get(position) : dataSource.getItems().get(position);
        holder.titleView.setText(item.get("title"));
        if (fromAlbum) {
            // photo_count must parse as an integer, or Integer.parseInt throws. A count of 3 gives
            // "3 photos", 1 gives "1 photo", and 0 also gives "0 photo", since only counts above 1
            // take the plural.
            int count = Integer.parseInt(item.get("photo_count"));
            holder.countView.setText(count + (count > 1 ? " photos" : " photo"));
        } else {
            holder.countView.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        // The request is sized to the thumbnail's current height and center-cropped, using the
        // application context.
        if (!TextUtils.isEmpty(item.get("image_name")))
            Glide.with(holder.thumbView.getContext().getApplicationContext()).load(item.get("image_name"))
                    .apply(new RequestOptions().centerCrop().override(holder.thumbView.getHeight()))
                    .into(holder.thumbView);
        else {
            // Clearing cancels any pending load for this recycled view, so an image requested for
            // an earlier item cannot appear on it.
            Glide.with(holder.thumbView.getContext().getApplicationContext()).clear(holder.thumbView);
            holder.thumbView.setImageDrawable(null);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are blocked before the callback runs and turned back on 100 ms later, so
                // a quick double tap forwards the item only once.
                v.setClickable(false);

                if (fromAlbum)
                    galleryView.addItem(item);
                else
                    dataSource.openItem(item);

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 100);
            }
        });
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgallery_item_row, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fromAlbum ? (galleryView != null ? galleryView.getAlbums().size() : 0) : (dataSource == null ? 0 : dataSource.getItems().size());
    }

    protected static class GalleryViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView titleView, countView;
        protected ImageView thumbView, playIcon;
        protected View rowView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);
            thumbView = itemView.findViewById(R.id.thumb);
            playIcon = itemView.findViewById(R.id.ivPlay);

            Resources resources = itemView.getContext().getResources();
            // The thumbnail height is (screen width minus three size_10 margins) / 2. For a 1080
            // px screen with size_10 at 20 px, that is (1080 - 60) / 2 = 510 px.
            int padding = resources.getDimensionPixelSize(R.dimen.size_10) * 3,
                    width = (resources.getDisplayMetrics().widthPixels - padding) / 2;
            thumbView.getLayoutParams().height = width;
        }
    }
}
