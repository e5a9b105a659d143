/*
 * Shows a searchable list of the class sections found in the logged-in user's class-section JSON,
 * and starts homework creation for one section. onViewCreated loads the full list from
 * SpecificationCache and copies it into the filtered list, then builds the views and the adapter.
 * The adapter is built with this fragment, which hands out the filtered list through
 * getSpecifications(). Each edit of the search box rebuilds that same list object in place and
 * notifies the adapter. createHomework, required by the same AlmanacPagingView interface, only
 * starts the creation screen while the device is online.
 */
package com.zennolix.principal.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.creation.CreateHomework;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ClassSpecificationAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;

import app.fragments.BaseRecordFragment;

import java.util.ArrayList;

import network.NetworkUtils;

import schooldata.SpecificationCache;

import app.util.LineDividerDecoration;
import app.util.ToastUtils;

import homework.AlmanacPagingView;

@Keep
public class FragmentSelectClassSection extends BaseRecordFragment implements AlmanacPagingView {
    /**
     * Full, unfiltered source list. It is replaced each time the view is created, so a search
     * always runs over the latest cache read.
     */
    private ArrayList<Specification> specificationList;
    /**
     * The list the adapter is given. It is created once and afterwards only cleared and refilled,
     * so the reference returned by getSpecifications() stays the same across every filter pass.
     */
    private ArrayList<Specification> mFilteredSpecifications;
    private ClassSpecificationAdapter mClassSpecificationAdapter;

    /**
     * Casts the host activity. It throws ClassCastException if the host is not a HomeScreen, and
     * it returns null while the fragment is detached.
     */
    public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
    }

    @Override
    public void createHomework(Specification specification) {
        // When offline, only a toast is shown and no activity starts. When online, the section
        // travels as a parcelable extra under the key "specification".
        if (NetworkUtils.isConnected(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("specification", specification);
            startActivity(new Intent(mContext, CreateHomework.class).putExtras(bundle));
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }


    private RecyclerView mRecyclerView;

    /**
     * The filtered list is allocated here, so getSpecifications() never returns null, even before
     * onViewCreated runs.
     */
    public FragmentSelectClassSection() {
        mFilteredSpecifications = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specificationList = SpecificationCache.getInstanceWithMode(getHomeScreen().userInfo.getClassSectionsJson(), true).getSpecifications();
        // Starts with no filter, so every section is shown at first.
        mFilteredSpecifications.clear();
        mFilteredSpecifications.addAll(specificationList);
        // setGUI must run first because it assigns mRecyclerView, which
        // setClassSpecificationAdapter dereferences.
        setGUI(view);
        setClassSpecificationAdapter();
    }

    public void setClassSpecificationAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each call adds one more divider. It runs once per view creation, on the RecyclerView
        // that was just inflated.
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        mClassSpecificationAdapter = new ClassSpecificationAdapter(this);
        mRecyclerView.setAdapter(mClassSpecificationAdapter);
    }

    public void setGUI(View rootview) {
        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.updates);

        rootview.findViewById(R.id.cvSearch).setVisibility(View.VISIBLE);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swiperefersh);
        // Pull-to-refresh is turned off because the list comes from local data, not from a
        // request.
        mSwipeRefreshLayout.setEnabled(false);
        EditText edtSearchText = (EditText) rootview.findViewById(R.id.edtSearch);
        // Puts the search icon at the end of the box, with the platform's intrinsic size.
        edtSearchText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_search), null);

        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list.
                if (s.length() < 1) {
                    mFilteredSpecifications.clear();
                    mFilteredSpecifications.addAll(specificationList);
                } else {
                    mFilteredSpecifications.clear();
                    // Matching is a case-insensitive substring test on "Class " plus className.
                    // For example, "class 1" matches className "10", because "class 10" contains
                    // "class 1", and "ss 5" matches "Class 5".
                    String searchStr = s.toString().toLowerCase();
                    for (Specification specification : specificationList) {
                        String t = "Class " + specification.className;
                        t = t.toLowerCase();
                        if (t.contains(searchStr)) {
                            mFilteredSpecifications.add(specification);
                        }
                    }
                }
                // Refreshes the whole list, because any number of items may have been added or
                // removed.
                mClassSpecificationAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Returns the live filtered list, not a copy, so later searches change what the caller holds.
     */
    @Override
    public ArrayList<Specification> getSpecifications() {
        return mFilteredSpecifications;
    }

}
