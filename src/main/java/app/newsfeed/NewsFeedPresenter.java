/*
 * Fetches pages of news posts for the current user's selected student, parses the JSON reply into
 * NewsItem objects with their media attachments, and adds them to the list owned by the bound
 * ListFragment. The constructor sets up the view and starts the first load; later loads come from
 * the fragment's refresh and scroll handlers. A loading flag on the view is set when a request
 * starts and cleared when its reply arrives, so those handlers do not start overlapping requests.
 * Once detach clears the view reference, new loads and late replies do nothing.
 */
package app.newsfeed;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.models.NewsItem;
import com.zennolix.networkOperations.ApiRequest;

import network.NetworkUtils;
import schooldata.StudentCache;
import storage.StorageLocation;
import user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

/**
 * NewsFeedPresenter
 * <p>
 * Loads the news feed for the current user and student and pushes
 * results into the bound {@link ListFragment}.
 * <p>
 * Results arriving after {@link #detach()} are ignored.
 */
public class NewsFeedPresenter
{
    /**
     * Set to null by detach; loadNews and the reply callback check it before touching the view.
     */
    private ListFragment view;

    public NewsFeedPresenter(ListFragment viewInstance)
    {
        this.view = viewInstance;

        // The adapter must exist before the first reply arrives, because the reply calls
        // notityChangedAdapter.
        view.setGUI(view.getRootView());
        view.setAdapter();
        if (NetworkUtils.isConnected(view.getHomeScreen()))
        {
            // Turning the spinner on here matters: the reply clears the item list only while the
            // spinner is refreshing.
            view.getSwipeRefreshLayout().setRefreshing(true);
            loadNews(false);
        }
        else
        {
            // show "No Internet" message
            view.setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
        }
    }

