/*
 * Lists class specifications held in SpecificationCache and, when one is tapped, fetches its exam
 * categories before opening AddStudentMark. The cache is built from the user's class-section JSON;
 * for role 100 the list can start empty and is then replaced from an API call, after which the
 * adapter is told to redraw. ClassSpecificationAdapter is given this fragment, which exposes the
 * current list through getSpecifications and handles taps in loadSpecifications.
 */
package app.results;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.AddMark.AddStudentMark;
import com.zennolix.adapters.ClassSpecificationAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import marks.SpecificationView;
import schooldata.SchoolCache;
import schooldata.SpecificationCache;

public class SpecificationListFragment extends BaseRecordFragment implements SpecificationView {
    private RecyclerView recyclerView;
    private View rootView;

    private ArrayList<Specification> specifications;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_listing_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        // The cache mode flag is true for every role except 4. Role 100 has no class list of its
        // own: it loads the current school's class sections when the cache holds none.
        final UserInfo userInfo = getHomeActivity().userInfo;
        specifications = SpecificationCache.getInstanceWithMode(
                userInfo.getRoleId() == 100 ? "[]" : userInfo.getClassSectionsJson(), userInfo.getRoleId() != 4)
                .getSpecifications();
        // The callback replaces the specifications field rather than changing the old list, then
        // notifies the adapter attached in setClassSpecificationAdapter.
        if (userInfo.getRoleId() == 100 && specifications.isEmpty())
            ApiRequest.getClassSections(mContext, SchoolCache.getInstance(userInfo).getCurrentSchool().url, 1000, (success, result) -> {
                if (success) {
                    SpecificationCache.reset();
                    specifications = SpecificationCache.getInstanceWithMode((String) result, true).getSpecifications();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });

        setGUI(view);

        setClassSpecificationAdapter();
    }

    public void setGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.updates);
    }

    @Override
    public ArrayList<Specification> getSpecifications() {
        return specifications;
    }

    /**
     * Handles a tapped row: offline it only shows a message; online it disables the row and shows
     * its spinner while the categories for the specification's term year load. Role 4 opens
     * AddStudentMark straight away; other roles first request the paper list and open it only if
     * that also succeeds.
     */
    @Override
    public void loadSpecifications(Specification specification, ProgressBar progressBar, View clickedRow) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showMessage(rootView, R.string.internet);
            return;
        }

        // Disabling the row keeps a second tap from starting a duplicate request; each callback
        // enables it again.
        clickedRow.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);

        final UserInfo userInfo = getHomeActivity().userInfo;

        ApiRequest.getCategoryList(getHomeActivity(), specification.getTermYear(), "", new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                clickedRow.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if (success) {
                    ArrayList categories = (ArrayList) result;
                    if (userInfo.getRoleId() == 4) {
                        startActivity(new Intent(mContext, AddStudentMark.class)
                                .putExtra("specification", specification)
                                .putExtra("exam_categories", categories));
                    }
                    else {
                        // The row is locked again for the second request, because the first
                        // callback has just released it.
                        clickedRow.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        ApiRequest.getPaperList(mContext, specification.getPapers(), userInfo, specification.getTermYear(), new ApiRequest.ApiRequestListener() {
                            @Override
                            public void result(boolean success, Object result) {
                                clickedRow.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                // A failed paper request shows no message, unlike a failed
                                // category request.
                                if (success)
                                    startActivity(new Intent(mContext, AddStudentMark.class)
                                            .putExtra("specification", specification)
                                            .putExtra("exam_categories", categories));
                            }
                        });
                    }
                }
                else {
                    // On failure the result is cast to a String and shown as the message text.
                    ToastUtils.showMessage(rootView, (String) result);
                }

            }
        });
    }

    /**
     * Sets the layout manager, animator and divider, then attaches the adapter; each call adds
     * another divider decoration, so it runs once per view.
     */
    public void setClassSpecificationAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));

        recyclerView.setAdapter(new ClassSpecificationAdapter(this));
    }
}
