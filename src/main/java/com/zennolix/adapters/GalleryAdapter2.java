/*
 * Shows a grid of LogMedia thumbnails from a GalleryCallback, two per row, and opens or downloads
 * an item when it is tapped. Binding picks a look from the item's sequence number. Types 1 and 3
 * load a picture with Glide from the url or, failing that, from the title, and type 3 also shows a
 * play icon. Type 2 shows an audio icon and any other type a file icon. Taps go by sequence to the
 * host's image viewer, FileOpener's media or url openers, or a download behind a permission check,
 * and the download button takes the same permission path.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;

import app.util.FileOpener;
import gallery.GalleryCallback;

public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.GalleryViewHolder> {
    /**
     * Supplies the media list, the image viewer and the activity used for permission checks; when
     * it is null the list is empty.
     */
    GalleryCallback fragment;
    public GalleryAdapter2( GalleryCallback fragment){
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgallery_item_row, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GalleryViewHolder holder, final int position) {
        // With no host, nothing is bound and the count below is 0.
        if (fragment == null)
            return;
        final LogMedia media = (LogMedia) fragment.getMediaList().get(position);
        final Context context = holder.thumbView.getContext();
        int mediaType = media.getSequence();
        // The literal text "null", in any letter case, is treated like a missing name and hides
        // the title.
        if (!TextUtils.isEmpty(media.fileName) && !media.fileName.equalsIgnoreCase("null")){
            holder.titleView.setText(media.fileName);
            holder.titleView.setVisibility(View.VISIBLE);
        }
        else
            holder.titleView.setVisibility(View.GONE);
        // Reset on each bind so that a recycled row shows the play icon only when the branch below
        // sets it again.
        holder.playButton.setVisibility(View.GONE);
        // Cancels any load still headed for this recycled view, so an earlier item's picture
        // cannot land on top of this one.
        Glide.with(holder.thumbView.getContext().getApplicationContext()).clear(holder.thumbView);
        if (mediaType == 3) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.thumbView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_divider));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.size_1);
            holder.thumbView.setPadding(0, padding, 0, padding);
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The url is tried first and the title second as the image source; with neither, the
            // view is left empty instead of keeping an old picture.
            if (!TextUtils.isEmpty(media.getUrl()))
                Glide.with(holder.thumbView.getContext().getApplicationContext())
                        .load(media.getUrl())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            else if(!TextUtils.isEmpty(media.getTitle())){
                Glide.with(holder.thumbView.getContext().getApplicationContext())
                        .load(media.getTitle())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            }
            else
                holder.thumbView.setImageDrawable(null);

        } else if (mediaType == 1) {
            holder.thumbView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_divider));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.size_1);
            holder.thumbView.setPadding(0, padding, 0, padding);
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(media.getUrl()))
                Glide.with(holder.thumbView.getContext().getApplicationContext())
                        .load(media.getUrl())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            else if(!TextUtils.isEmpty(media.getTitle())){
                Glide.with(holder.thumbView.getContext().getApplicationContext())
                        .load(media.getTitle())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            }
            else
                holder.thumbView.setImageDrawable(null);
        }
        else {
            if (mediaType == 2) {
                holder.thumbView.setImageResource(R.drawable.ic_audio);
                holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.thumbView.setBackgroundResource(R.drawable.green_stroke_rectangle);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.size_30);
                // Vertical padding is 1.2 times the horizontal padding, truncated to an int; e.g.
                // 37 px gives 44 px (44.4 cut down).
                int padding2 = (int) (padding * 1.2);
                holder.thumbView.setPadding(padding, padding2, padding, padding2);
            }else {
                    holder.thumbView.setImageResource(R.drawable.file_download_icon);
                    holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.thumbView.setBackgroundResource(R.drawable.green_stroke_rectangle);
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.size_45);
                    int padding2 = (int) (padding * 1.2);
                    holder.thumbView.setPadding(padding, padding2, padding, padding2);
                }
            }

        // The download button shows only when scale is 1, and the same flag is passed on as the
        // preview flag when opening.
        holder.downloadButton.setVisibility((media.scale == 1) ? View.VISIBLE : View.GONE);
        holder.downloadButton.setOnClickListener(view -> requestPermissionAndShow(media, view));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: sequence 1 opens the host's viewer at this position, 2 or 3
                // go to openMedia, 4 with a pdf extension on the title opens by url, and anything
                // else is downloaded after the permission check.
                if(media.sequence == 1) {
                    fragment.openImage(position);
                }
                else if(media.sequence == 3 || media.sequence == 2){
                    FileOpener.openMedia(view.getContext(),media);
                }
                else if((media.sequence == 4) && FileOpener.getExtension(media.title).equalsIgnoreCase("pdf")){
                    FileOpener.openUrl(view.getContext(),media.getTitle(),media.getDescription(),media.sequence,(media.scale == 1));
                }
                else if (fragment.getActivity().checkReadWritePermissions(granted -> onPermissionResult(view,media,granted)))
                    showMedia(view,media);
            }

            // Runs when the permission answer comes back later; nothing is shown if it is refused.
            private void onPermissionResult(View view,LogMedia media,boolean granted){
                if (granted)
                    showMedia(view,media);
            }
        });
    }


    @Override
    public int getItemCount() {
        return fragment == null ?  0 : fragment.getMediaList().size();
    }

    protected static class GalleryViewHolder extends RecyclerView.ViewHolder{
        protected View itemView;
        protected MyTextView titleView;
        protected MyTextView countView;
        protected ImageView thumbView;
        protected ImageView downloadButton;
        protected ImageView playButton;

        public GalleryViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.countView = itemView.findViewById(R.id.count);
            this.thumbView = itemView.findViewById(R.id.thumb);
            this.downloadButton = itemView.findViewById(R.id.ivDownload);
            this.playButton = itemView.findViewById(R.id.ivPlay);
            Resources resources = itemView.getContext().getResources();
            // Three size_10 gaps are taken off the screen width before halving; e.g. if size_10 is
            // 30 px on a 1080 px wide screen, padding is 90 and each thumbnail is (1080 - 90) / 2
            // = 495 px tall.
            int padding = resources.getDimensionPixelSize(R.dimen.size_10) * 3;
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // thumbnails are laid out two per row
            this.thumbView.getLayoutParams().height = (displayMetrics.widthPixels - padding) / 2;
            // view1, view2 and the count are hidden for every row, because this adapter never
            // fills them.
            itemView.findViewById(R.id.view1).setVisibility(View.GONE);
            itemView.findViewById(R.id.view2).setVisibility(View.GONE);
            this.countView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens through downloadAndOpen with the title as the name and the description as the label;
     * the preview flag is true only when scale is 1.
     */
    private void showMedia(View view,LogMedia media){
        String name = media.getTitle();
        String label = media.getDescription();
        int seq = media.getSequence();
        boolean openPreview = (media.scale == 1);
        FileOpener.downloadAndOpen(view.getContext(), view, name, label, seq, openPreview);
    }

    private void showMediaIfGranted(View view,LogMedia media,boolean granted) {
        if (granted)
            showMedia(view,media);
    }

    /**
     * When the check returns true the media is shown at once; otherwise it is shown from the
     * callback, and only if granted is true.
     */
    private void requestPermissionAndShow(LogMedia media,View view){
        if (fragment.getActivity().checkReadWritePermissions(granted -> showMediaIfGranted(view,media,granted)))
            showMedia(view,media);
    }
}
