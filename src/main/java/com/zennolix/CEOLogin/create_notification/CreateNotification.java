/*
 * Shows a chat-style list of notices with a text box for writing a new one, and hands all loading
 * and sending to a NotificationPresenter, which reports back through the NoticeListFragment
 * methods. onCreate builds the views, then the list, then asks for the first page when the list is
 * empty; scrolling up to the top asks for older pages. The notices list is owned here but filled
 * and changed by the presenter, which then calls refreshNoticeItem or notityChangedAdapter. A send
 * either goes out at once with the selected index, or, for role 100 users with several schools,
 * goes through a bottom sheet where schools are picked by list position.
 */
package com.zennolix.CEOLogin.create_notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.NoticeAdapter;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Notice;
import com.zennolix.models.School;

import java.util.ArrayList;

import app.util.ToastUtils;
import network.NetworkUtils;
import contract.NoticeListFragment;
import schooldata.SchoolCache;
import user.UserInfo;

public class CreateNotification extends BaseActivity implements NoticeListFragment {


    /**
     * Created in onCreate before setGUI, since the send button's listener and the list's scroll
     * listener both call it.
     */
    NotificationPresenter presenter;
    /**
     * Shared with the presenter through getNotices; the presenter appends new notices here and
     * hands the list to the parser when a page loads.
     */
    public ArrayList<Notice> notices=new ArrayList<>();
    private ProgressBar progressBar;
    private ImageView sendButton;
    private MyEditText editText;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    private CoordinatorLayout rootLayout;
    private Toolbar toolbar;
    /**
     * Page count from the last successful load; older pages are requested on scroll only while it
     * is above 1, so it stays 0 and keeps load-more off until a first load succeeds.
     */
    private int totalPage=0;

    private BottomSheetDialog bottomSheetDialog;
    /**
     * Time of the last programmatic scrollToItem; the scroll listener ignores reaching the top
     * within 100 ms of it, so the jump after a load-more does not start another load at once.
     */
    long lastScrollTime=System.currentTimeMillis();


    /**
     * Must run after setContentView and before setAdapter, which uses the recyclerView found here.
     */
    private void setGUI(){
        rootLayout=findViewById(R.id.root);
        toolbar=findViewById(R.id.toolbar);
        // Role 100 users see the current school's name; others see their own name.
        toolbar.setTitle(userInfo.getRoleId()==100?
                SchoolCache.getInstance(userInfo).getCurrentSchool().schoolName:userInfo.getName());
        toolbar.setElevation(sizes.scaleInt(20));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView =findViewById(R.id.mRecyclerView);
        progressBar= findViewById(R.id.mProgressBar);
        sendButton= findViewById(R.id.ivSend);
        editText=  findViewById(R.id.edtMsg);




        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns fully opaque and clickable only for text with at least one
                // non-blank character, so a message of only spaces leaves it at half alpha and not
                // clickable.
                if (editText.length()> 0  && editText.getText().toString().trim().length() > 0) {
                    sendButton.setAlpha(1.0f);
                    sendButton.setClickable(true);
                } else {
                    sendButton.setAlpha(0.5f);
                    sendButton.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the view for 100 ms drops a quick second tap, so one press cannot add
                // two notices.
                view.setClickable(false);

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                },100);


