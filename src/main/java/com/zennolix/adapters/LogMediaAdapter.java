/*
 * Shows a grid of attached media, each item drawn by its sequence value: 1 image, 2 audio, 3
 * video, anything else a plain file. Images and videos load a thumbnail with Glide from the item's
 * URL or else its title, which is either an https address or a local file path. Each tile can flip
 * the item's scale between 0 and 1 with an on/off icon, be deleted from the shared list, or be
 * tapped to open it in the image viewer, a browser-style view intent or FileOpener.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.activities.show_images.ShowImages;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;

import app.util.FileOpener;
import app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LogMediaAdapter extends RecyclerView.Adapter<LogMediaAdapter.MediaViewHolder> {

    /**
     * The list is held by reference, so removeItem changes the caller's list too.
     */
    private ArrayList<LogMedia> mediaList;

    public LogMediaAdapter(ArrayList<LogMedia> mediaList) {
        this.mediaList = mediaList;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgallery_item_row, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {

        LogMedia item = mediaList.get(position);
        Context context = holder.thumbImage.getContext();
        // The sequence value picks the tile style below and, on tap, how the item is opened.
        int sequence = item.getSequence();

        // A file name that is empty or the literal text "null" in any case hides the title instead
        // of showing it.
        if (!TextUtils.isEmpty(item.fileName) && !item.fileName.equalsIgnoreCase("null")) {
            holder.titleText.setText(item.fileName);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // Recycled tiles are reset first: the play badge is hidden here and shown again only for
        // videos.
        holder.playImage.setVisibility(View.GONE);
        // Clearing any pending Glide load on the reused view stops an earlier row's thumbnail from
        // landing in this row.
        Glide.with(holder.thumbImage.getContext().getApplicationContext()).clear(holder.thumbImage);

        if (sequence == 1) { // image

            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_divider));
            // Image and video tiles get a thin vertical padding over a grey divider colour, with
            // the picture cropped to fill.
            int pad = context.getResources().getDimensionPixelSize(R.dimen.size_1);
            holder.thumbImage.setPadding(0, pad, 0, pad);
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RequestOptions options;

            if (!TextUtils.isEmpty(item.getUrl())) {

                // The request size is the view's current height, which the holder set from the
                // screen width, so the thumbnail is loaded as a square of that size.
                options = new RequestOptions()
                        .centerCrop()
                        .override(holder.thumbImage.getHeight());
                Glide.with(holder.thumbImage.getContext().getApplicationContext())
                        .load(item.getUrl())
                        .apply(options)
                        .into(holder.thumbImage);
            } else {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    // A title starting with "https:" is loaded as a URL, any other title as a
                    // local file path.
                    Object obj = item.getTitle().startsWith("https:") ? item.getTitle() : new File(item.getTitle());
                    options = new RequestOptions()
                            .centerCrop()
                            .override(holder.thumbImage.getHeight());
                    Glide.with(holder.thumbImage.getContext().getApplicationContext())
                            .load(obj)
                            .apply(options)
                            .into(holder.thumbImage);
                } else {
                    // With neither URL nor title the tile is left blank, so no stale picture stays
                    // on a recycled view.
                    holder.thumbImage.setImageDrawable(null);
                }
            }

        } else if (sequence == 2) { // audio

            // Audio has no thumbnail: a fixed icon is fitted inside a green-outlined box.
            holder.thumbImage.setImageResource(R.drawable.ic_audio);
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.thumbImage.setBackgroundResource(R.drawable.green_stroke_rectangle);
            int pad = context.getResources().getDimensionPixelSize(R.dimen.size_30);
            // Vertical padding is 1.2 times the horizontal: a pad of 90 px gives 108 px above and
            // below.
            int padV = (int) (pad * 1.2);
            holder.thumbImage.setPadding(pad, padV, pad, padV);

        } else if (sequence == 3) { // video

            // Videos share the image path for thumbnails and add the play badge.
            holder.playImage.setVisibility(View.VISIBLE);
            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_divider));
            int pad = context.getResources().getDimensionPixelSize(R.dimen.size_1);
            holder.thumbImage.setPadding(0, pad, 0, pad);
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RequestOptions options;

            if (!TextUtils.isEmpty(item.getUrl())) {

                options = new RequestOptions()
                        .centerCrop()
                        .override(holder.thumbImage.getHeight());
                Glide.with(holder.thumbImage.getContext().getApplicationContext())
                        .load(item.getUrl())
                        .apply(options)
                        .into(holder.thumbImage);
            } else {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    Object obj = item.getTitle().startsWith("https:") ? item.getTitle() : new File(item.getTitle());
                    options = new RequestOptions()
                            .centerCrop()
                            .override(holder.thumbImage.getHeight());
                    Glide.with(holder.thumbImage.getContext().getApplicationContext())
                            .load(obj)
                            .apply(options)
                            .into(holder.thumbImage);
                } else {
                    holder.thumbImage.setImageDrawable(null);
                }
            }

        } else { // other (media files)

            // Other files show the download icon with larger padding than audio (size_45 against
            // size_30), again 1.2 times vertically.
            holder.thumbImage.setImageResource(R.drawable.file_download_icon);
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.thumbImage.setBackgroundResource(R.drawable.green_stroke_rectangle);
            int pad = context.getResources().getDimensionPixelSize(R.dimen.size_45);
            int padV = (int) (pad * 1.2);
            holder.thumbImage.setPadding(pad, padV, pad, padV);
        }

        // A scale of 1 shows the on icon and any other value the off icon.
        holder.downloadText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, (item.scale == 1) ? R.drawable.ic_on : R.drawable.ic_off, 0);
        holder.downloadText.setOnClickListener(v -> {
            toggleEnabled(item, holder, v);
        });
        // The position is the one captured at bind time; removeItem calls notifyDataSetChanged,
        // which rebinds every tile and so refreshes these captured positions.
        holder.deleteImage.setOnClickListener(v -> {
            removeItem(position, v);
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // A single image opens in ShowImages as a one-entry gallery at index 0 with
                    // sharing off, using the title as the image name.
                    if (item.sequence == 1) { // image
                        ArrayList<HashMap<String, String>> gallery = new ArrayList<>();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("image_name", item.getTitle());
                        hashMap.put("is_download", "0");
                        hashMap.put("media_type", item.getSequence() + "");
                        gallery.add(hashMap);
                        Bundle data = new Bundle();
                        data.putSerializable("gallery", gallery);
                        Intent i = new Intent(context, ShowImages.class).putExtra("position", 0).putExtra("allow_sharing", false).putExtras(data);
                        v.getContext().startActivity(i);
                    } else if (item.title.startsWith("http")) {
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.title)));
                    } else {
                        // Anything else is opened as a local file, passing the description, the
                        // sequence and whether scale is 1.
                        FileOpener.openFile(v.getContext(), new File(item.title), item.description, item.sequence, (item.scale == 1) ? true : false);
                    }
                } catch (Exception e) {
                    // Any failure to open, such as no app handling the intent, is printed and the
                    // tap does nothing else.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flips scale between 1 and 0, with any other value becoming 1, and redraws only this tile's
     * icon instead of rebinding the list.
     */
    private static void toggleEnabled(LogMedia item, MediaViewHolder holder, View view) {
        item.scale = (item.scale == 1 ? 0 : 1);
        holder.downloadText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, (item.scale == 1) ? R.drawable.ic_on : R.drawable.ic_off, 0);

    }

    private void removeItem(int pos, View view) {
        mediaList.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    protected static class MediaViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected MyTextView titleText, countText, downloadText;
        protected ImageView thumbImage, playImage, deleteImage;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.title);
            countText = itemView.findViewById(R.id.count);
            thumbImage = itemView.findViewById(R.id.thumb);
            playImage = itemView.findViewById(R.id.ivPlay);
            downloadText = itemView.findViewById(R.id.tvDownload);
            deleteImage = itemView.findViewById(R.id.ivDelete);

            // The spacing subtracted is three size_10 gaps across the screen.
            int width = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.size_10) * 3;

            // Tile height is half of the screen width left after those gaps: with a 1080 px screen
            // and a 30 px size_10, the height is (1080 - 90) / 2 = 495 px.
            thumbImage.getLayoutParams().height = (itemView.getContext().getResources().getDisplayMetrics().widthPixels - width) / 2;
            // Parts of the shared gallery row layout not used here are hidden, and the toggle and
            // delete controls are shown.
            itemView.findViewById(R.id.view1).setVisibility(View.GONE);
            itemView.findViewById(R.id.view2).setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            downloadText.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);

            ImageUtils.setTintedBackground(deleteImage, R.drawable.circle, R.color.orange);
        }
    }
}
