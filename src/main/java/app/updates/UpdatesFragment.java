/*
 * Fragment that shows a two-column grid of content items and implements UpdatesView, so
 * UpdatesPresenter can fill its lists and drive its loading indicators. onViewAdded creates the
 * presenter, seeds the "All" type, binds views and asks for content types, which also loads the
 * first page. Pull-to-refresh, a new filter choice and scrolling near the end all call back into
 * the presenter. The items list, documentTypes and selectedType are shared with the presenter
 * through the view getters. The isLoading flag keeps a second request from starting while one is
 * running.
 */
package app.updates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.GalleryAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.fragments.edoc.models.DocumentType;
import com.zennolix.ho.R;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.EndlessScrollListener;
import app.util.GridSpacingItemDecoration;
import app.util.ToastUtils;
import ui.audio.AudioPlayerDialog;
import ui.audio.ContentOpener;

public class UpdatesFragment extends BaseRecordFragment implements UpdatesView, SwipeRefreshLayout.OnRefreshListener {
  private MyTextView noRecordText;
  private MyTextView filterText;
  private LinearLayout emptyView;
  private RecyclerView recyclerView;
  private LayoutInflater inflater;
  private View rootView;
  private BottomSheetDialog filterSheet;
  private ProgressBar bottomLoader;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Item maps are filled by the presenter and read by GalleryAdapter; each map carries title,
   * image_name, media_type and created_date keys.
   */
  private ArrayList<HashMap<String, String>> items = new ArrayList<>();
  private GalleryAdapter adapter;
  /**
   * Set by startRefreshing and showBottomLoader, cleared by stopRefreshing and hideBottomLoader;
   * guards refresh, load-more and the filter sheet.
   */
  private boolean isLoading = false;
  private UpdatesPresenter presenter;
  private ArrayList<DocumentType> documentTypes = new ArrayList<>();
  /**
   * 0 before any load, reset to 1 when a full refresh starts, and raised by refreshAdapter as
   * pages arrive.
   */
  private int page = 0;
  /**
   * Index into documentTypes; index 0 is always the "All" entry.
   */
  int selectedType = 0;

  @Override
  @Nullable
  public View onCreateView(
          LayoutInflater inflater,
          @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState) {
    this.inflater = inflater;
    // Users without access get the empty layout instead of the updates layout.
    return inflater.inflate( !UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout: R.layout.fragment_almanac_updates, container, false);
  }

  @Override
  public void onDestroy() {
    // Detaching nulls the presenter's view, so server responses that arrive later return early
    // instead of touching this fragment.
    if (presenter != null) presenter.detach();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    if (presenter != null) presenter.detach();
    super.onDestroyView();
  }

  @Override
  public void onRefresh() {
    // A swipe gesture turns the spinner on by itself, so while a request is already running the
    // spinner is simply switched back off.
    if (!isLoading) {
      if (NetworkUtils.isConnected(mContext)) presenter.loadContents(false);
      else {
        stopRefreshing();
        ToastUtils.showToast(mContext, R.string.internet);
      }
    } else swipeRefresh.setRefreshing(false);
  }

