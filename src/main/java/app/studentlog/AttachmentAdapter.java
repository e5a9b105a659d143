/*
 * Shows a horizontal row of attachment slots for one student record, where each slot is either
 * empty (small paper-clip icon, no delete button) or filled (large image thumbnail or file-type
 * icon, with a delete button). The adapter works directly on the caller's list items. Tapping
 * delete blanks that item and redraws its row. Tapping the row hands the item to the listener so
 * the host can pick a file for it. Both taps hide the soft keyboard first.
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
import com.zennolix.models.StudentLogMedia;

import java.util.ArrayList;

import storage.StorageLocation;
import app.util.FileOpener;
import app.util.ImageUtils;
import app.util.KeyboardUtils;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    /**
     * The caller's list reference is kept as is, so a blanked item is also what the dialog later
     * validates and sends.
     */
    private ArrayList<StudentLogMedia> attachments;
    private OnAttachmentClickListener clickListener;

    private String[] mimeTypes = new String[]{
            "application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "image/*"};

    /**
     * Called with the tapped slot's model so the host knows which item should receive the picked
     * file.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentSelected(StudentLogMedia media);
    }

    public AttachmentAdapter(ArrayList<StudentLogMedia> attachments, OnAttachmentClickListener clickListener) {
        this.attachments = attachments;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        StudentLogMedia media = attachments.get(position);
        // The raw attachment name is turned into display text by the same label helper the form
        // fields use.
        holder.nameView.setText(StudentUpdatesFragment.getFieldLabel(media.name));
        // No logMedia means an empty slot. Icon sizes are set on every bind because a recycled
        // holder would otherwise keep the size from a previously filled or empty row.
        if (media.logMedia == null) {
            holder.iconView.getLayoutParams().width = holder.smallIconSize;
            holder.iconView.getLayoutParams().height = holder.smallIconSize;
            holder.iconView.setImageResource(R.drawable.ic_attach);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.iconView.getLayoutParams().width = holder.largeIconSize;
            holder.iconView.getLayoutParams().height = holder.largeIconSize;
            if ((media.logMedia.source == StorageLocation.SERVER) ? FileOpener.hasImageExtension(media.logMedia.caption) : FileOpener.hasImageExtension(media.logMedia.caption)) {
                // Image files are loaded from logMedia.title, which holds a server URL or a local
                // location. The application context ties the request to the app rather than to
                // this view's activity.
                Glide.with(holder.iconView.getContext().getApplicationContext())
                        .load(media.logMedia.title)
                        .override(holder.iconView.getWidth())
                        .centerCrop()
                        .into(holder.iconView);
            } else {
                // Non-image files get an icon chosen from caption, which holds the file extension.
                FileOpener.setFileIcon(media.logMedia.caption, holder.iconView);
            }
        }
        // Listeners are re-set on every bind so each one captures the item now shown in this
        // recycled holder.
        holder.deleteButton.setOnClickListener(v -> clearAttachment(media, holder, v));
        holder.itemView.setOnClickListener(v -> onAttachmentClicked(media, v));
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attachment, parent, false));
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Clearing sets value to "" and logMedia to null, so the row re-binds as an empty slot and a
     * required slot will fail the dialog's attachment check. The position is read at click time,
     * because the bound position may be stale.
     */
    private void clearAttachment(StudentLogMedia media, AttachmentViewHolder viewHolder, View view) {
        KeyboardUtils.hideKeyboard(view.getContext());
        media.value = "";
        media.logMedia = null;
        notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
    }

    private void onAttachmentClicked(StudentLogMedia media, View view) {
        KeyboardUtils.hideKeyboard(view.getContext());
        clickListener.onAttachmentSelected(media);
    }

    /**
     * The two icon sizes are resolved once per holder, and onBindViewHolder picks between them.
     */
    protected class AttachmentViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView, deleteButton;
        protected TextView nameView;
        protected int smallIconSize;
        protected int largeIconSize;

        public AttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            nameView = itemView.findViewById(R.id.tvName);
            smallIconSize = itemView.getResources().getDimensionPixelSize(R.dimen.size_20);
            largeIconSize = itemView.getResources().getDimensionPixelSize(R.dimen.size_40);
            // Each item is fixed at screen width divided by 4.7, so about four and a half slots
            // fit on screen; for example, 1080 px gives (int) 229.78 = 229 px.
            itemView.getLayoutParams().width = (int) (itemView.getResources().getDisplayMetrics().widthPixels / 4.7);
        }
    }
}
