/*
 * Lists document rows held by a DocumentFragment, each showing a type and a date with view and
 * delete actions. Rows are raw maps read from the host on every bind and count. Viewing opens a
 * one-image ShowImages gallery, and deleting hands the row's position, id and progress bar back to
 * the host to confirm.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.show_images.ShowImages;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.HashMap;

import documents.DocumentFragment;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private DocumentFragment host;
    public DocumentAdapter(DocumentFragment host){
        this.host = host;
    }
    /**
     * The rows are raw HashMaps, so each value is cast where it is used; a value of another type
     * throws ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        // With no host there is nothing to bind, which matches the zero count below.
        if (host == null)
            return;
        final HashMap item = host.getDocumentRows().get(position);
        holder.docTypeView.setText((CharSequence) item.get("document_type"));
        holder.dateView.setText((CharSequence) item.get("date"));
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with a null or empty url gives no response to a tap.
                if (TextUtils.isEmpty((CharSequence) item.get("url")))
                    return;
                // ShowImages takes a list of maps under the "gallery" extra; here the list holds
                // one entry, with media_type copied over and the url stored as image_name.
                ArrayList<HashMap<String,String>> list = new ArrayList<>();
                HashMap<String,String> galleryItem = new HashMap<>();
                galleryItem.put("media_type", (String) item.get("media_type"));
                galleryItem.put("image_name", (String) item.get("url"));
                list.add(galleryItem);
                host.getHomeScreen().startActivity(new Intent(host.getHomeScreen(), ShowImages.class).putExtra("gallery", list));
            }
        });
        // The host decides whether to delete; it also gets this row's progress bar along with the
        // position and id.
        holder.deleteButton.setOnClickListener(view -> host.confirmDelete(position,(String) item.get("id"),holder.progressBar));
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edoc_items_row, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The size is read from the host each time, so the host's list is the only source of rows.
        return host == null ? 0 : host.getDocumentRows().size();
    }

    protected static class DocumentViewHolder extends RecyclerView.ViewHolder{
        protected View itemView;
        protected MyTextView docTypeView;
        protected MyTextView dateView;
        protected MyTextView viewButton;
        protected MyTextView deleteButton;
        protected ProgressBar progressBar;

        public DocumentViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.docTypeView = itemView.findViewById(R.id.tvDocType);
            this.dateView = itemView.findViewById(R.id.tvDate);
            this.viewButton = itemView.findViewById(R.id.tvView);
            this.deleteButton = itemView.findViewById(R.id.tvDelete);
            this.progressBar = itemView.findViewById(R.id.pbBar);
        }
    }
}
