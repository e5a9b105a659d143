/*
 * Shows a list of student log media attachments in a RecyclerView, one row per StudentLogMedia
 * with a label and an icon. Each row's label comes from StudentUpdatesFragment.getFieldLabel. Its
 * icon is either a circle-cropped image loaded by Glide or a file-type icon set by FileOpener.
 * Taps go to the AttachmentAdapter.OnAttachmentClickListener given at construction, and setMedia
 * replaces the contents and redraws every row.
 */
package app.studentlog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.models.StudentLogMedia;

import java.util.ArrayList;

import app.util.FileOpener;
import app.util.ImageUtils;
import storage.StorageLocation;
import app.util.ViewUtils2;

public class AttachedDocsAdapter extends RecyclerView.Adapter<AttachedDocsAdapter.DocViewHolder> {

    private AttachmentAdapter.OnAttachmentClickListener listener;

    /**
     * Kept by reference from the constructor. setMedia clears and refills this same list object
     * instead of swapping it, so the caller's list changes too.
     */
    private ArrayList<StudentLogMedia> mediaList;

    private String [] mimeTypes = {"application/pdf", "text/plain", "application/rtf",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/msword",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "image/*"};

    public AttachedDocsAdapter(ArrayList<StudentLogMedia> mediaList, AttachmentAdapter.OnAttachmentClickListener listener)
    {
        this.mediaList = mediaList;
        this.listener = listener;
    }

    @Override
    @NonNull
    public DocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attached_doc_item, parent, false));
    }

    /**
     * Disables the tapped row view through ViewUtils2 before handing the item to the listener.
     */
    private void onMediaClicked(StudentLogMedia studentMedia, View view)
    {
        ViewUtils2.disableTemporarily(view);
        listener.onAttachmentSelected(studentMedia);
    }

    @Override
    public void onBindViewHolder(@NonNull DocViewHolder holder, int position) {

        StudentLogMedia studentMedia = mediaList.get(position);

        // Known field keys get their readable label; other names show with underscores turned into
        // spaces.
        holder.nameView.setText(StudentUpdatesFragment.getFieldLabel(studentMedia.name));

        // Padding is reset to the small size on every bind because holders are recycled. Without
        // this, a row that last showed a file icon would keep the large padding when it now shows
        // an image.
        holder.iconView.setPadding(holder.smallPadding, holder.smallPadding, holder.smallPadding, holder.smallPadding);

        LogMedia logMedia = studentMedia.logMedia;

        // When the caption has an image extension, the title value is the Glide source, sized to
        // the icon's current width and cropped to a circle. Otherwise the caption only picks a
        // file-type icon, shown with large padding.
        if (logMedia.source == StorageLocation.SERVER ? FileOpener.hasImageExtension(logMedia.caption) : FileOpener.hasImageExtension(logMedia.caption))
        {
            Glide.with(holder.iconView.getContext().getApplicationContext())
                    .load(logMedia.title)
                    .override(holder.iconView.getWidth())
                    .circleCrop()
                    .into(holder.iconView);
        }
        else
        {
            holder.iconView.setPadding(holder.largePadding, holder.largePadding, holder.largePadding, holder.largePadding);
            FileOpener.setFileIcon(logMedia.caption, holder.iconView);
        }

        // A new listener is set on each bind and captures this position's item, so a recycled
        // holder reports the item it now shows.
        holder.itemView.setOnClickListener(view -> onMediaClicked(studentMedia, view));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Copies the given items into the adapter's own list and redraws everything with
     * notifyDataSetChanged, so no per-item change animations run.
     */
    public void setMedia(ArrayList<StudentLogMedia> mediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    protected class DocViewHolder extends RecyclerView.ViewHolder
    {
        protected ImageView iconView;
        protected TextView nameView;
        protected int smallPadding;
        protected int largePadding;

        public DocViewHolder(@NonNull View itemView)
        {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            nameView = itemView.findViewById(R.id.tvName);
            // Both paddings are turned into pixels once per holder, so binding never looks up the
            // dimensions again.
            smallPadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_1);
            largePadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);
        }
    }
}
