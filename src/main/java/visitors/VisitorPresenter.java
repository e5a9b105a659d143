/*
 * Loads, pages and verifies visitor records over the network and writes the results into lists
 * owned by a VisitorView. loadVisitors and loadVisitorList replace or extend view.getVisitors(),
 * loadOtpVisitors fills view.getVisitorList() for a dialog, and verifyVisitor marks one visitor as
 * verified. Every network callback returns early once detach has cleared the view, so late
 * responses do not touch a closed screen. The pageSize and loading fields are shared across
 * loadVisitorList calls to control paging.
 */
package visitors;

import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zennolix.ho.R;
import com.zennolix.models.Visitor;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import network.ApiCallback;
import network.NetworkUtils;
import user.UserInfo;

import app.util.ToastUtils;

import visitor.VisitorVerifyAdapter;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPresenter {
    /**
     * Set to null by detach, and every callback checks it before using the screen.
     */
    private VisitorView view;

    public VisitorPresenter(VisitorView view) {
        this.view = view;
    }

    // Size of the last loaded page; 0 means there is nothing more to load
    private int pageSize = 15;
    /**
     * Set true when a list request starts and false only in its onFinish, so loadVisitorList calls
     * that overlap a running request are dropped.
     */
    private boolean loading = false;

    public void loadVisitors() {
        if (view == null)
            return;
        // Full reload through ApiRequest: on a success response the list is cleared and rebuilt,
        // and on a failed request or success false the current list is left as it was.
        view.getSwipeRefreshLayout().setRefreshing(true);
        ApiRequest.getVisitorsList(view.getHomeScreen(), view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean status, Object response) {
                if (view == null)
                    return;
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (status) {
                    try {
                        JSONObject obj = new JSONObject((String) response);
                        if (obj.getBoolean("success")) {
                            view.getVisitors().clear();
                            JSONArray items = obj.getJSONArray("result");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                Visitor visitor = new Visitor();
                                visitor.name = item.getString("name");
                                visitor.mobileNo = item.getString("mobile_no");
                                visitor.address = item.getString("address");
                                visitor.photo = item.getString("photo");
                                visitor.documents = item.getString("documents");
                                visitor.purpose = item.getString("purpose");
                                visitor.createdDate = item.getString("created_date");
                                view.getVisitors().add(visitor);
                            }
                            view.notityChangedAdapter();
                        } else
                            ToastUtils.showMessage(view.getRootView(), obj.getString("message"));
                    } catch (JSONException e) {
                        // If a getString call fails, the loop stops there; visitors added before
                        // it stay in the list, but the adapter is not notified.
                        e.printStackTrace();
                    }
                }
                // The empty view is updated after every response, including failures, based on the
                // list size at that moment.
                if (view.getVisitors().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else
                    view.setNoRecordVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up visitors by OTP for a dialog. The given root is dimmed and made unclickable while
     * the progress bar shows, and the results go into getVisitorList(), with the given adapter
     * notified instead of the view's.
     */
    public void loadOtpVisitors(final AlertDialog alertDialog, final View root, final ProgressBar progressBar, String otp, final VisitorVerifyAdapter adapter) {
        // The view is read here without a null check, so this method needs an attached view.
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showToast(view.getHomeScreen(), R.string.internet);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        root.setClickable(false);
        root.setAlpha(0.5f);
        UserInfo userInfo = view.getHomeScreen().userInfo;
        new NetworkRequest(view.getHomeScreen(), new ApiCallback() {

            @Override
            public void onFailure() {
                if (view != null) {
                    if (alertDialog != null && alertDialog.isShowing())
                        ToastUtils.showToast(view.getHomeScreen(), R.string.internet_error);
                }
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    // The controls are restored only if the dialog is still open, and a dismissed
                    // dialog is left as it was.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        root.setAlpha(1f);
                        root.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        try {
                            JSONObject obj = new JSONObject((String) result);
                            if (obj.getBoolean("success")) {
                                // The OTP list is replaced on each successful lookup and never
                                // appended to.
                                view.getVisitorList().clear();
                                JSONArray resultArry = obj.getJSONArray("result");
                                for (int i = 0; i < resultArry.length(); i++) {
                                    JSONObject item = resultArry.getJSONObject(i);
                                    Visitor visitor = new Visitor();
                                    visitor.name = item.getString("name");
                                    visitor.visitorId = item.getInt("visitor_id");
                                    visitor.mobileNo = item.getString("mobile_no");
                                    // Optional keys fall back to an empty string, while name,
                                    // visitor_id, mobile_no, in_time, out_time and is_verified are
                                    // required and throw if missing.
                                    visitor.photo = item.optString("image", "");
                                    visitor.otp = item.optString("otp", "");
                                    visitor.purpose = item.optString("purpose", "");
                                    visitor.printUrl = item.optString("print_url", "");
                                    visitor.visitingDate = item.optString("visiting_date", "");
                                    // The value is lowercased and the text "null" removed, so
                                    // "NULL" becomes "" and "10:30 AM" becomes "10:30 am".
                                    visitor.inTime = item.getString("in_time").toLowerCase().replace("null", "");
                                    visitor.outTime = item.getString("out_time").toLowerCase().replace("null", "");
                                    visitor.verificationStatus = item.getInt("is_verified");
                                    view.getVisitorList().add(visitor);
                                }
                                adapter.notifyDataSetChanged();
                            } else
                                ToastUtils.showToast(view.getHomeScreen(), obj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).execute("visitors/getOtpVisitors?otp=" + otp + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(), userInfo.getServerUrl(), new FormBody.Builder().build(), true, NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Loads the first page or, when isLoadMore is true, the next page, with a limit of 15.
     * Example: a first page of 15 items sets pageSize to 15, so load-more is allowed; a next page
     * of 7 sets it to 0, and later load-more calls return at once until a refresh loads a full
     * page again.
     */
    public void loadVisitorList(final boolean isLoadMore, String searchKey, String purpose, String dateRange) {
        if (view == null || loading || (isLoadMore && pageSize < 1))
            return;
        loading = true;
        UserInfo userInfo = view.getHomeScreen().userInfo;
        String lastSyncDate = "";
        if (isLoadMore) {
            view.setProgressVisibility(View.VISIBLE);
            // The paging cursor is the createdDate of the last loaded visitor, so load-more needs
            // a non-empty list; otherwise get(-1) throws.
            lastSyncDate = view.getVisitors().get(view.getVisitors().size() - 1).createdDate;
        } else
            view.getSwipeRefreshLayout().setRefreshing(true);
        new NetworkRequest(view.getHomeScreen(), new ApiCallback() {

            @Override
            public void onFailure() {
                if (view == null)
                    return;
                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (view == null)
                    return;
                loading = false;
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setProgressVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object result) {
                if (view == null)
                    return;
                try {
                    JSONObject obj = new JSONObject((String) result);
                    // The result object is read before success is checked, so the action buttons,
                    // the edit permission and the required fields are updated even when success is
                    // false.
                    JSONObject resultObj = obj.getJSONObject("result");
                    view.getHomeScreen().updateActionButtons(resultObj.optInt("isPost", 0));
                    view.setEditAllowed(resultObj.optInt("isEdit", 0));
                    JSONObject required = resultObj.optJSONObject("requiredFields");
                    // A missing requiredFields object is replaced with an empty one, so the view
                    // never receives null.
                    view.setRequiredFields(required == null ? new JSONObject() : required);
                    if (obj.getBoolean("success")) {
                        if (!isLoadMore) {
                            // On a refresh the old rows are cleared and the adapter notified
                            // before new rows are added, and load-more keeps the existing rows.
                            view.getVisitors().clear();
                            view.notityChangedAdapter();
                        }
                        JSONArray resultArry = resultObj.getJSONArray("lists");
                        // With a limit of 15, any page shorter than 15 sets pageSize to 0, which
                        // marks the end; a full page keeps its length.
                        pageSize = resultArry.length() < 15 ? 0 : resultArry.length();
                        for (int i = 0; i < resultArry.length(); i++) {
                            JSONObject item = resultArry.getJSONObject(i);
                            Visitor visitor = new Visitor();
                            visitor.visitorId = item.getInt("visitor_id");
                            visitor.name = item.getString("name");
                            visitor.mobileNo = item.getString("mobile_no");
                            visitor.address = item.getString("address");
                            visitor.photo = item.getString("photo");
                            visitor.contactPerson = item.getString("contact_person");
                            visitor.documents = item.getString("documents");
                            visitor.purpose = item.getString("purpose");
                            visitor.printUrl = item.optString("print_url", "");
                            visitor.visitingDate = item.optString("date", "");
                            // createdDate comes from "visiting_date" and visitingDate from "date",
                            // and createdDate is the cursor that the next load-more sends as
                            // last_sync_date.
                            visitor.createdDate = item.optString("visiting_date", "");
                            visitor.inTime = item.getString("in_time").toLowerCase().replace("null", "");
                            // out_time and card_id are optional and default to "", and like
                            // in_time they have any "null" text removed after lowercasing.
                            visitor.outTime = item.optString("out_time","").toLowerCase().replace("null", "");
                            visitor.cardId = item.optString("card_id","").toLowerCase().replace("null", "");
                            visitor.verificationStatus = item.getInt("is_verified");
                            visitor.classSection = item.getString("class_section");
                            visitor.classSectionId = item.optInt("class_section_id", 0);
                            visitor.toUserId = item.optInt("to_user_id", 0);
                            visitor.toRoleId = item.optInt("to_role_id", 0);
                            view.getVisitors().add(visitor);
                        }
                        view.notityChangedAdapter();
                    } else
                        ToastUtils.showMessage(view.getRootView(), obj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute("visitors/visitorList?user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId() + "&limit=15&search_key=" + android.net.Uri.encode(searchKey) + "&purpose=" + android.net.Uri.encode(purpose) + "&date_range=" + dateRange + "&last_sync_date=" + lastSyncDate, userInfo.getServerUrl(), new FormBody.Builder().build(), true, NetworkRequest.ApiTarget.APP1);
    }

    public void detach() {
        // After this call pending callbacks exit without touching the UI, but the other methods
        // must not be called again because they read the view before sending.
        view = null;
    }

    /**
     * Sends the verify request for one visitor. While it runs, the dialog window ignores touches
     * and the root is dimmed; on success the server message is shown and the dialog closed, and on
     * success false the message is shown and the dialog stays open.
     */
    public void verifyVisitor(final AlertDialog alertDialog, final View root, final Visitor visitor, final VisitorVerifyAdapter adapter) {
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showToast(view.getHomeScreen(), R.string.internet);
            return;
        }
        // Block touches on the dialog while the request runs
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        root.setClickable(false);
        root.setAlpha(0.5f);
        final UserInfo userInfo = view.getHomeScreen().userInfo;
        new NetworkRequest(view.getHomeScreen(), new ApiCallback() {

            @Override
            public void onFailure() {
                // If the user closed the dialog before the response arrived, all three callbacks
                // do nothing.
                if (view == null || !alertDialog.isShowing())
                    return;
                ToastUtils.showToast(view.getHomeScreen(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (view == null || !alertDialog.isShowing())
                    return;
                // This clears the FLAG_NOT_TOUCHABLE set before the request so the dialog takes
                // input again.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                root.setAlpha(1f);
                root.setClickable(true);
            }

            @Override
            public void onSuccess(Object result) {
                if (view == null || !alertDialog.isShowing())
                    return;
                try {
                    JSONObject obj = new JSONObject((String) result);
                    if (obj.getBoolean("success")) {
                        ToastUtils.showToast(view.getHomeScreen(), obj.getString("message"));
                        alertDialog.dismiss();
                    } else
                        ToastUtils.showToast(view.getHomeScreen(), obj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute("visitors/verifiedUser?visitor_id=" + visitor.visitorId + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(), userInfo.getServerUrl(), new FormBody.Builder().build(), true, NetworkRequest.ApiTarget.APP1);

    }

}
