/*
 * Loads exam question lists from the API into an ExamListFragment, in an admin variant and an
 * online variant. Each load method sets a shared loading flag, starts the swipe spinner and passes
 * a callback. The callback clears the flag, stops the spinner, empties the view's item list,
 * parses the JSON result with Gson and shows or hides the no-record view. detach nulls the view so
 * that a late callback returns without touching it.
 */
package exam.presenter;

import android.view.View;

import com.google.gson.Gson;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.Collection;

import org.json.JSONObject;

public class ExamQuestionPresenter {
    /**
     * Shared by both load kinds: while one request is pending, neither load method starts another
     * until that callback clears the flag.
     */
    private boolean loading = false;
    ExamListFragment view;

    public ExamQuestionPresenter(ExamListFragment view) {
        this.view = view;
    }

    private void onAdminQuestionsLoaded(boolean success, Object result) {
        if (view == null) return;

        loading = false;
        view.getSwipeRefreshLayout().setRefreshing(false);
        // The list is emptied before parsing, so a failed or unsuccessful response ends with an
        // empty list and the no-record view shown.
        view.getItems().clear();
        view.getAdminAdapter().notifyDataSetChanged();

        try {
            JSONObject jsonObject = new JSONObject((String) result);
            if (jsonObject.getBoolean("success")) {
                // The cast to a raw Collection lets the parsed List<OnlineExam> be added to the
                // view's item list without a type check.
                view.getItems().addAll((Collection) new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new AdminQuestionListType(this).getType()));
                view.getAdminAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any exception is swallowed here, including a non-string result or a missing
            // "success" or "result" key; the empty check below still runs.
            e.printStackTrace();
        }

        if (view.getItems().isEmpty()) {
            view.setNoRecordVisibility(View.VISIBLE);
        } else {
            view.setNoRecordVisibility(View.GONE);
        }
    }

    private void onOnlineQuestionsLoaded(boolean success, Object result) {
        if (view == null) return;

        loading = false;
        view.getSwipeRefreshLayout().setRefreshing(false);
        view.getItems().clear();
        view.getOnlineAdapter().notifyDataSetChanged();

        try {
            JSONObject jsonObject = new JSONObject((String) result);
            if (jsonObject.getBoolean("success")) {
                view.getItems().addAll((Collection) new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new OnlineQuestionListType(this).getType()));
                view.getOnlineAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view.getItems().isEmpty()) {
            view.setNoRecordVisibility(View.VISIBLE);
        } else {
            view.setNoRecordVisibility(View.GONE);
        }
    }

    public void loadAdminQuestions(Specification specification) {
        if (view == null || loading) return;
        loading = true;
        view.getSwipeRefreshLayout().setRefreshing(true);
        HomeScreen activity = view.getHomeScreen();
        // param stays empty when no specification is given; otherwise it is the specification's
        // term year as text.
        String param = "";
        if (specification != null) {
            param += specification.getTermYear();
        }

        ApiRequest.adminExamQuestionList(activity, param, (success, result) ->
                onAdminQuestionsLoaded(success, result));
    }

    public void loadOnlineQuestions() {
        if (view == null || loading) return;
        loading = true;
        view.getSwipeRefreshLayout().setRefreshing(true);
        ApiRequest.onlineExamQuestionList(view.getHomeScreen(), (success, result) ->
                onOnlineQuestionsLoaded(success, result));
    }


    /**
     * Once detached, a pending callback returns early, so the loading flag is never cleared on
     * this presenter.
     */
    public void detach() {
        view = null;
    }
}
