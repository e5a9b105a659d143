/*
 * Builds a dashboard as a vertical list of mixed cards whose kind comes from each DashboardItem's
 * type field: type 1 is a horizontal carousel backed by PlayCardAdapter, type 2 is a titled
 * horizontal carousel backed by TrendingAdapter, and any other type is a WebView card.
 * getItemViewType passes that number to onCreateViewHolder, which inflates the matching layout,
 * and onBindViewHolder casts the holder back using the same number, so all three must agree on the
 * mapping. The nested adapters receive the same presenter that supplies the outer list.
 */
package com.zennolix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.ho.R;
import com.zennolix.models.DashboardItem;

import java.util.ArrayList;

import dashboard.DashboardView;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DashboardView presenter;

    public DashboardAdapter(DashboardView dashboardView) {
        this.presenter = dashboardView;
    }

    @Override
    public int getItemCount() {
        return presenter.getData().size();
    }
    @Override
    public int getItemViewType(int position) {
        // The item's type is returned unchanged as the view type, so every value other than 1 and
        // 2 shares the web card layout and its recycled holders.
        return ((DashboardItem) presenter.getData().get(position)).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DashboardItem data = (DashboardItem) presenter.getData().get(position);
        // Dispatching on the holder's own view type keeps each cast in step with how that holder
        // was created; for web cards the item's title is the string handed to loadUrl.
        if (holder.getItemViewType() == 1) {
            ((PlayCardViewHolder) holder).bind(data);
        } else if (holder.getItemViewType() == 2) {
            ((TrendingCardViewHolder) holder).bind(data);
        } else {
            ((WebCardViewHolder) holder).loadUrl(data.title);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than 1 or 2 falls through to the web card, matching the else branch
        // in onBindViewHolder.
        if (viewType == 1) {
            return new PlayCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playcard, parent, false));
        }
        if (viewType == 2) {
            return new TrendingCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending_playcard, parent, false));
        }
        return new WebCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webview, parent, false));
    }

    /**
     * Each holder owns one horizontal inner RecyclerView whose adapter is created once here and
     * refilled on every bind, so a recycled holder reuses its adapter instead of building a new
     * one.
     */
    private class PlayCardViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private PlayCardAdapter cardAdapter;

        public PlayCardViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The holder is a non-static inner class so that it can reach the enclosing adapter's
            // presenter.
            cardAdapter = new PlayCardAdapter(getPresenter());
            mRecyclerView.setAdapter(cardAdapter);
        }

        protected void bind(DashboardItem item) {
            try {
                // item.items is cast to a raw ArrayList; any exception during the cast or setItems
                // is printed and the bind returns normally without rethrowing.
                cardAdapter.setItems((ArrayList) item.items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DashboardView getPresenter() {
        return presenter;
    }

    private class TrendingCardViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView cardList;
        private TrendingAdapter cardAdapter;
        private TextView titleText;

        public TrendingCardViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);

            cardList = itemView.findViewById(R.id.mRecyclerView);
            cardList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            cardAdapter = new TrendingAdapter(getPresenter());
            cardList.setAdapter(cardAdapter);

        }

        protected void bind(DashboardItem item) {
            try {
                // Visibility is set on every bind because holders are recycled and the title view
                // may arrive in any prior state.
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(item.title);
                cardAdapter.setItems((ArrayList) item.items);
                // Scrolling back to position 0 stops a recycled carousel from keeping the
                // horizontal offset of the item it showed before.
                cardList.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private class WebCardViewHolder extends RecyclerView.ViewHolder {
        private WebView mWebView;

        public WebCardViewHolder(@NonNull View itemView) {
            super(itemView);
            mWebView = itemView.findViewById(R.id.mWebView);
            // Web settings are applied once per WebView when the holder is created, before any
            // page is loaded into it.
            UDTWebview.configureWebSettings(mWebView);
            // The bridge is created as an inner-class instance of the presenter's base activity
            // and exposed to page JavaScript under the name "UDTeApp".
            mWebView.addJavascriptInterface(getPresenter().getBaseActivity().new WebViewBridge(), "UDTeApp");
        }

        protected void loadUrl(String url) {
            mWebView.loadUrl(url);
        }
    }
}
