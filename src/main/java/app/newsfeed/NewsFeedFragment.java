package app.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.CEOLogin.create_notification.CreateNotification;
import com.zennolix.activities.creation.CreateNewsLetter;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.show_images.ShowAttachments;
import com.zennolix.adapters.PostListAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.NewsItem;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;

import java.util.ArrayList;

/**
 * NewsFeedFragment
 * <p>
 * Feed fragment whose kind is chosen by the {@code "type"} argument
 * (1 shows the notice empty text, anything else the news letter one).
 * <p>
 * Loading goes through {@link NewsFeedPresenter}.
 */
public class NewsFeedFragment extends BaseRecordFragment implements ListFragment
{
    // -----------------------------------------------------------------
    // fields
    // -----------------------------------------------------------------
    private NewsFeedPresenter presenter;
    private View rootView;
    private RecyclerView recyclerView;
    private PostListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private ProgressBar bottomLoader;
    private MyTextView noRecordText;
    private int totalPages = 0;
    private boolean loading = false;
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    /**
     * Used when no "type" argument is given; only the value 1 selects the notice empty text.
     */
    private int feedType = 23;


    // -----------------------------------------------------------------
    // ListFragment implementation
    // -----------------------------------------------------------------
    @Override
    public int getFeedType()
    {
        return feedType;
    }

    @Override
    public ArrayList<NewsItem> getNewsItems()
    {
        return newsItems;
    }

    @Override
    public void openAttachments(NewsItem post)
    {
        // Posts without media open nothing.
        if (post.attachments.size() > 0)
        {
            startActivity(new Intent(mContext, ShowAttachments.class)
                    .putExtra("images", post.attachments));
        }
    }

    @Override
    public HomeScreen getHomeScreen()
    {
        // Throws ClassCastException if the host activity is not a HomeScreen.
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView()
    {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return swipeRefreshLayout;
    }

    @Override
    public void hideBottomLoader()
    {
        bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading()
    {
        return loading;
    }

    @Override
    public void notityChangedAdapter()
    {
        // Full refresh, since the presenter may clear the list and then append to it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter()
    {
        // The same layout manager also drives the endless-scroll listener below.
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llm);
        adapter = new PostListAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(llm)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                // Asks for another page only when the server reported more than one page and no
                // load is running; the presenter sets and clears the loading flag.
                if ((totalPages > 1) && (!NewsFeedFragment.this.isLoading()))
                {
                    // Offline: shows a message and sends nothing, so the loading flag stays false.
                    if (NetworkUtils.isConnected(mContext))
                        presenter.loadNews(true);
                    else
                        ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void setGUI(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.updates);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefersh);
        bottomLoader = rootView.findViewById(R.id.downLoader);
        noRecordText = rootView.findViewById(R.id.tvNoRecord);
        // Depends on feedType, so onViewAdded must read the "type" argument before calling this.
        noRecordText.setText(
                feedType == 1
                        ? R.string.no_notice_posted_today
                        : R.string.no_news_latter_posted_today);
        emptyLayout = rootView.findViewById(R.id.llEmptyView);
        // Staff may post to the feed; parents and students (role 5) only read it.
        if (UserInfo.getInstance(mContext).getRoleId() != 5)
        {
            View createButton = rootView.findViewById(R.id.ivCreate);
            createButton.setVisibility(View.VISIBLE);
            createButton.setOnClickListener(this::onCreateClick);
        }

    }   // Close setGUI()

    @Override
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility)
    {
        emptyLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPages)
    {
        this.totalPages = totalPages;
    }

    @Override
    public void showBottomLoader()
    {
        bottomLoader.setVisibility(View.VISIBLE);
    }


    // -----------------------------------------------------------------
    // fragment lifecycle
    // -----------------------------------------------------------------
    /**
     * onCreateView
     * <p>
     * Inflates the empty layout unless the user info enables the feed,
     * in which case the feed layout is inflated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        int layoutId;
        if (!(UserInfo.getInstance(mContext).hasAccess()))
        {
            layoutId = R.layout.empty_layout;
        }
        else
        {
            layoutId = R.layout.fragment_almanac_updates;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Also detached in onDestroyView; detach only nulls the view, so a second call has no
        // further effect.
        if (presenter != null)
        {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Drops the view before its widgets go away, so late results no longer touch them.
        if (presenter != null)
        {
            presenter.detach();
        }
        super.onDestroyView();
    }

    /**
     * onSwipeRefresh
     * <p>
     * Invoked by the {@code SwipeRefreshLayout.OnRefreshListener}
     * wired in {@link #setPullToRefreshListener()}. Starts a fresh load
     * when the network is up; otherwise stops the spinner and shows the
     * "no internet" message.
     */
    public void onSwipeRefresh()
    {
        // A refresh during a running load only stops the spinner; no second request is sent.
        if (isLoading())
        {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (NetworkUtils.isConnected(mContext))
        {
            // The spinner must be on before loading: the presenter clears the list only while
            // isRefreshing() is true, so a fresh load replaces rather than appends.
            swipeRefreshLayout.setRefreshing(true);
            presenter.loadNews(false);
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    /**
     * onViewAdded
     * <p>
     * Reads the {@code "type"} argument, binds the GUI, creates the
     * {@link NewsFeedPresenter} and wires pull-to-refresh.
     *
     * @param rootView       the inflated root view.
     * @param savedInstance  saved state (unused).
     */
    @Override
    public void onViewAdded(View rootView, @Nullable Bundle savedInstance)
    {
        // feed type comes from the fragment arguments

        Bundle args = getArguments();
        // Read before setGUI, which picks the empty text from feedType.
        if (args != null && args.containsKey("type"))
        {
            feedType = args.getInt("type");
        }

        // Must be set before the presenter is created: its constructor calls setGUI(getRootView())
        // and may show a message on that view.
        this.rootView = rootView;

        setGUI(rootView);

        // The constructor binds the views again, sets the adapter and starts the first load when
        // online.
        presenter = new NewsFeedPresenter(this);

        setPullToRefreshListener();
    }

    // -----------------------------------------------------------------
    // public callbacks
    // -----------------------------------------------------------------

    /**
     * onCreateClick
     * @param view the clicked view (dimmed and re-enabled after 70 ms by
     *             {@link #enableView} to prevent double taps)
     */
    public void onCreateClick(View view)
    {
        // prevent double clicks
        view.setClickable(false);
        view.setAlpha(0.5f);
        // Re-enabled after 70 ms even when the network check below fails.
        view.postDelayed(() -> enableView(view), 70);

        if (NetworkUtils.isConnected(mContext))
        {
            // The CEO writes a notice to their schools on its own screen.
            Intent i = new Intent(mContext, feedType == 1 && UserInfo.getInstance(mContext).getRoleId() == 100
                    ? CreateNotification.class : CreateNewsLetter.class);
            // Forwards "type" only when the argument exists; the default feedType is not passed
            // on.
            if (getArguments() != null && getArguments().containsKey("type"))
                i.putExtra("type", getArguments().getInt("type"));
            startActivity(i);
        }
        else
            ToastUtils.showToast(mContext, R.string.internet);
    }

    /**
     * enableView
     *
     * Re-enable a tap target after the {@link #onCreateClick} debounce window.
     *
     * @param view the view dimmed and un-dimmed by the click handler.
     */
    private static void enableView(View view)
    {
        view.setAlpha(1f);
        view.setClickable(true);
    }
}
