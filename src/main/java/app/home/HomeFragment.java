/*
 * Shows the dashboard feed in a pull-to-refresh list with a floating view-more card that opens a
 * category picker. DashboardLoader is created in onViewCreated with this fragment as its
 * DashboardView, and getData hands out the loader's item list. onDataLoaded ends the refresh,
 * toggles the empty view and redraws. onViewCreated ends by calling onRefresh, so the first load
 * takes the same path as a manual pull. Choosing a category in the sheet finds its index by id and
 * opens it through the home activity.
 */
package app.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.CategoryAdapter;
import com.zennolix.adapters.DashboardAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.Category;
import com.zennolix.models.DashboardItem;

import java.util.ArrayList;

import dashboard.DashboardLoader;
import dashboard.DashboardView;
import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.ImageUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class HomeFragment extends BaseRecordFragment implements DashboardView, SwipeRefreshLayout.OnRefreshListener {
    private DashboardLoader presenter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private DashboardAdapter updatesAdapter;

    private CardView viewMoreCard;
    /**
     * Tracks the target state of the view-more animation, not its progress; it starts true, so the
     * first scroll down is the first to animate.
     */
    private boolean viewMoreVisible = true;

    private BottomSheetDialog categoryDialog;

    /**
     * Any open sheet is cancelled and replaced by a new one. The window background is cleared
     * here, and the RecyclerView's parent background is cleared once the sheet shows. Categories
     * appear in a vertical staggered grid of 4 columns, with this fragment passed to
     * CategoryAdapter.
     */
    private void showCategoryDialog() {
        if (categoryDialog != null && categoryDialog.isShowing()) {
            categoryDialog.cancel();
        }
        categoryDialog = new BottomSheetDialog(mContext, R.style.BottomSheetTheme);
        categoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        categoryDialog.setContentView(R.layout.dialog_bottomsheet_recyclerview);

        RecyclerView recyclerView = categoryDialog.findViewById(R.id.mRecyclerView);

        categoryDialog.setOnShowListener(dialogInterface -> clearDialogBackground(recyclerView, dialogInterface));

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new CategoryAdapter(this, getHomeActivity().getCategories()));

        categoryDialog.show();
    }

    /**
     * Maps a category id to its position in the home activity's list by linear search. The first
     * match opens; an unknown id only closes the sheet.
     */
    @Override
    public void onCategorySelected(int category) {
        if (categoryDialog != null && categoryDialog.isShowing()) {
            categoryDialog.cancel();
        }

        for (int i = 0; i < getHomeActivity().getCategories().size(); i++) {
            if (((Category) getHomeActivity().getCategories().get(i)).id == category) {
                getHomeActivity().openCategory(i);
                break;
            }
        }
    }

    private static void clearDialogBackground(RecyclerView recyclerView, DialogInterface dialogInterface) {
        View parent = (View) recyclerView.getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.updates);
        refreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        ((TextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        updatesAdapter = new DashboardAdapter(this);
        recyclerView.setAdapter(updatesAdapter);
        viewMoreCard = view.findViewById(R.id.viewMore);
        viewMoreCard.setOnClickListener(this::onViewMoreClick);

        // A dy of 0 leaves the card as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hide the "view more" card while scrolling down, show it again when scrolling up
                if (dy > 0) {
                    animateViewMore(false);
                } else if (dy < 0) {
                    animateViewMore(true);
                }
            }
        });
    }

    private void onViewMoreClick(View view) {
        ViewUtils2.disableTemporarily(view);
        showCategoryDialog();
    }

    /**
     * Returns early when the card is already heading to the requested state, so many scroll
     * callbacks in one direction start one animation. Visible scales to 1 and hidden to 0, each
     * over 250 ms at a constant rate; the flag flips before the animation ends.
     */
    private void animateViewMore(boolean visible) {
        if (viewMoreVisible == visible) {
            return;
        }
        viewMoreVisible = visible;

        if (visible) {
            viewMoreCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).setInterpolator(new LinearInterpolator()).start();
        } else {
            viewMoreCard.animate().scaleX(0.0f).scaleY(0.0f).setDuration(250).setInterpolator(new LinearInterpolator()).start();
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    /**
     * Stops the refresh spinner, shows the empty view only when getData has no items, and redraws
     * the whole list.
     */
    @Override
    public void onDataLoaded() {
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(getData().isEmpty() ? View.VISIBLE : View.GONE);
        updatesAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<DashboardItem> getData() {
        return presenter.getItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_home : R.layout.empty_layout, container, false);
    }

    /**
     * With a connection, it clears the items from getData and redraws before the new load, so old
     * entries are gone while refreshing. With no connection, it stops the spinner and shows the
     * internet message over the fragment's view.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isConnected(mContext)) {
            getData().clear();
            updatesAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
            presenter.load();
        } else {
            refreshLayout.setRefreshing(false);

            ToastUtils.showMessage(getView(), R.string.internet);
        }
    }

    /**
     * The loader must exist before onRefresh, which calls getData and presenter.load through it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.presenter = new DashboardLoader(this);
        initViews(view);
        onRefresh();
    }
}
