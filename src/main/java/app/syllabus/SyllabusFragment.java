/*
 * Lists syllabus items in a RecyclerView and opens a chosen item's PDF through FileOpener.
 * SyllabusPresenter fills the list returned by getItems and drives the screen through the view
 * callbacks for the progress bar, the empty view and adapter refresh. openSyllabusPdf first makes
 * sure read/write permission is held and only then downloads and opens the file.
 */
package app.syllabus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.BaseRecordFragment;
import syllabuslist.SyllabusContract;
import app.syllabus2.SyllabusPresenter;
import syllabuslist.SyllabusView;
import user.UserInfo;
import app.util.FileOpener;
import app.util.LineDividerDecoration;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.SyllabusAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.SyllabusItem;

import java.util.ArrayList;

public class SyllabusFragment extends BaseRecordFragment implements SyllabusView {

    private ProgressBar progressBar;
    private MyTextView noRecordText;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    private SyllabusAdapter adapter;
    /**
     * Same instance handed out by getItems; never reassigned here.
     */
    private ArrayList<SyllabusItem> syllabusList = new ArrayList<>();
    private View rootView;
    private SyllabusContract presenter;

    @Override
    public ArrayList<SyllabusItem> getItems() {
        return syllabusList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * openSyllabusPdf calls this once read/write permission is held, passing on the view that was
     * tapped.
     */
    public void openPdf(SyllabusItem item, View clickableView) {
        // The MIME type is always PDF; the last argument is true only when item.download is 1.
        FileOpener.downloadAndOpen(getActivity(), clickableView, item.getSyllabus(), "application/pdf", 4, item.download == 1);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get empty_layout instead of the list layout.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragments_listing_recyclerview, container, false);
    }

    @Override
    public void onDestroy() {
        // presenter stays null until onViewAdded runs; it is released here and again in
        // onDestroyView.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        presenter = new SyllabusPresenter(this);
    }

    @Override
    public void openSyllabusPdf(final SyllabusItem item, final View view) {
        // Opens at once when checkReadWritePermissions returns true; otherwise opening waits for
        // the listener and happens only if it reports success.
        if (getHomeScreen().checkReadWritePermissions(new BaseActivity.PermissionListener() {
            @Override
            public void onPermissionResult(boolean success) {
                if (success) {
                    openPdf(item, view);
                }
            }
        })) {
            openPdf(item, view);
        }

    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new SyllabusAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setGUI(View v) {
        recyclerView = v.findViewById(R.id.updates);
        // The progress bar and empty view found here are what showProgress, hideProgress and
        // setNoRecordVisibility toggle, so setGUI must run before the presenter calls them.
        progressBar = v.findViewById(R.id.progress);
        noRecordText = v.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_syllabus_uploaded);
        emptyView = v.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }
}
