/*
 * Lists online exams in a RecyclerView and opens a chosen exam in a web view, reloading the list
 * when that screen returns. ExamQuestionPresenter loads the exams through the ExamListFragment
 * callbacks, using getItems for the list and getOnlineAdapter for the adapter that shows it. The
 * adapter and presenter are built with the fragment itself as field initialisers, so both exist
 * before onViewAdded binds the views and starts the first load. The presenter is detached when the
 * view is destroyed.
 */
package app.bravotix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import exam.presenter.ExamListFragment;
import exam.presenter.ExamQuestionPresenter;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.webview.OnlineExamWebview;
import com.zennolix.adapters.ExamScheduleAdapter;
import com.zennolix.adapters.OnlineExamAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.OnlineExam;

import java.util.ArrayList;

import network.NetworkUtils;

import user.UserInfo;

import app.util.ToastUtils;

import app.fragments.BaseRecordFragment;

public class OnlineExamFragment extends BaseRecordFragment implements ExamListFragment, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView examList;
    private View rootView;
    /**
     * Built with this fragment so a row tap can call back into onExamSelected.
     */
    private OnlineExamAdapter adapter = new OnlineExamAdapter(this);
    private ArrayList<OnlineExam> onlineExams = new ArrayList<>();
    /**
     * Exists before the view is created; detached in onDestroyView while the fragment may live on.
     */
    private ExamQuestionPresenter presenter = new ExamQuestionPresenter(this);

    @Override
    public OnlineExamAdapter getOnlineAdapter() {
        return adapter;
    }

    @Override
    public ArrayList<OnlineExam> getItems() {
        return onlineExams;
    }

    @Override
    public void onExamSelected(OnlineExam exam) {
        // Starting an activity from a fragment with no host throws, so taps arriving after detach
        // are ignored.
        if(getActivity() != null)
            startActivityForResult(new Intent(mContext, OnlineExamWebview.class).putExtra("title", exam.name).putExtra("url", exam.url), BaseActivity.JOIN_ONLINE_EXAM);
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the stored context, so the host is taken to be a HomeScreen.
        return (HomeScreen) mContext;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the list when returning from an opened exam
        if(requestCode == BaseActivity.JOIN_ONLINE_EXAM) {
            onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_online_exam, viewGroup, false);
    }
    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // There is no in-progress guard here, so each pull starts a new presenter load.
        if(NetworkUtils.isConnected(mContext)){
            presenter.loadOnlineQuestions();
        } else {
            ToastUtils.showMessage(rootView, R.string.internet);
            // Offline, the spinner started by the pull gesture is stopped at once.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        setGUI(view);
        // Views are bound before the first load, because onRefresh uses swipeRefreshLayout and
        // rootView.
        onRefresh();
    }

    @Override
    public ExamScheduleAdapter getAdminAdapter() {
        // This screen supplies no admin adapter; only getOnlineAdapter returns one.
        return null;
    }

    public void setGUI(View view) {
        examList = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        TextView noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.record_not_found);

        // The fragment handles pulls itself through onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        examList.setLayoutManager(new LinearLayoutManager(mContext));
        examList.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        examList.setAdapter(adapter);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }
}
