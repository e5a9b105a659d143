/*
 * Presenter for one student's fee screen, working on the student that StudentCache marks as
 * current. loadFees fetches the summary, fee rows and payment receipts, pushes the values into
 * FeeView, and finishes with updateSummary and setAdapter. loadHeadFees fetches the fee list for
 * one head and hands the result to a listener supplied by the caller, not to the view. A
 * self-reposting Runnable cycles a ViewPager through pages 0 to 2 on a Handler. onDestroy nulls
 * the shared view field, which turns pending callbacks into no-ops and ends the slide loop.
 */
package fees;

import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util.ToastUtils;
import com.zennolix.ho.R;
import com.zennolix.models.FeeHead;
import com.zennolix.models.StudentAttendance;
import com.zennolix.networkOperations.ApiRequest;
import user.UserInfo;
import schooldata.StudentCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeListPresenterImpl implements FeeListPresenter {

    /**
     * Null after onDestroy; callbacks and the slide runnable check it before use.
     */
    private FeeView view;

    public FeeListPresenterImpl(FeeView view) {
        this.view = view;
    }

    /**
     * Reports to the listener with (true, ArrayList<FeeHead>) for a non-empty list, (false, "Fee
     * list not found") for an empty one, and (false, the internet_error text) when save is false,
     * success is false or parsing throws. It reads view at once, so it needs a live view when
     * called.
     */
    @Override
    public void loadHeadFees(String headId, ApiRequest.ApiRequestListener listener) {
        UserInfo info = view.getHomeActivity().userInfo;
        StudentAttendance currentStudent = StudentCache.getInstance(info).getCurrentStudent();

        ApiRequest.getHeadFeeList(view.getHomeActivity(), info.getServerUrl(), currentStudent.getStudentId(), currentStudent.getStudentSessionId(), headId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean save, Object value) {
                if (view == null) return;

                if (save) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) value);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray resultArray = jsonObject.getJSONArray("result");
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds FeeHead objects instead of generic maps.
                            Type type = new TypeToken<ArrayList<FeeHead>>() {
                            }.getType();
                            ArrayList<FeeHead> headFeeList = new Gson().fromJson(resultArray.toString(), type);

                            if (headFeeList.isEmpty()) {
                                listener.result(false, "Fee list not found");
                            } else {
                                listener.result(true, headFeeList);
                            }
                            // Returning here keeps the fallback error below from being sent as a
                            // second result.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.result(false, view.getHomeActivity().getString(R.string.internet_error));
            }
        });

    }

    /**
     * Shows both the spinner and the loading state while the request runs; the callback clears
     * both before anything else, so they stop on success, failure and parse errors alike.
     */
    @Override
    public void loadFees() {
        if (view == null) return;

        view.getSwipeRefreshLayout().setRefreshing(true);
        view.setLoading(true);
        UserInfo info = view.getHomeActivity().userInfo;
        StudentAttendance currentStudent = StudentCache.getInstance(info).getCurrentStudent();

        ApiRequest.getFeeList(view.getHomeActivity(), info.getServerUrl(), currentStudent.getStudentId(), currentStudent.getStudentSessionId(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean save, Object value) {
                if (view == null) return;

                view.setLoading(false);
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (save) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) value);
                        // Fee rows are cleared on every parsed response, but receipts are cleared
                        // only when "payment_amt" is present, so a response without it keeps the
                        // old receipts.
                        view.getFeeRows().clear();
                        if (jsonObject.getBoolean("success")) {
                            JSONObject resultObject = jsonObject.getJSONObject("result");

                            // total_balance defaults to "0" and stud_discount to "". total_paid,
                            // total_unpaid, sessions, school_payment_url and total_fees_str are
                            // required: a missing one throws, and the setters already called stay
                            // applied.
                            view.setTotalBalance(resultObject.optString("total_balance", "0"));

                            view.setStudentDiscount(resultObject.optString("stud_discount", ""));

                            view.setTotalPaid(resultObject.getDouble("total_paid"));

                            view.setTotalUnpaid(resultObject.getDouble("total_unpaid"));

                            view.setSessions(resultObject.getString("sessions"));

                            view.setSchoolPaymentStatus(resultObject.optInt("school_payment_status"));
                            view.setSchoolPaymentUrl(resultObject.getString("school_payment_url"));

                            JSONArray jsonArray = resultObject.getJSONArray("total_fees_str");

                            // Previous-student ids are set only when the object is present;
                            // otherwise the view keeps whatever it had.
                            JSONObject prevStudentObj = resultObject.optJSONObject("prev_student_detail");
                            if (prevStudentObj != null) {
                                view.setPrevStudentId(prevStudentObj.optInt("sid", 0));
                                view.setPrevStudentSessionId(prevStudentObj.optInt("ssid", 0));
                            }

                            // Defaults to 1 (show); any other value leaves the "balance" key out
                            // of each receipt map.
                            int isBalanceColumn = resultObject.optInt("is_balance_column", 1);

                            // Becomes 1 if any row has is_previous_balance 1; for example, rows
                            // flagged 0, 1, 0 give 1.
                            int isPreviousBalance = 0;

                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                                JSONObject object = jsonArray.getJSONObject(idx);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("amount", object.getString("payable_amt"));
                                map.put("fine", object.getString("fine_amt"));
                                map.put("paid", object.getString("paid_amt"));
                                map.put("month", object.getString("payment_for"));
                                map.put("is_head_wise", String.valueOf(object.optInt("is_head_wise", 0)));

                                if (object.optInt("is_previous_balance", 0) == 1) {
                                    isPreviousBalance = 1;
                                }

                                map.put("is_previous_balance", "" + object.optInt("is_previous_balance", 0));
                                // effective_total is read as an int that defaults to 0 and is
                                // stored as text.
                                map.put("effective_total", "" + object.optInt("effective_total"));
                                view.getFeeRows().add(map);
                            }

                            if (resultObject.has("payment_amt")) {
                                JSONArray paymentArray = resultObject.getJSONArray("payment_amt");
                                view.getReceipts().clear();
                                for (int idx = 0; idx < paymentArray.length(); idx++) {
                                    JSONObject object = paymentArray.getJSONObject(idx);

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("receipt_date", object.getString("submission_date"));
                                    map.put("amount", object.getString("paid_amt"));
                                    map.put("receipt_number", object.getString("receipt_no"));
                                    if (isBalanceColumn == 1) {
                                        map.put("balance", object.getString("current_balance"));
                                    }
                                    map.put("month", object.getString("payment_for"));
                                    map.put("receipt_url", object.optString("receipt_url", ""));

                                    view.getReceipts().add(map);
                                }
                            }

                            // The flags are set and both lists filled before updateSummary and
                            // setAdapter run, so both see complete data.
                            view.setPreviousBalanceFlag(isPreviousBalance);

                            view.updateSummary();

                            view.setBalanceColumnVisible(isBalanceColumn);

                            view.setAdapter();
                        } else {
                            ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // "No record" shows only when both fee rows and receipts are empty.
                view.setNoRecordVisibility(view.getFeeRows().isEmpty() && view.getReceipts().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Pause between automatic page changes, 5000 ms.
     */
    private final int slideDelayMillis = 5000;

    /**
     * Moves the pager one page forward and wraps after page 2: 0 goes to 1, 1 to 2, and 2 is set
     * to -1 and then to 0. Each run posts itself again, so it loops once started. When view is
     * null it removes itself and does not repost, which ends the loop.
     */
    final Runnable slideRunnable = new Runnable() {
        public void run() {
            if (view == null) {
                handler.removeCallbacks(this);
            } else {
                int position = view.getViewPager().getCurrentItem();

                if (position == 2) {
                    position = -1;
                }

                view.getViewPager().setCurrentItem(position + 1);
                handler.postDelayed(this, slideDelayMillis);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter.
     * slideRunnable uses this field only inside run, after construction, so declaring it later is
     * fine.
     */
    final Handler handler = new Handler();

    @Override
    public void onDestroy() {
        view = null;
    }

}
