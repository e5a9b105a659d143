/*
 * Presents paged lists of activity entries for an AlmanacView. A constructor picks the first load
 * from the type code and from connectivity, a network call runs, and its callback reads the JSON
 * envelope (a success flag, then either result or messages.message) into the view's shared almanac
 * list before updating the loaders and the empty-state marker. One activeRequest field is shared
 * by the four paged loaders, so starting any of them cancels the one still running. The DLPM path
 * needs a call order: loadDlpmCourse stores apiUrl and syncUrl, loadDlpmByCode then fetches
 * selection lists from apiUrl, and syncDlpm pages activities from syncUrl. onDestroy drops the
 * view, and every callback returns early once it is null.
 */
package app.activity;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.models.Paper;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import schooldata.AlmanacParser;
import schooldata.SchoolCache;

import app.course.CourseView;
import app.course.VirtualClassView;

import java.util.ArrayList;

import network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

import user.UserInfo;

/**
 * Implements the contract for screens whose view is an AlmanacView; several paths cast that view
 * to CourseView or VirtualClassView, so they must only run with a view of that subtype.
 */
public class ActivityListPresenter implements ActivityListContract {
    /**
     * Set to null by onDestroy; callbacks test it before touching any UI, so a response arriving
     * after destruction is dropped.
     */
    private AlmanacView view;
    /**
     * Type code sent to getActivity and getActivityV2; changing it through setType affects later
     * loads only, not a request already sent.
     */
    private int type;
    /**
     * Last request started by a paged loader; each such loader cancels it before storing its own,
     * so a slow older page cannot be appended after a newer load starts.
     */
    private NetworkRequest activeRequest;

    /**
     * Endpoint bases read from the DLPM setup response; both stay null until
     * handleDlpmUrlsResponse succeeds, and loadDlpmByCode and syncDlpm build their URLs from them.
     */
    private String apiUrl, syncUrl;

    /**
     * Binds the view, builds its GUI and adapter, then loads only when the almanac list is empty,
     * so a presenter created over a filled list fetches nothing. Type 10000 goes to the DLPM
     * setup; type 15 with LM restrictions on and an LM mode other than 1 goes to the theme, week
     * and day options; any other case loads page one through loadActivitiesV2 with an empty query
     * and no specification.
     */
    public ActivityListPresenter(int type, AlmanacView courseView) {
        this.view = courseView;
        this.type = type;

        view.setGUI(view.getRootView());
        view.setAdapter();

        if (getView().getAlmanacList().size() < 1) {
            if (type == 10000) {
                loadDlpmCourse();
            } else {
                if (ESchoolApp.hasLmRestrictions && type == 15 && view.getHomeScreen().userInfo.getLmMode() != 1) {
                    loadThemeWeekDays();
                } else {
                    if (NetworkUtils.isConnected(view.getHomeScreen())) {
                        // With the refresh indicator on, the callback clears the list before
                        // adding the first page.
                        view.getSwipeRefreshLayout().setRefreshing(true);
                        loadActivitiesV2(false, "", null);
                    } else {
                        // Offline with an empty list: the empty-state marker is shown at once and
                        // no retry is scheduled here.
                        view.setNoRecordVisibility(View.VISIBLE);
                        ToastUtils.showMessage(view.getRootView(), R.string.internet);
                    }
                }
            }
        }
    }

    /**
     * Same setup as the other constructor, told apart only by argument order; on an empty list and
     * a live connection, type 6 loads special activities and any other type loads through
     * getActivity.
     */
    public ActivityListPresenter(AlmanacView almanacView, int type) {
        this.view = almanacView;
        this.type = type;

        view.setGUI(view.getRootView());
        view.setAdapter();

        if (view.getAlmanacList().size() < 1) {
            if (NetworkUtils.isConnected(view.getHomeScreen())) {
                view.getSwipeRefreshLayout().setRefreshing(true);
                if (type == 6) {
                    loadSpecialActivities(false, "");
                } else {
                    loadActivities(false, "");
                }
            } else {
                view.setNoRecordVisibility(View.VISIBLE);
                ToastUtils.showMessage(view.getRootView(), R.string.internet);
            }
        }
    }

    /**************** LM WEEK ****************/

