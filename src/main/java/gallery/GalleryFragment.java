/*
 * Shows gallery albums in a two-column grid with swipe-to-refresh, and serves as the GalleryView
 * that a GalleryPresenter drives. onViewAdded sets up the views, the adapter and the presenter,
 * then asks for albums if the device is online. The presenter then works through the view methods
 * here: it shows or hides the loader, the progress dialog and the empty view, and calls
 * notifyDataChanged to redraw the grid. Picking an album passes its event_id to the presenter, and
 * the image list it returns opens ShowImages. The refreshing flag tracks the swipe indicator, so a
 * second pull while a load is showing only clears the indicator.
 */
package gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragments.BaseRecordFragment;
import app.util.GridSpacingItemDecoration;
import app.util.ToastUtils;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.show_images.ShowImages;
import com.zennolix.adapters.GalleryAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.GalleryImages;

import gallery2.GalleryPresenter;
import gallery2.GalleryPresenterImpl;
import gallery2.GalleryView;

import network.NetworkUtils;
import user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryFragment extends BaseRecordFragment implements GalleryView, SwipeRefreshLayout.OnRefreshListener {

    private GalleryPresenter presenter;

    private GalleryAdapter adapter;

    private RecyclerView recyclerView;
    private MyTextView noRecordText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    private LinearLayout emptyView;
    private View rootView;
    /**
     * Created once and returned by getAlbums as the same instance each time, so anything that
     * fills it shares it with this fragment.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();

    /**
     * Set by showLoader and cleared by hideLoader, and onRefresh reads it to avoid starting a
     * second album load.
     */
    private boolean refreshing = false;

    @Override
    public void addItem(HashMap<String, String> item) {
        // Only the event_id entry of the album map is used, and it is passed to the presenter to
        // load that album's images.
        presenter.loadAlbumImages(item.get("event_id"));
    }

    @Override
    public void showProgress() {
        // progressDialog stays null until setGUI runs, and the isShowing check stops a second
        // show() call on a dialog that is already open.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> getAlbums() {
        return items;
    }

    @Override
    public void showGalleryList(ArrayList<HashMap<String, String>> items) {
        Bundle bundle = new Bundle();
        // The image maps are wrapped in a serializable GalleryImages under the GALLERY_INTENT key,
        // and the ShowImages screen is started with sharing allowed.
        bundle.putSerializable("GALLERY_INTENT", new GalleryImages(items));
        startActivity(new Intent(mContext, ShowImages.class).putExtras(bundle).putExtra("allow_sharing", true));
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast assumes the hosting activity is a HomeScreen, and any other host throws
        // ClassCastException here.
        return ((HomeScreen) getActivity());
    }

    @Override
    public View getRootView() {
        return rootView;
    }


    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void showLoader() {
        refreshing = true;
        swipeRefreshLayout.setRefreshing(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users for whom hasAccess() is false get empty_layout, and all other users get the
        // gallery list layout.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is null if onViewAdded never ran, so the null check keeps teardown from
        // failing in that case.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Example: a pull during a load finds refreshing true and only hides the indicator, while
        // a pull when idle but offline hides it and shows the internet toast.
        if (!refreshing) {
            if (NetworkUtils.isConnected(mContext))
                presenter.loadAlbums();
            else {
                hideLoader();
                ToastUtils.showToast(mContext, R.string.internet);
            }
        } else
            hideLoader();
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        presenter = new GalleryPresenterImpl(this);
        // setGUI must run before setAdapter and before any load, because both use recyclerView and
        // swipeRefreshLayout, which setGUI assigns.
        setGUI(view);
        setAdapter();
        if (NetworkUtils.isConnected(mContext))
            presenter.loadAlbums();
        else {
            // When the device is offline, no load is attempted, and the empty view is shown with a
            // message on the root view.
            setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void hideLoader() {
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setAdapter() {
        // The grid layout manager uses two spans, and the spacing decoration below also uses 2
        // with a gap read from the size_10 dimension in pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new GalleryAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int space = getResources().getDimensionPixelSize(R.dimen.size_10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, space, true, 0));
        recyclerView.setAdapter(adapter);
    }


    public void setGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.updates);
        noRecordText = (MyTextView) view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_images_posted_for_gallery);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The dialog is not cancelable, so only hideProgress closes it and the user cannot dismiss
        // it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading.......");
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public void notifyDataChanged() {
        // The adapter exists only after setAdapter, so calls made before then do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }
}