    /**
     * loadNews
     *
     * Fire a load from the bound view. Returns immediately; result is
     * delivered via the {@link ListFragment} method set.
     *
     * @param isLoadMore true for an infinite-scroll follow-up page,
     *                   false for a fresh load.
     */
    public void loadNews(boolean isLoadMore)
    {
        if (view == null) return;

        // Cleared in the reply callback; the fragment's scroll and swipe handlers check it so only
        // one request runs at a time.
        view.setLoading(true);

        // build paging params

        String lastKey = "";
        if (isLoadMore)
        {
            // The paging cursor is the timestamp of the last item held, so a load-more needs at
            // least one item already in the list.
            lastKey = view.getNewsItems().get(view.getNewsItems().size() - 1).timestamp;
            view.showBottomLoader();
        }

        UserInfo userInfo = view.getHomeScreen().userInfo;
        StudentCache sCache = StudentCache.getInstance(userInfo);
        // The current student's class section id is what gets sent as studentMemberId.
        int studentMemberId = sCache.getCurrentStudent().getClassSectionId();

        // issue api call

        ApiRequest.getNewsLatter(
                view.getHomeScreen()
                , userInfo
                , view.getFeedType()
                , lastKey
                , studentMemberId
                , false
                , new ApiRequest.ApiRequestListener()
                {
                    // When success is false, parsing is skipped and only the shared cleanup below
                    // runs.
                    @Override public void result(boolean success, Object cloudObject)
                    {
                        // view may have been detached while the call was in flight
                        if (view == null) return;

                        if (success)
                        {
                            try
                            {
                                JSONObject reply =  new JSONObject((String)cloudObject);
                                if (reply.getBoolean("success"))
                                {
                                    JSONObject result = reply.getJSONObject("result");

                                    // The fragment's scroll listener asks for more pages only when
                                    // this count is above 1.
                                    view.setTotalPage(result.getInt("no_of_pages"));

                                    JSONArray rows = result.getJSONArray("news_lists");

                                    // A fresh load replaces the list, because the refresh paths
                                    // turn the spinner on first. A load-more leaves the spinner
                                    // off, so its rows are appended.
                                    if (view.getSwipeRefreshLayout().isRefreshing()) view.getNewsItems().clear();

                                    for (int i = 0; i < rows.length(); i++)
                                    {
                                        JSONObject postJson = rows.getJSONObject(i);

                                        NewsItem post = new NewsItem();
                                        post.description = postJson.getString("notice");
                                        // Only notice_for and send_to_user are optional, with
                                        // defaults 0 and "". Any other missing key throws
                                        // JSONException, which stops parsing at that row.
                                        post.audienceType = postJson.optInt("notice_for", 0);
                                        post.targetName = postJson.optString("send_to_user", "");
                                        post.className = postJson.getString("class_section");
                                        post.title = postJson.getString("notice_subject");
                                        post.timestamp = postJson.getString("news_created_date");
                                        post.senderName = postJson.getString("created_by");
                                        post.ago = postJson.getString("ago_time");

                                        JSONArray mediaArray;
                                        // news_letters_medias takes precedence. If neither key is
                                        // present, optJSONArray returns null and the post has no
                                        // attachments.
                                        if (postJson.has("news_letters_medias"))
                                            mediaArray = postJson.getJSONArray("news_letters_medias");
                                        else
                                            mediaArray = postJson.optJSONArray("activity_medias");

                                        if (mediaArray != null)
                                        {
                                            for (int j = 0; j < mediaArray.length(); j++)
                                            {
                                                JSONObject mediaJson = mediaArray.getJSONObject(j);
                                                LogMedia media = new LogMedia();
                                                media.setUrl(mediaJson.getString("thumb_name"));
                                                media.setTitle(mediaJson.getString("file_name"));
                                                media.setSource(StorageLocation.SERVER);
                                                media.setCaption(mediaJson.getString("ext"));
                                                media.setDescription(mediaJson.getString("media_type"));
                                                // isNull is true for both a missing key and JSON
                                                // null, so either gives sequence 1.
                                                media.setSequence(mediaJson.isNull("m_type") ? 1 : mediaJson.getInt("m_type"));

                                                post.attachments.add(media);
                                            }   // Close For loop

                                        }   // Close if statement

                                        // A post is added only after all its fields and media
                                        // parse. For example, if row 3 of 5 fails, rows 1 and 2
                                        // stay and rows 3 to 5 are dropped.
                                        view.getNewsItems().add(post);
                                    }   // Close For loop

                                    view.notityChangedAdapter();
                                }
                                else
                                {
                                    // api reported failure; surface the server message
                                    JSONObject messages = reply.getJSONObject("messages");
                                    String failureMessage = messages.getString("message");
                                    ToastUtils.showMessage(view.getRootView(), failureMessage);
                                }
                            }
                            catch (JSONException e)
                            {
                                // Parse errors are logged and shown, and the adapter is refreshed
                                // with the rows kept so far; the shared cleanup below still runs.
                                e.printStackTrace();
                                view.notityChangedAdapter();
                                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                            }
                        }   // Close if statement

                        // Runs after every reply, whether it succeeded, failed or hit a parse
                        // error, provided the view is still attached.
                        view.setLoading(false);
                        // For example, a refresh that returns zero rows leaves the list empty, so
                        // the empty layout is shown.
                        if (view.getNewsItems().size() < 1)
                            view.setNoRecordVisibility(View.VISIBLE);
                        else view.setNoRecordVisibility(View.GONE);

                        // Only the indicator this request turned on is turned off: the bottom
                        // loader for a load-more, the swipe spinner for a fresh load.
                        if (isLoadMore)
                            view.hideBottomLoader();
                        else view.getSwipeRefreshLayout().setRefreshing(false);
                    }
                });
    }

    /**
     * detach
     *
     * Drops the bound view so results still in flight are ignored.
     */
    public void detach()
    {
        // Called from the fragment's onDestroyView and onDestroy. Calling it twice is harmless.
        this.view = null;
    }
}