    private void loadThemeWeekDays() {
        // Requires the view to be a VirtualClassView. Shows the option layout even when offline,
        // then fetches theme, week and day lists for the user and hands them to the view as three
        // KeyValue lists.
        VirtualClassView classView = (VirtualClassView) view;
        classView.showOptionsLayout();

        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;

        }
        // Hidden again in the callback whatever the outcome, provided the view still exists.
        classView.getThemeLoader().setVisibility(View.VISIBLE);
        ApiRequest.getThemeWeekDay(view.getHomeScreen(), view.getHomeScreen().userInfo, (success, object) -> {
            if (view == null) return;

            classView.getThemeLoader().setVisibility(View.GONE);

            if (success) {
                try {
                    JSONObject jobj = new JSONObject((String) object);
                    if (jobj.getBoolean("success")) {
                        JSONObject innerObj = jobj.getJSONObject("result");

                        JSONArray themeArray = innerObj.getJSONArray("Themes");
                        JSONArray weekArray = innerObj.getJSONArray("Weeks");
                        JSONArray dayArray = innerObj.getJSONArray("Days");

                        ArrayList<KeyValue> themeList = parseKeyValues(themeArray);
                        ArrayList<KeyValue> weekList = parseKeyValues(weekArray);
                        ArrayList<KeyValue> dayList = parseKeyValues(dayArray);
                        classView.setOptions(themeList, weekList, dayList);
                    } else {
                        ToastUtils.showMessage(view.getRootView(), jobj.getJSONObject("messages").getString("message"));
                    }
                } catch (JSONException e) {
                    // Reached for a malformed body, a missing Themes, Weeks or Days key, or an
                    // entry lacking its id, name or url.
                    e.printStackTrace();
                    ToastUtils.showMessage(view.getRootView(), view.getHomeScreen().getString(R.string.internet_error));
                }
            } else {
                // A failed request shows no message here; it falls back to loading the first page
                // through loadActivitiesV2 with the refresh indicator on.
                view.getSwipeRefreshLayout().setRefreshing(true);
                loadActivitiesV2(false, "", null);
            }
        });
    }

    /**
     * Maps each object of the array, in order, to a KeyValue of its id, name and url strings; an
     * empty array gives an empty list, and an element lacking any of those keys throws, leaving
     * the caller to handle it.
     */
    private ArrayList<KeyValue> parseKeyValues(JSONArray jsonArray) throws JSONException {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            keyValues.add(new KeyValue(jsonObject.getString("id"), jsonObject.getString("name"),
                    jsonObject.getString("url")));
        }

        return keyValues;
    }

    /**************** DLPM COURSE ****************/
    private void loadDlpmCourse() {
        // Requires a CourseView. Only fetches the two endpoint bases; the course selection lists
        // arrive later through loadDlpmByCode.
        CourseView courseView = (CourseView) view;
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        courseView.getThemeLoader().setVisibility(View.VISIBLE);
        UserInfo userInfo = view.getHomeScreen().userInfo;
        String schoolCode;
        // Role 100 takes the school code from the currently selected school in SchoolCache; any
        // other role uses the code stored on the user. loadDlpmByCode repeats the same rule.
        if (userInfo.getRoleId() == 100) {
            schoolCode = SchoolCache.getInstance(userInfo).
                    getCurrentSchool().schoolCode;
        } else {
            schoolCode = userInfo.getSchoolCode();
        }

        // Example: school code S1, user 7, role 2 and device D give the server pattern filled with
        // S1, followed by
        // api/DlpmCourse/getDlpmApi?school_code=S1&user_id=7&role_id=2&device_id=D.
        String typeUrl = view.getHomeScreen().getString(R.string.server_url_pattern, schoolCode) + "api/DlpmCourse/getDlpmApi?" +
                "school_code=" + schoolCode + "&user_id=" + userInfo.getUserId()
                + "&role_id=" + userInfo.getRoleId()
                + "&device_id=" + userInfo.getDeviceId();
        ApiRequest.getDlpmApi(view.getHomeScreen(), typeUrl,
                (success, object) -> handleDlpmUrlsResponse(courseView, success, object));
    }

    /**
     * On a failed request only the loader is hidden; apiUrl and syncUrl keep their previous
     * values.
     */
    private void handleDlpmUrlsResponse(CourseView courseView, boolean success, Object object) {
        if (view == null) return;
        courseView.getThemeLoader().setVisibility(View.GONE);

        if (success) {
            try {
                JSONObject jobj = new JSONObject((String) object);
                if (jobj.getBoolean("success")) {
                    JSONObject innerObj = jobj.getJSONObject("result");

                    // api feeds loadDlpmByCode and api2 feeds syncDlpm; a later successful
                    // response overwrites both.
                    apiUrl = innerObj.getString("api");
                    syncUrl = innerObj.getString("api2");
                } else {
                    ToastUtils.showMessage(view.getRootView(), jobj.getJSONObject("messages").getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showMessage(view.getRootView(), view.getHomeScreen().getString(R.string.internet_error));
            }
        }
    }

    /**
     * Precondition: apiUrl must already hold the value from loadDlpmCourse's response. Sends the
     * entered code with the user and school identifiers, casts the view to CourseView, and passes
     * the reply to handleThemeResponse.
     */
    public void loadDlpmByCode(final String code) {
        UserInfo userInfo = view.getHomeScreen().userInfo;
        String schoolCode;
        if (userInfo.getRoleId() == 100) {
            schoolCode = SchoolCache.getInstance(userInfo).
                    getCurrentSchool().schoolCode;
        } else {
            schoolCode = userInfo.getSchoolCode();
        }

        String dlpmUrl = apiUrl + "?user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId() +
                "&code=" + code + "&school_code=" + schoolCode + "&device_id=" + userInfo.getDeviceId();

        CourseView courseView = (CourseView) view;
        ApiRequest.getDlpmApi(view.getHomeScreen(), dlpmUrl, (success, object) ->
                handleThemeResponse(code, courseView, success, object));
    }

    /**
     * Only a success response carrying Themes, Topics and Chapters fills the three selection lists
     * and hides the verify card. Every other outcome falls through to one toast and a reset verify
     * button; the toast shows the generic internet error unless the server sent a top-level
     * message field.
     */
    private void handleThemeResponse(String code, CourseView courseView, boolean success, Object object) {
        if (view == null) return;

        String error = view.getHomeScreen().getString(R.string.internet_error);
        if (success) {
            try {
                JSONObject jobj = new JSONObject((String) object);
                if (jobj.getBoolean("success")) {

                    JSONObject innerObj = jobj.getJSONObject("result");

                    JSONArray themeArray = innerObj.getJSONArray("Themes");
                    JSONArray topicArray = innerObj.getJSONArray("Topics");
                    JSONArray chapterArray = innerObj.getJSONArray("Chapters");

                    // Stored before the lists are parsed, so a later parse failure in any entry
                    // still leaves the code saved on the user.
                    view.getHomeScreen().userInfo.setDlpmCode(code);

                    ArrayList<KeyValue> themeList = parseKeyValues(themeArray);
                    ArrayList<KeyValue> topicList = parseKeyValues(topicArray);
                    ArrayList<KeyValue> chapterList = parseKeyValues(chapterArray);

                    courseView.setSelectionLists(themeList, topicList, chapterList);
                    courseView.hideVerifyCard();
                    return;
                } else {
                    error = jobj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ToastUtils.showMessage(view.getRootView(), error);
        courseView.resetVerifyButton();
    }

    /**
     * Syncs the DLPM activity list for the selected theme, chapter and topic.
     *
     * @param isLoadMore true to append the next page to the current list
     */
    public void syncDlpm(final boolean isLoadMore) {
        if (view == null) return;
        if (activeRequest != null) activeRequest.cancel();

        view.setLoading(true);
        String last_date = "";
        if (isLoadMore) {
            // Load-more sends the last entry's end date as sync_date; with 20 entries, entry 19's
            // end date is sent. The list must not be empty here, since the index would be -1.
            last_date = getView().getAlmanacList().get(getView().getAlmanacList().size() - 1).getEndDate();
            view.showBottomLoader();
        }

        CourseView courseView = (CourseView) view;
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // This local shadows the field and is built from it; theme_id, chapter_id and topic_id
        // come from the view's selected theme, week and day respectively.
        String syncUrl = this.syncUrl + "?user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId()
                + "&sync_date=" + last_date + "&theme_id=" + courseView.getSelectedTheme()
                + "&chapter_id=" + courseView.getSelectedWeek() + "&topic_id=" + courseView.getSelectedDay()
                + "&device_id=" + userInfo.getDeviceId();
        activeRequest = ApiRequest.getDlpmApi(view.getHomeScreen(), syncUrl,
                (success, object) -> handleActivityResponse(isLoadMore, success, object));
    }

    /**
     * Result handler for syncDlpm. With the swipe refresh indicator on, old entries are cleared
     * first so page one replaces them; otherwise new entries are appended through
     * addActivityAlmanacs. Loading state, empty-state marker and the matching loader are updated
     * whether or not the request succeeded.
     */
    private void handleActivityResponse(boolean isLoadMore, boolean success, Object object) {
        if (view == null) return;
        if (getView().getSwipeRefreshLayout().isRefreshing()) {
            getView().getAlmanacList().clear();
            getView().notityChangedAdapter();
        }

        if (success) {
            try {
                JSONObject jobj = new JSONObject((String) object);
                if (jobj.getBoolean("success")) {
                    JSONObject jsonObject = jobj.getJSONObject("result");
                    // The page count is passed to the view as-is; this presenter does not compare
                    // it against anything itself.
                    int totalPage = jsonObject.getInt("no_of_pages");
                    getView().setTotalPage(totalPage);

                    JSONArray activities = jsonObject.getJSONArray("activity_lists");
                    AlmanacParser.addActivityAlmanacs(getView().getAlmanacList(), activities, jsonObject, false);

                    getView().notityChangedAdapter();
                } else {
                    ToastUtils.showMessage(getView().getRootView(), jobj.getJSONObject("messages").getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showMessage(getView().getRootView(), getView().getHomeScreen().getString(R.string.internet_error));
            }
        }
        getView().setLoading(false);

        // Decided after parsing, so a failed refresh that cleared the list still shows the empty
        // marker.
        if (getView().getAlmanacList().size() < 1) {
            getView().setNoRecordVisibility(View.VISIBLE);
        } else {
            getView().setNoRecordVisibility(View.GONE);
        }

        // Load-more hides only the bottom loader; a first-page load turns off the swipe indicator
        // instead.
        if (isLoadMore) {
            getView().hideBottomLoader();
        } else {
            getView().getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    @Override
    public void loadActivities(final boolean isLoadMore, String query) {
        if (view == null) return;
        if (activeRequest != null) activeRequest.cancel();

        view.setLoading(true);
        String last_date = "";
        if (isLoadMore) {
            last_date = getView().getAlmanacList().get(getView().getAlmanacList().size() - 1).getEndDate();
            getView().showBottomLoader();
        }

        activeRequest = ApiRequest.getActivity(getView().getHomeScreen(), getView().
                getHomeScreen().userInfo, type, last_date, query,
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean error, Object object) {
                        if (view == null) return;
                        if (getView().getSwipeRefreshLayout().isRefreshing()) {
                            getView().getAlmanacList().clear();
                            getView().notityChangedAdapter();
                        }

                        // When this flag is true the body is parsed; when false only the loaders
                        // and empty marker are updated, with no message.
                        if (error) {
                            try {
                                JSONObject jobj = new JSONObject((String) object);
                                if (jobj.getBoolean("success")) {
                                    JSONObject jsonObject = jobj.getJSONObject("result");
                                    int totalPage = jsonObject.getInt("no_of_pages");
                                    getView().setTotalPage(totalPage);

                                    JSONArray activities = jsonObject.getJSONArray("activity_lists");
                                    AlmanacParser.addAlmanacs(getView().getAlmanacList(),
                                            activities, jsonObject, false);

                                    getView().notityChangedAdapter();
                                } else {
                                    ToastUtils.showMessage(getView().getRootView(), jobj.getJSONObject("messages").getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showMessage(getView().getRootView(), getView().getHomeScreen().getString(R.string.internet_error));
                            }
                        }
                        getView().setLoading(false);

                        if (getView().getAlmanacList().size() < 1) {
                            getView().setNoRecordVisibility(View.VISIBLE);
                        } else {
                            getView().setNoRecordVisibility(View.GONE);
                        }

                        if (isLoadMore) {
                            getView().hideBottomLoader();
                        } else {
                            getView().getSwipeRefreshLayout().setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        // Takes effect on the next load; the constructors have already chosen their first path
        // from the original type.
        this.type = type;
    }

    @Override
    public void loadActivitiesV2(final boolean isLoadMore, String query, Specification specification) {
        if (view == null) return;
        if (activeRequest != null) activeRequest.cancel();

        view.setLoading(true);
        String last_date = "";
        if (isLoadMore) {
            last_date = getView().getAlmanacList().get(
                    getView().getAlmanacList().size() - 1).getEndDate();
            getView().showBottomLoader();
        }
        String theme_id = "", week_id = "", day_id = "", topic_id = "";
        if (view instanceof VirtualClassView) {
            VirtualClassView virtualClassView = (VirtualClassView) view;
            theme_id = virtualClassView.getSelectedThemeCode();
            week_id = virtualClassView.getSelectedWeekCode();
            day_id = virtualClassView.getSelectedDayCode();
            topic_id = virtualClassView.getPaperId();
        }

        activeRequest = ApiRequest.getActivityV2(view.getHomeScreen(), getView().getHomeScreen().userInfo,
                type, last_date, query, specification, theme_id, week_id, day_id, topic_id, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean error, Object object) {
                        if (view == null) return;
                        if (getView().getSwipeRefreshLayout().isRefreshing()) {
                            getView().getAlmanacList().clear();
                            getView().notityChangedAdapter();
                        }

                        if (error) {
                            try {
                                JSONObject jobj = new JSONObject((String) object);
                                if (jobj.getBoolean("success")) {
                                    JSONObject jsonObject = jobj.getJSONObject("result");

                                    int totalPage = jsonObject.getInt("no_of_pages");
                                    getView().setTotalPage(totalPage);

                                    JSONArray activities = jsonObject.getJSONArray("activity_lists");
                                    AlmanacParser.addAlmanacs(getView().getAlmanacList(),
                                            activities, jsonObject, false);

                                    getView().notityChangedAdapter();
                                } else {
                                    ToastUtils.showMessage(getView().getRootView(), jobj.getJSONObject("messages").getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showMessage(getView().getRootView(), getView().getHomeScreen().getString(R.string.internet_error));
                            }
                        }
                        getView().setLoading(false);

                        if (getView().getAlmanacList().size() < 1)
                            getView().setNoRecordVisibility(View.VISIBLE);
                        else
                            getView().setNoRecordVisibility(View.GONE);

                        if (isLoadMore)
                            getView().hideBottomLoader();
                        else
                            getView().getSwipeRefreshLayout().setRefreshing(false);
                    }
                });
    }

    @Override
    public void filterPapers() {
        // Not stored in activeRequest, so it runs alongside paged loads and none of them cancels
        // it. The result array is mapped to Paper objects with Gson, and the view, cast to
        // VirtualClassView, receives them only when at least one exists, so an empty result keeps
        // its current papers.
        ApiRequest.filterPaperList(view.getHomeScreen(), view.getHomeScreen().userInfo,
                new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean error, Object object) {
                if (view == null) return;

                try {
                    JSONObject jobj = new JSONObject((String) object);
                    ArrayList<Paper> papers = new Gson()
                            .fromJson(jobj.getJSONArray("result").toString(), new TypeToken<ArrayList<Paper>>() {
                            }.getType());
                    if (papers.size() > 0) {
                        ((VirtualClassView) getView()).setPapers(papers);
                    }
                } catch (Exception e) {
                    // Catches every exception, including a failed cast or a missing result key,
                    // and only logs it; the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadSpecialActivities(final boolean isLoadMore, String query) {
        if (view == null) return;
        if (activeRequest != null) activeRequest.cancel();

        view.setLoading(true);
        String last_date = "";
        if (isLoadMore) {
            last_date = getView().getAlmanacList().get(getView().getAlmanacList().size() - 1).getEndDate();
            getView().showBottomLoader();
        }

        activeRequest = ApiRequest.getActivity(getView().getHomeScreen(), getView().getHomeScreen().userInfo,
                6, last_date, query,
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean error, Object object) {
                        if (view == null) return;
                        if (getView().getSwipeRefreshLayout().isRefreshing()) {
                            getView().getAlmanacList().clear();
                            getView().notityChangedAdapter();
                        }

                        if (error) {
                            try {
                                JSONObject jobj = new JSONObject((String) object);
                                if (jobj.getBoolean("success")) {
                                    JSONObject jsonObject = jobj.getJSONObject("result");

                                    int totalPage = jsonObject.getInt("no_of_pages");
                                    getView().setTotalPage(totalPage);

                                    JSONArray activities = jsonObject.getJSONArray("activity_lists");
                                    AlmanacParser.addEventAlmanacs(getView().getAlmanacList(), activities, jsonObject);

                                    getView().notityChangedAdapter();
                                } else {
                                    ToastUtils.showMessage(getView().getRootView(), jobj.getJSONObject("messages").getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showMessage(getView().getRootView(), getView().getHomeScreen().getString(R.string.internet_error));
                            }
                        }
                        getView().setLoading(false);

                        if (getView().getAlmanacList().size() < 1) {
                            getView().setNoRecordVisibility(View.VISIBLE);
                        } else {
                            getView().setNoRecordVisibility(View.GONE);
                        }

                        if (isLoadMore) {
                            getView().hideBottomLoader();
                        } else {
                            getView().getSwipeRefreshLayout().setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Only drops the view reference; the running request is left alone, so its callback still
        // fires and returns at the null check.
        view = null;
    }


    /**
     * Returns null after onDestroy, so callers outside a null-checked callback must test it.
     */
    AlmanacView getView() {
        return view;
    }
}
