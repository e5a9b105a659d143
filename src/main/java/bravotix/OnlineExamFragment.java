/*
 * Shows the online exam list with pull-to-refresh and an optional specification filter.
 * ExamQuestionPresenter does the loading, and the fragment hands it views and state through the
 * ExamListFragment methods: adapter, refresh layout, item list and empty-view visibility. The
 * chosen Specification lives in selectedSpecification and goes into every loadAdminQuestions call.
 * A bottom sheet sets it, and the close icon clears it. onViewCreated wires the views in setGUI,
 * which also fills the specification list, before the first onRefresh.
 */
package bravotix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragments.BaseRecordFragment;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ExamScheduleAdapter;
import com.zennolix.adapters.OnlineExamAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.fragments.examination.ExamAttemptedUsers;
import com.zennolix.ho.R;
import com.zennolix.models.OnlineExam;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import exam.presenter.ExamListFragment;
import exam.presenter.ExamQuestionPresenter;

import network.NetworkUtils;

import schooldata.SpecificationCache;

import java.util.ArrayList;

public class OnlineExamFragment extends BaseRecordFragment implements ExamListFragment, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Presenter and adapter are built with this fragment when the fragment object is created,
     * before any view exists. The same presenter is detached in onDestroyView.
     */
    private ExamQuestionPresenter presenter = new ExamQuestionPresenter(this);
    private ExamScheduleAdapter adapter = new ExamScheduleAdapter(this);
    /**
     * Returned through getItems. The fragment never adds to this list itself.
     */
    private ArrayList<OnlineExam> items = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * The filter sheet's ArrayAdapter is built over this very list. That is why loadSpecifications
     * clears and refills it in place instead of assigning a new list.
     */
    private ArrayList<Specification> specifications = new ArrayList<Specification>();
    /**
     * Null means no filter. It is passed as is to loadAdminQuestions.
     */
    private Specification selectedSpecification = null;
    private ImageView closeIcon;
    private BottomSheetDialog filterSheet;
    private ImageView filterIcon;
    private MyTextView filterText;

    @Override
    public OnlineExamAdapter getOnlineAdapter() {
        return null;
    }

    @Override
    public ArrayList<OnlineExam> getItems() {
        return items;
    }

    @Override
    public void onExamSelected(OnlineExam item) {
        // Sends the exam's question id and url as the "qns_id" and "url" extras. The activity is
        // started without a request code.
        getActivity().startActivity(new Intent(mContext, ExamAttemptedUsers.class)
                .putExtra("qns_id", item.questionId)
                .putExtra("url", item.url));
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Assumes the host activity is a HomeScreen. Any other host makes this cast throw
        // ClassCastException.
        return (HomeScreen) mContext;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a JOIN_ONLINE_EXAM result reloads the list. Other codes go only to super.
        switch (requestCode){
            case BaseActivity.JOIN_ONLINE_EXAM:
                onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_exam,container,false);
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // When offline, no load starts that could stop the spinner, so it is stopped here. When
        // online, this method leaves the spinner alone.
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadAdminQuestions(selectedSpecification);
        } else {
            ToastUtils.showMessage(rootView, R.string.internet);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before onRefresh runs, because the offline message is shown on rootView.
        // setGUI must also come first, since onRefresh uses refreshLayout.
        rootView = view;
        setGUI(view);
        onRefresh();
    }

    @Override
    public ExamScheduleAdapter getAdminAdapter() {
        return adapter;
    }

    public void setGUI(View view) {
        RecyclerView rvList = view.findViewById(R.id.updates);
        refreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        // The filter bar is always made visible on this screen.
        view.findViewById(R.id.rlfilter).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        refreshLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        rvList.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            rvList.setAdapter(adapter);
                filterText =view.findViewById(R.id.tvFilter);
            closeIcon = view.findViewById(R.id.ivClose);
            closeIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));
            filterIcon = view.findViewById(R.id.ivFilter);
            // A tap on the icon is passed on as a click on filterText. Both paths therefore end in
            // onFilterTextClicked and open the sheet.
            filterIcon.setOnClickListener( v -> onFilterIconClicked(v));
            filterText.setOnClickListener( v -> onFilterTextClicked(v));
            // Clears the filter. It hides the close icon, blanks the text, nulls the selection,
            // shows the filter icon again and reloads the list without a filter.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    filterText.setText("");
                    selectedSpecification = null;
                    filterIcon.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
          loadSpecifications();
    }

    private void loadSpecifications() {
        // Cleared first, so calling this again does not add duplicates.
        specifications.clear();
        // Role 4 reads sections from the user's stored JSON. Every other role reads the shared
        // cache, opened with "[]" and true, and asks the server only when that cache yields
        // nothing.
        if (getHomeScreen().userInfo.getRoleId() != 4) {
            SpecificationCache cache = SpecificationCache.getInstanceWithMode("[]", true);
            specifications.addAll(cache.getSpecifications());
            if (specifications.size() < 1) {
                // The request is asynchronous, with 1000 as its numeric argument. On success the
                // results are appended later. On failure the list stays empty.
                ApiRequest.getClassSections(mContext, getHomeScreen().userInfo.getServerUrl(), 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean success, Object response) {
                        if (success) {
                            // The shared cache is reset and built again from the response string
                            // before its specifications are added.
                            SpecificationCache.reset();
                            SpecificationCache cache = SpecificationCache.getInstanceWithMode((String) response, true);
                            specifications.addAll(cache.getSpecifications());
                        }
                    }
                });
            }
        }else {
            String sections = getHomeScreen().userInfo.getClassSectionsJson();
            SpecificationCache cache = SpecificationCache.getInstance(sections);
            specifications.addAll(cache.getSpecifications());
        }
    }

    private void onFilterTextClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        showFilterSheet();
    }
    private void onFilterIconClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        filterText.performClick();
    }
    private void showFilterSheet() {
        // A new sheet and adapter are built only when no sheet is showing. Repeated taps therefore
        // never stack dialogs, and each new sheet reads the current specifications.
        if (filterSheet == null || !filterSheet.isShowing()) {
            View dialogLayout = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
            ListView dialogListView = dialogLayout.findViewById(R.id.mBottomList);

            // ArrayAdapter shows each row as Specification.toString(), the same text later put
            // into filterText.
            ArrayAdapter<Specification> arrayAdapter = new ArrayAdapter<Specification>(mContext, R.layout.bottomsheet_list_row, specifications);
            dialogListView.setAdapter(arrayAdapter);

            ((MyTextView) dialogLayout.findViewById(R.id.cancel)).setOnClickListener( c -> dismissFilterSheet(c));
            dialogListView.setOnItemClickListener( (a, v, p, id) -> onSpecificationSelected(a, v, p, id));

            filterSheet = new BottomSheetDialog(mContext);
            filterSheet.setContentView(dialogLayout);
            filterSheet.show();
        }
    }
    private void onSpecificationSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The sheet closes before the network check, so it closes even when the selection is then
        // dropped.
        if (filterSheet != null && filterSheet.isShowing()) {
            filterSheet.dismiss();
        }
        // When offline, the tap is ignored and the current filter and list stay as they were.
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showToast(mContext, R.string.internet);
            return;
        }
        // The row position indexes specifications directly, because the sheet's adapter is built
        // over this same list.
        Specification specification = specifications.get(i);
        // This is a reference check. Picking the already selected row again changes nothing and
        // does not reload.
        if (selectedSpecification != specification) {
            selectedSpecification = specification;
            filterText.setText(specification.toString());
            filterIcon.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
            onRefresh();
        }
    }
    private void dismissFilterSheet(View view) {
        if (filterSheet != null && filterSheet.isShowing()) {
            filterSheet.dismiss();
        }
    }
    @Override
    public void setNoRecordVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        emptyView.setVisibility(visibility);
    }

}