                // setOnClickListener leaves the button clickable before any text is typed, so the
                // text is checked again here and an empty or blank message sends nothing.
                if (editText.length()> 0  && editText.getText().toString().trim().length() > 0) {
                    // Type 100 users with more than one school pick targets first. Otherwise the
                    // send goes out at once to the current school (its position in the list).
                    if(userInfo.getRoleId() == 100 && SchoolCache.getInstance(userInfo).getSchoolCount() >1 ){
                        showSchoolSelection();
                    }else{
                        if(NetworkUtils.isConnected(mContext)){
                            ArrayList<Integer> classIdList=new ArrayList<>();
                            // The single target is userInfo.getSelectedIndex(); for role 100 users
                            // the presenter reads it as a position in the cached school list.
                            classIdList.add(userInfo.getSelectedIndex());
                            presenter.sendNewNotice(classIdList);
                        }else{
                            ToastUtils.showMessage(rootLayout, R.string.internet);
                        }

                    }
                }
            }
        });

    }

    @Override
    public void scrollToBottom() {
        // Guarded because an empty list has no position notices.size()-1 to scroll to.
        if(notices.size()>0){
            recyclerView.scrollToPosition(notices.size()-1);
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void refreshNoticeItem(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void clearInput() {
        editText.setText("");
    }

    @Override
    public void scrollToItem(int pos) {
        // Stamped before scrolling so the scroll listener treats this as a fresh jump and skips
        // loading.
        lastScrollTime=System.currentTimeMillis();
        if(notices.size()>0){
            recyclerView.scrollToPosition(pos);
        }

    }

    @Override
    public ArrayList<Notice> getNotices() {
        return notices;
    }

    @Override
    public int getLastItemIndex() {
        // Counts attached child views, so this is the index of the last view on screen, not an
        // adapter position.
        return recyclerView.getChildCount()-1;
    }

    @Override
    public void resendNotice(Notice notice) {
        presenter.resendNotice(notice);
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getDescription() {
        return editText.getText().toString();
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @Override
    public UserInfo getUserInfo(){ return userInfo; }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: the presenter is needed by the listeners setGUI installs, and setAdapter
     * needs the recyclerView found in setGUI.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notification);
        presenter = new NotificationPresenter(this);

        setGUI();
        setAdapter();

        // Offline, only a message is shown on the root layout; since totalPage stays 0, scrolling
        // will not start a load either.
        if(notices.size()<1){
            if(NetworkUtils.isConnected(mContext)){
                presenter.loadActivities( false);
            }else{
                ToastUtils.showMessage(rootLayout, R.string.internet);
            }
        }

    }



    @Override
    protected void onDestroy() {
        // Detaching first makes pending request callbacks see a null view and return; an open
        // sheet is dismissed so its window does not outlive the activity.
        presenter.detach();
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Wires the layout manager, adapter and two listeners: one that keeps the newest notice
     * visible when the list shrinks, and one that loads older pages at the top.
     */
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking bottom edge, for example when the soft keyboard opens, moves the
                // newest notice back into view after 100 ms, once layout has settled.
                if(bottom<oldBottom){
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    },100);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads older notices when the top row is fully visible, more than one page
                // exists, no load is running (progress bar GONE) and the last programmatic jump is
                // over 100 ms old; for example, a scroll event 50 ms after a load-more's
                // scrollToItem is ignored.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && totalPage > 1 &&
                        progressBar.getVisibility() == View.GONE && Math.abs(System.currentTimeMillis()-lastScrollTime)>100) {
                    if (NetworkUtils.isConnected(mContext)) {
                        presenter.loadActivities(true);
                    } else {
                        ToastUtils.showMessage(rootLayout, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage=totalPage;
    }


    public void showSchoolSelection() {

        // Returns while a sheet is showing so a second tap cannot stack another dialog; otherwise
        // each call builds a fresh selection list, adapter and dialog.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }

        // Rows whose position is in this list are shaded as selected. It starts with the current
        // school's position as its one entry.
        final ArrayList<Integer> userClassIdList=new ArrayList<>();
        userClassIdList.add(userInfo.getSelectedIndex());

        View bottomSheet = getLayoutInflater().inflate(R.layout.mmulti_school_selection_bottomsheet, null);
        ListView listView =  bottomSheet.findViewById(R.id.mBottomList);


        // Rows are the cached schools, and a row's list position is the value sent to the
        // presenter as a target.
        ArrayAdapter<School> adapter=new ArrayAdapter<School>(mContext, R.layout.bottomsheet_list_row, SchoolCache.getInstance(userInfo).getSchools()){
            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The background is set on every bind, gray for selected and white otherwise,
                // because recycled row views keep whatever color they last had.
                view.setBackgroundColor(userClassIdList.contains(position) ? ContextCompat.getColor(CreateNotification.this.mContext, R.color.gray_divider): Color.WHITE);
                return view;
            }
        };
        listView.setAdapter(adapter);
        MyTextView cancel =  bottomSheet.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });


        bottomSheet.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the sheet stays open with its selection kept and a toast is shown.
                if(NetworkUtils.isConnected(mContext)){
                    // Disabling Done blocks a second send from the same sheet before it closes.
                    view.setClickable(false);
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    // The same list object that the row taps edit is handed to the presenter as
                    // the notice's targets.
                    presenter.sendNewNotice(userClassIdList);
                }else {
                    ToastUtils.showToast(mContext, R.string.internet);
                }

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Tapping toggles a position, but the last selected one cannot be removed, so a
                // send from this sheet always has at least one target.
                if (userClassIdList.contains(position)) {
                    if(userClassIdList.size()==1)
                        return;
                    // Cast to Integer so remove drops the matching value rather than the element
                    // at that index.
                    userClassIdList.remove((Integer) position);
                } else {
                    userClassIdList.add(position);
                }
                adapter.notifyDataSetChanged();

            }
        });


        // The field is set before show so cancel, Done and onDestroy can find and dismiss this
        // dialog.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(bottomSheet);


        bottomSheetDialog.show();

    }


}
