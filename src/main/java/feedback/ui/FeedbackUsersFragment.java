/*
 * Lists ChatUser entries in a pull-to-refresh RecyclerView that can be narrowed by a class
 * Specification chosen from a bottom sheet. Loading is handed to a FeedbackPresenter, which reads
 * the shared users list and getSpecificationId through the FeedbackUsersView methods.
 * onViewCreated creates the presenter, wires the views in setupViews and starts the first load in
 * that order, so listeners never fire without a presenter. The sheet's list gets an "all classes"
 * row at index 0 whose termYear of -1 maps to a null selection and an id of 0. An OK result from
 * the parent picker or the reply screen triggers a reload.
 */
package feedback.ui;

import android.app.Activity;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.feedback.ReplyFeedback;
import com.zennolix.activities.feedback.SelectParent;
import com.zennolix.adapters.ChatUserAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import user.UserInfo;
import app.fragments.BaseRecordFragment;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import network.NetworkUtils;
import schooldata.SpecificationCache;

public class FeedbackUsersFragment extends BaseRecordFragment implements FeedbackUsersView, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private ChatUserAdapter adapter;
    private FeedbackPresenter presenter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;
    /**
     * The presenter gets this instance from getUsersList, and it is cleared in place when a new
     * class is picked.
     */
    private ArrayList<ChatUser> users=new ArrayList<>();
    /**
     * Holds the rows of the bottom sheet; once addAllClassOption has run, index 0 is the all-class
     * entry.
     */
    private ArrayList<Specification> specifications;
    /**
     * null stands for all classes, which getSpecificationId turns into 0.
     */
    private Specification selectedSpecification;
    private TextView filterView;
    /**
     * Starts at 0 to match the all-class row, so picking that row first causes no reload.
     */
    private int selectedIndex=0;
    private BottomSheetDialog bottomSheet;

    @Override
    public int getType() {
        // The fragment must be created with an arguments Bundle; getInt returns 0 when "type" is
        // missing.
        return getArguments().getInt("type");
    }

    public void showSpecificationSheet() {
        // Does nothing while a sheet is open. Otherwise it builds a new list from the current
        // specifications, which the async section fetch may have replaced, and the ArrayAdapter
        // shows each row through toString.
        if(bottomSheet==null || !bottomSheet.isShowing()) {
            View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);

            ListView listView = view.findViewById(R.id.mBottomList);
            listView.setAdapter(new ArrayAdapter<Specification>(mContext, R.layout.bottomsheet_list_row, specifications));
            ((MyTextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheet != null && bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                }
            });
            listView.setOnItemClickListener((parent, v, position, id) -> onSpecificationSelected(parent, v, position, id));

            bottomSheet = new BottomSheetDialog(mContext);
            bottomSheet.setContentView(view);
            bottomSheet.show();
        }
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    @Override
    public UserInfo getUserInfo() {
        return UserInfo.getInstance(mContext);
    }

    @Override
    public ArrayList<ChatUser> getUsersList() {
        return users;
    }

    @Override
    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2226: parent picker, 2225: reply screen
        if((requestCode==BaseActivity.ACTION_SELECT_PARENT || requestCode==BaseActivity.ACTION_REQUEST_CHAT)
                && resultCode==Activity.RESULT_OK)
            onRefresh();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released together with the view; onViewCreated creates a new one when
        // the view returns.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Unlike the almanac list, this has no in-progress guard, so each pull or result starts a
        // new loadFeedback while online.
        if (NetworkUtils.isConnected(mContext)) {
            swipeRefresh.setRefreshing(true);
            presenter.loadFeedback();
        } else {
            swipeRefresh.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        presenter = new FeedbackPresenter(this);
        setupViews();
        onRefresh();
    }

    @Override
    public int getSpecificationId() {
        // The id sent to the presenter is the selection's termYear value; with no selection, or
        // after the all-class row is picked, it is 0.
        return selectedSpecification==null ? 0 : selectedSpecification.getTermYear();
    }

    @Override
    public void startRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public ChatUserAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void openReplyScreen(ChatUser chatUser) {
        // Started from the host activity rather than the fragment, with the ChatUser under the
        // "ChatUser" extra and ACTION_REQUEST_CHAT as the request code.
        getActivity().startActivityForResult(
                new Intent(mContext, ReplyFeedback.class).putExtra("ChatUser", chatUser),
                BaseActivity.ACTION_REQUEST_CHAT);
    }

    private void addAllClassOption(){
        // The label comes from R.string.all_class, the same text setupViews puts in the filter
        // field at start, and -1 is the marker onSpecificationSelected turns into a null
        // selection.
        Specification spec=new Specification();
        spec.setTermYear(-1);
        spec.setClassName(mContext.getString(R.string.all_class));
        // Added to a copy: the cached list is shared with the other class screens.
        specifications=new ArrayList<>(specifications);
        specifications.add(0, spec);
    }

    /**
     * Wires the list, pull refresh, empty view, create button and class filter on rootView, so
     * onViewCreated must assign rootView first.
     */
    private void setupViews(){
        RecyclerView recyclerView=rootView.findViewById(R.id.updates);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));

        adapter=new ChatUserAdapter(this);
        recyclerView.setAdapter(adapter);

        swipeRefresh=rootView.findViewById(R.id.swiperefersh);
        swipeRefresh.setOnRefreshListener(this);

        emptyView=rootView.findViewById(R.id.llEmptyView);

        ImageView imageView=rootView.findViewById(R.id.ivCreate);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParentSelector(v);
            }
        });

        ((MyTextView)rootView.findViewById(R.id.tvNoRecord)).setText(R.string.user_list_not_found);

        filterView= rootView.findViewById(R.id.tvFilter);
        filterView.setText(R.string.all_class);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_users, 0);

        // Role 4 reads sections from the JSON stored on UserInfo, while other roles use the cache
        // and fetch from the server only when it is empty.
        UserInfo userInfo=UserInfo.getInstance(mContext);
        // role 4 takes its sections from the school's cached data; others load them when the cache is empty
        if(userInfo.getRoleId()==4){
            specifications=SpecificationCache.getInstance(userInfo.getClassSectionsJson()).getSpecifications();
            addAllClassOption();
        }
        else {
            specifications= SpecificationCache.getInstanceWithMode(
                    "[]", true).getSpecifications();
            if(specifications.size()<1)
                ApiRequest.getClassSections(mContext, userInfo.getServerUrl(), 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean success, Object data) {
                        if(success) {
                            SpecificationCache.reset();
                            SpecificationCache cache = SpecificationCache.getInstanceWithMode((String) data, true);
                            specifications = cache.getSpecifications();
                            addAllClassOption();
                        }
                    }
                });
            else addAllClassOption();
        }

        filterView.setVisibility(View.VISIBLE);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpecificationSheet();
            }
        });
    }

    private void openParentSelector(View view) {
        // Disables and dims the button for 150 ms so a double tap can't start two pickers. The
        // picker receives this fragment's type.
        view.setClickable(false);
        view.setAlpha(0.5F);
        view.postDelayed(()-> enableView(view), 150L);
        startActivityForResult(new Intent(mContext, SelectParent.class)
                        .putExtra("type", getType()),
                BaseActivity.ACTION_SELECT_PARENT);
    }

    private static void enableView(View view){
        view.setClickable(true);
        view.setAlpha(1.0F);
    }
    /**
     * Dismisses the sheet and ignores a repeat of the current row. Otherwise it stores the row,
     * shows its label, empties the list and reloads. For example, going from row 2 to row 0 shows
     * the all-class label and nulls the selection, so the reload asks for id 0.
     */
    private void onSpecificationSelected(AdapterView parent, View view, int position, long id) {
        if(bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }

        if (selectedIndex != position) {
            selectedIndex = position;
            selectedSpecification = specifications.get(selectedIndex);
            // The label is set before the all-class marker is nulled, so it still shows that row's
            // text.
            filterView.setText( selectedSpecification.toString());
            if(selectedSpecification.getTermYear()==-1)
                selectedSpecification=null;
            users.clear();
            adapter.notifyDataSetChanged();
            onRefresh();
        }
    }

}
