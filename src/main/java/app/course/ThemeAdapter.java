/*
 * Shows key/value options as rows with a name and a thumbnail, and reports taps to the listener
 * its owner supplies. The owner fills it through setItems, which replaces the whole list and
 * redraws. Each bound row sends its click through onItemClicked to that listener, with the row's
 * view and position.
 */
package app.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;

import java.util.ArrayList;

import app.util.ImageUtils;
import app.util.OnItemClickListener;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /**
     * The adapter owns this list. setItems copies entries in, so later additions to or removals
     * from the caller's list don't show until setItems is called again.
     */
    private final ArrayList<KeyValue> items = new ArrayList<>();
    private OnItemClickListener listener;
    private KeyValue selectedItem;

    ThemeAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the clicked item and forwards the click to the listener.
     *
     * @param item     clicked item
     * @param position position
     * @param itemView itemView
     */
    private void onItemClicked(KeyValue item, int position, View itemView) {
        selectedItem = item;
        // The listener gets only the view and the position. Callers index their own list with that
        // position, which matches items only while both hold the same entries in the same order.
        listener.onItemClick(itemView, position);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<KeyValue> list) {
        // Clearing before adding makes this a full replacement: an empty list leaves no rows, and
        // a null list fails at addAll.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        final KeyValue item = items.get(position);
        holder.nameText.setText(item.value);
        // The lambda captures the position at bind time. Every setItems call redraws all rows, so
        // rows are rebound with current positions after each replacement.
        holder.itemView.setOnClickListener(view -> onItemClicked(item, position, view));
        ImageUtils.loadImage(holder.thumbnail, item.thumbnail);
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated against the parent for layout params but not attached (false),
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtheme_item, viewGroup, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class ThemeViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView nameText;
        protected ImageView thumbnail;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (MyTextView) itemView.findViewById(R.id.tvName);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
        }
    }
}