  @Override
  public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
    this.rootView = view;
    // The presenter must exist before setGUI registers the refresh listener and before the scroll
    // listener can call loadContents.
    presenter = new UpdatesPresenter(this);
    // Seeded so getContentType has an entry at index 0 before the server list arrives.
    documentTypes.add(new DocumentType(0, "All"));
    // setGUI must run before setAdapter, because it assigns recyclerView.
    setGUI(view);
    setAdapter();
    if (NetworkUtils.isConnected(mContext)) presenter.loadContentTypes();
    else {
      // With no connection no request is made, so the empty view is shown at once.
      setNoRecordVisibility(View.VISIBLE);
      ToastUtils.showMessage(rootView, R.string.internet);
    }
  }

  @Override
  public void stopRefreshing() {
    isLoading = false;
    swipeRefresh.setRefreshing(false);
  }

  public void setAdapter() {
    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
    recyclerView.setLayoutManager(gridLayoutManager);
    adapter = new GalleryAdapter(this);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The decoration's column count of 2 matches the GridLayoutManager span count.
    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.size_10);
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true, 0));
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
      @Override
      public void onLoadMore(int pageNumber, int totalItemsCount) {
        // The listener's pageNumber is not used; after a full refresh page is 1 and becomes 2 once
        // the first response is applied, so load-more can only start after a first page has
        // arrived.
        if (page > 1) {
          if (!isLoading) {
            // The presenter paginates from the created_date of the last loaded item, not from a
            // page number.
            if (NetworkUtils.isConnected(mContext)) presenter.loadContents(true);
            else ToastUtils.showMessage(rootView, R.string.internet);
          }
        }
      }
    });
  }

  public void setGUI(View view) {
    recyclerView = view.findViewById(R.id.updates);
    noRecordText = view.findViewById(R.id.tvNoRecord);
    filterText = view.findViewById(R.id.tvFilter);
    noRecordText.setText(R.string.no_eclasses_found);
    emptyView = view.findViewById(R.id.llEmptyView);
    bottomLoader = view.findViewById(R.id.downLoader);
    swipeRefresh = view.findViewById(R.id.swiperefersh);
    swipeRefresh.setOnRefreshListener(this);

    filterText.setVisibility(View.VISIBLE);
    filterText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Changing the filter mid-load is ignored so the running request's results are not mixed
        // with a new type.
        if (!isLoading) showFilterSheet();
      }
    });
  }

  @Override
  public void setNoRecordVisibility(int visibility) {
    emptyView.setVisibility(visibility);
  }

  @Override
  public void showBottomLoader() {
    isLoading = true;
    bottomLoader.setVisibility(View.VISIBLE);
  }

  @Override
  public ArrayList<DocumentType> getDocumentTypes() {
    return this.documentTypes;
  }

  @Override
  public void refreshAdapter() {
    // Each page that arrives advances the counter: after the first page, load-more may fetch the next.
    page++;
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  private void showFilterSheet() {
    // Prevents stacking a second sheet when the filter is tapped while one is open.
    if (filterSheet != null) if (filterSheet.isShowing()) return;
    View bottomSheetView = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
    ListView listView = (ListView) bottomSheetView.findViewById(R.id.mBottomList);
    // ArrayAdapter labels each row with DocumentType.toString(), and it reads the live
    // documentTypes list that the presenter refills.
    ArrayAdapter<DocumentType> adapter = new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, documentTypes);
    listView.setAdapter(adapter);

    MyTextView cancel = bottomSheetView.findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (filterSheet != null) if (filterSheet.isShowing()) filterSheet.dismiss();
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filterSheet != null) if (filterSheet.isShowing()) filterSheet.dismiss();
        // Choosing the already-selected type only closes the sheet; a different type triggers a
        // full refresh with the new content_type.
        if (selectedType != position)  {
          selectedType = position;
          filterText.setText(documentTypes.get(position).toString());
          // onRefresh is skipped while loading, but the click handler that opens this sheet is
          // already blocked then.
          onRefresh();
        }
      }
    });
    filterSheet = new BottomSheetDialog(mContext);
    filterSheet.setContentView(bottomSheetView);
    filterSheet.show();
  }

  @Override
  public void openItem(HashMap<String, String> currentItem) {
    // image_name holds the item's url as stored by the presenter.
    String path = currentItem.get("image_name");
    // Checks run in order: YouTube link, supported audio, PDF, and anything else goes to the media
    // player.
    if (ContentOpener.isYouTubeLink(path)) ContentOpener.openYouTubeLink(getHomeActivity(), path);
    else if (AudioPlayerDialog.isSupportedAudio(path)) new AudioPlayerDialog(mContext, path).show();
    else if (PDFViewer.isPdf(path)) PDFViewer.open(mContext, path);
    else PlayerActivity.openMediaPath(mContext, path);
  }

  @Override
  public ArrayList<HashMap<String, String>> getItems() {
    return items;
  }

  @Override
  public DocumentType getContentType() {
    // Called by the presenter while building the request URL, so the selection in effect at
    // request time decides the filter.
    return documentTypes.get(selectedType);
  }

  @Override
  public HomeScreen getHomeScreen() {
    // Presenter uses this activity both as the request context and for its userInfo.
    return (HomeScreen) getActivity();
  }

  @Override
  public View getRootView() {
    return rootView;
  }

  @Override
  public void hideBottomLoader() {
    isLoading = false;
    bottomLoader.setVisibility(View.GONE);
  }

  @Override
  public void startRefreshing() {
    // Starting a full refresh resets paging to 1, so load-more stays blocked until refreshAdapter
    // runs again.
    page = 1;
    isLoading = true;
    swipeRefresh.setRefreshing(true);
  }
}
