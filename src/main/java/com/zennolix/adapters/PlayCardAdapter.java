/*
 * Renders dashboard cards from the adapter's own copy of PlayCard items. Each card gets a title, a
 * subtitle, optional colors taken from the item, an icon loaded by Glide and key/value rows
 * inflated on every bind. The holder records the layout's default colors when it is created and
 * restores them before each bind, so colors from an earlier card do not carry over to a recycled
 * one. Tapping a card passes its actionId to the DashboardView listener unless that id is 0.
 */
package com.zennolix.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.models.PlayCard;

import java.util.ArrayList;

import dashboard.DashboardView;

public class PlayCardAdapter extends RecyclerView.Adapter<PlayCardAdapter.PlayCardViewHolder> {
    private DashboardView listener;

    public PlayCardAdapter(DashboardView listener) {
        this.listener = listener;
    }

    /**
     * Copies into the adapter-owned list, so later changes to the caller's list are not seen until
     * setItems is called again. notifyDataSetChanged redraws every row because no diff is
     * computed.
     */
    public void setItems(ArrayList<PlayCard> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Never null; it starts empty, so getItemCount returns 0 before the first setItems.
     */
    private ArrayList<PlayCard> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull PlayCardViewHolder playCardViewHolder, int position) {
        playCardViewHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public PlayCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new PlayCardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playcard_view, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so click handling can reach the adapter's listener.
     */
    protected class PlayCardViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private LayoutInflater inflater;
        private TextView titleView;
        private TextView subTitleView;
        private ImageView iconView;
        private LinearLayout fieldsLayout;
        private ColorStateList defaultCardColor;
        private ColorStateList defaultTitleColor;
        private ColorStateList defaultSubTitleColor;

        public PlayCardViewHolder(@NonNull View itemView) {
            super(itemView);
            inflater = LayoutInflater.from(itemView.getContext());

            titleView = itemView.findViewById(R.id.tvTitle);
            subTitleView = itemView.findViewById(R.id.tvSubTitle);
            iconView = itemView.findViewById(R.id.ivIcon);
            fieldsLayout = itemView.findViewById(R.id.llFields);
            this.root = itemView;
            // The root of item_playcard_view must be a CardView, or this cast throws
            // ClassCastException. The defaults are read before any bind changes them.
            defaultCardColor = ((CardView) itemView).getCardBackgroundColor();
            defaultTitleColor = titleView.getTextColors();
            defaultSubTitleColor = subTitleView.getTextColors();
        }

        /**
         * An actionId of 0 means the card has no action, so the tap is ignored.
         */
        private void onPlayCardClick(PlayCard playCard, View itemview) {
            if (playCard.actionId == 0) return;
            listener.onCategorySelected(playCard.actionId);
        }

        /**
         * Resets to the default first, so an empty or unparsable color leaves the layout's color
         * rather than the previous card's.
         */
        private void setCardColor(CardView cardView, String color) {
            cardView.setCardBackgroundColor(defaultCardColor);
            if (TextUtils.isEmpty(color)) {
                return;
            }
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few color names. Anything
                // else throws IllegalArgumentException, which is caught and printed, so the
                // default stays.
                cardView.setCardBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Leaves the current color unchanged on empty or bad input, so callers must reset the
         * color first on reused views.
         */
        private void setTextColorSafe(TextView textView, String color) {

            if(TextUtils.isEmpty(color)) {
                return;
            }
            try {
                textView.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void bind(PlayCard playCard) {
            titleView.setText(playCard.title);
            subTitleView.setText(playCard.subTitle);

            // Restores the defaults before applying custom colors. Without this, a card with
            // titleColor "#FF0000" followed on the same holder by one with no titleColor would
            // stay red.
            titleView.setTextColor(defaultTitleColor);
            subTitleView.setTextColor(defaultSubTitleColor);
            setTextColorSafe(titleView, playCard.titleColor);
            setTextColorSafe(subTitleView, playCard.subTitleColor);
            setCardColor((CardView) root, playCard.cardColor);

            if (TextUtils.isEmpty(playCard.iconUrl)) {
                // Setting the default drawable also replaces any icon an earlier card loaded into
                // this reused view.
                iconView.setImageResource(R.drawable.ic_default_cricle);
            } else {
                // The icon is sized to the view's current width, fitted inside it and cropped to a
                // circle.
                Glide.with(iconView).load(playCard.iconUrl).override(iconView.getWidth()).centerInside().circleCrop().into(iconView);
            }

            // Field rows are rebuilt on each bind. They are freshly inflated, so their colors need
            // no reset, but playCard.fields must not be null or the loop throws.
            fieldsLayout.removeAllViews();
            for (KeyValue keyValue : playCard.fields) {
                View fieldView = inflater.inflate(R.layout.playcard_sub_item, fieldsLayout, false);
                TextView fieldNameTv = fieldView.findViewById(R.id.tvName);
                TextView fieldValueTv = fieldView.findViewById(R.id.tvValue);

                fieldNameTv.setText(keyValue.key);
                fieldValueTv.setText(keyValue.value);
                setTextColorSafe(fieldNameTv, keyValue.keyColor);
                setTextColorSafe(fieldValueTv, keyValue.valueColor);
                fieldsLayout.addView(fieldView);
            }

            root.setOnClickListener(v -> onPlayCardClick(playCard, v));
        }
    }
}
