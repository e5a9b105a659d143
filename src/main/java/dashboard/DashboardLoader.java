/*
 * Fetches the dashboard data from the server and turns the JSON reply into a flat list of
 * DashboardItem sections, which the view reads after it is notified. load cancels any request it
 * still holds and starts a new one. The callback appends items to the shared list and then calls
 * view.onDataLoaded. Items carry type 1 for the single play-card block, type 2 for each trending
 * group and type 3 for a web view URL. load does not clear the list, so each successful reply
 * appends to what is already there.
 */
package dashboard;

import android.text.TextUtils;

import com.zennolix.models.DashboardItem;
import com.zennolix.models.Enquiry;
import com.zennolix.models.KeyValue;
import com.zennolix.models.PlayCard;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardLoader {
    /**
     * Both load and its callback return early when this is null.
     */
    private DashboardView view;
    /**
     * Shared with callers through getItems. The request callback adds to it later, so readers see
     * it change.
     */
    private ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
    /**
     * The last request started, kept so that the next load can cancel it first.
     */
    private NetworkRequest request;

    public DashboardLoader(DashboardView view) {
        this.view = view;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DashboardItem> getItems() {
        return(items);
    }

    public void load() {
        if (view == null) {
            return;
        }

        if (request != null) {
            request.cancel();
        }
        // The listener runs when the request finishes. Results are appended to items rather than
        // returned.
        request = ApiRequest.getDashboardData(view.getBaseActivity(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                // The view is checked again because this runs after the request has finished.
                if (view == null) {
                    return;
                }

                // On a failed request nothing is parsed, but onDataLoaded below still runs.
                if (success) {
                    try {
                        JSONObject object = new JSONObject((String) response);

                        // A reply with success false adds no items and throws nothing.
                        if (object.getBoolean("success")) {
                            JSONObject res = object.getJSONObject("result");
                            {
                                // playCardData is required. If it is missing, the exception skips
                                // the trending and web view blocks too, and the reply adds no
                                // items.
                                JSONArray array = res.getJSONArray("playCardData");
                                ArrayList<PlayCard> list = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject mObj = array.getJSONObject(i);
                                    PlayCard card = new PlayCard();

                                    // A missing field falls back to an empty string, or to 0 for
                                    // menu_id.
                                    card.title = mObj.optString("title", "");
                                    card.subTitle = mObj.optString("sub_title", "");
                                    card.cardColor = mObj.optString("card_color", "");
                                    card.titleColor = mObj.optString("title_color", "");
                                    card.subTitleColor = mObj.optString("sub_title_color", "");
                                    card.iconUrl = mObj.optString("img_path", "");
                                    card.actionId = mObj.optInt("menu_id", 0);

                                    // Every card needs a Data array. A missing one aborts the
                                    // whole parse, and the cards built so far are lost because
                                    // list is added only after the loop.
                                    JSONArray mArray = mObj.getJSONArray("Data");

                                    for (int j = 0; j < mArray.length(); j++) {
                                        // mObj is reused for the inner entries because the card's
                                        // own fields have already been read.
                                        mObj = mArray.getJSONObject(j);

                                        KeyValue value = new KeyValue(mObj.optString("name", ""), mObj.optString("value", ""));
                                        value.keyColor = mObj.optString("name_color", "");
                                        value.valueColor = mObj.optString("value_color", "");

                                        card.fields.add(value);
                                    }

                                    list.add(card);
                                }

                                // One type-1 item with an empty title holds every card, even when
                                // playCardData is an empty array.
                                items.add(new DashboardItem("", 1, list));
                            }

                            {
                                // Trending data is optional. A missing key skips this block
                                // without an error.
                                JSONArray array = res.optJSONArray("trendingData");

                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject mObj = array.getJSONObject(i);
                                        String title = mObj.optString("title", "");
                                        JSONArray mArray = mObj.getJSONArray("Data");
                                        ArrayList<Enquiry> list = new ArrayList<>();

                                        for (int j = 0; j < mArray.length(); j++) {
                                            mObj = mArray.getJSONObject(j);

                                            Enquiry enquiry = new Enquiry();
                                            enquiry.title = mObj.optString("menu_name", "");
                                            enquiry.id = mObj.optInt("menu_id", 0);
                                            enquiry.iconUrl = mObj.optString("icon_url", "");
                                            list.add(enquiry);
                                        }

                                        // One type-2 item is added per trending group, titled with
                                        // the group's title. For example, two groups give two
                                        // items, each with its own Enquiry list.
                                        items.add(new DashboardItem(title, 2, list));
                                    }
                                }
                            }
                           {
                               // webViewUrl is optional. A missing or empty value adds no item.
                               String url = res.optString("webViewUrl", "");
 
                               if (!TextUtils.isEmpty(url)) {
                                   // The URL is carried in the title slot, with type 3 and no
                                   // list.
                                   items.add(new DashboardItem(url, 3, null));
                               }
                           }
                        }
                    } catch (Exception e) {
                        // Any parse error, including a response that is not a String, is only
                        // logged. Items appended before the failure stay in the list.
                        e.printStackTrace();
                    }
                }

                // Reached on every path once the view is non-null, so the screen is told to
                // refresh even when nothing was added.
                view.onDataLoaded();
            }
        });
    }
}
