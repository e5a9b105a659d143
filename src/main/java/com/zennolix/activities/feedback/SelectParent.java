/*
 * An activity where the user picks a parent for the selected class section and then opens
 * ReplyFeedback for that parent. onCreate loads the sections, builds the views, selects the first
 * section and asks ParentListPresenter to load parents of the intent's "type" extra, 5 by default.
 * Role 4 takes sections from the user's stored JSON, and other roles from the cache or the server.
 * The presenter reaches the lists, adapter and section id through the ChatUsersView getters, and
 * the search box rebuilds filteredUsers from userList. A RESULT_OK from ReplyFeedback is
 * remembered and returned to the caller on back.
 */
package com.zennolix.activities.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.ChatUserAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import app.util.ToastUtils;

import feedback.ui.ChatUsersView;

import java.util.ArrayList;

import network.NetworkUtils;

import schooldata.SpecificationCache;

import user.UserInfo;

public class SelectParent extends BaseActivity implements ChatUsersView {

	private SwipeRefreshLayout swipeRefresh;

	private RecyclerView updatesList;
	private UserInfo userInfo;
	private ParentListPresenter presenter;
	private CoordinatorLayout root;
	private MyTextView filterText;

	/**
	 * userList holds every parent loaded for the section, and filteredUsers the subset matching
	 * the search text. Both are emptied when the section changes.
	 */
	public ArrayList<ChatUser> userList = new ArrayList<>();
	public ArrayList<ChatUser> filteredUsers = new ArrayList<>();

	private ChatUserAdapter adapter;

	private BottomSheetDialog bottomSheet;
	/**
	 * Starts at 0, matching the first section chosen at start, so picking position 0 again loads
	 * nothing.
	 */
	private int selectedIndex;
	boolean resultUpdated = false;

	private ArrayList<Specification> specifications = new ArrayList<>();
	private Specification selectedSpecification;

	private void onNavigationClicked(View view) {
		onBackPressed();
	}

	/**
	 * The cache is reset and rebuilt from the server response. When at least one section exists,
	 * the views are built and parents are loaded for the first section.
	 */
	private void onSpecificationsLoaded(boolean status, Object response) {
		int messageRes;
		if (status) {
			SpecificationCache.reset();
			SpecificationCache cache = SpecificationCache.getInstanceWithMode((String) response, true);
			specifications.clear();
			specifications.addAll(cache.getSpecifications());
			if (specifications.size() >= 1) {
				setGUI();
				setAdapter();
				selectedSpecification = specifications.get(0);
				filterText.setText(selectedSpecification.toString());
				presenter.loadParents(getIntent().getIntExtra("type", 5));
				return;
			} else {
				messageRes = R.string.class_section_list_not_found;
			}
		} else {
			messageRes = R.string.internet_error;
		}
		// Reached when the section list is empty or the request failed; the activity shows the
		// message and closes.
		ToastUtils.showMessage(root, messageRes);
		finish();
	}

	private void onSheetCancelClicked(View view) {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
	}

	// ======================================================================================================================
	// Section Selection
	// ======================================================================================================================
	private void onSpecificationSelected(AdapterView parent, View view, int pos, long id) {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}

		// A reload needs a connection and a different position. Both lists are cleared and the
		// adapter is notified before loading, so the old section's parents disappear at once.
		if (NetworkUtils.isConnected(mContext)) {
			if (selectedIndex != pos) {
				selectedIndex = pos;
				selectedSpecification = specifications.get(pos);
				filterText.setText(selectedSpecification.toString());
				userList.clear();
				filteredUsers.clear();
				adapter.notifyDataSetChanged();
				presenter.loadParents(getIntent().getIntExtra("type", 5));
			}
		} else {
			ToastUtils.showToast(mContext, R.string.internet);
		}
	}

	private void onFilterClicked(View view) {
		showFilterSheet();
	}

	/**
	 * Must run before setAdapter and before any filterText.setText, because it assigns updatesList
	 * and filterText. The pull gesture is disabled, but setRefreshing still drives the spinner.
	 */
	private void setGUI() {
		findViewById(R.id.cvSearch).setVisibility(View.VISIBLE);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefersh);
		swipeRefresh.setEnabled(false);
		filterText = (MyTextView) findViewById(R.id.tvFilter);
		filterText.setVisibility(View.VISIBLE);
		updatesList = (RecyclerView) findViewById(R.id.updates);
		updatesList.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_10), 0, 0);
		final EditText searchBox = (EditText) findViewById(R.id.edtSearch);
		searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_search), null);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A case-insensitive prefix match on displayName or phone after trimming, so "98"
				// keeps users whose phone starts with 98. An empty search copies back the whole
				// userList.
				filteredUsers.clear();
				String searchText = searchBox.getText().toString().trim();
				if (searchText.length() > 0) {
					for (ChatUser user : userList) {
						if (user.displayName.toLowerCase().startsWith(searchText.toLowerCase()) || user.phone.toLowerCase().startsWith(searchText.toLowerCase())) {
							filteredUsers.add(user);
						}
					}
				} else {
					filteredUsers.addAll(userList);
				}
				adapter.notifyDataSetChanged();
			}
		});
		filterText.setOnClickListener(v -> {
			onFilterClicked(v);
		});
	}

	private void showFilterSheet() {
		// No sheet opens while one is showing or when there are no sections to pick.
		if ((bottomSheet != null && bottomSheet.isShowing()) || specifications.size() == 0) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View content = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
		ListView mBottomList = (ListView) content.findViewById(R.id.mBottomList);
		// Each row shows a Specification through its toString, the same text written to
		// filterText.
		mBottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications));

		((MyTextView) content.findViewById(R.id.cancel)).setOnClickListener(v -> {
			onSheetCancelClicked(v);
		});
		mBottomList.setOnItemClickListener((parent, view, position, id) -> {
			onSpecificationSelected(parent, view, position, id);
		});

		bottomSheet = new BottomSheetDialog(mContext);
		bottomSheet.setContentView(content);
		bottomSheet.show();
	}

	// ======================================================================================================================
	// Interface methods
	// ======================================================================================================================
	@Override
	public ArrayList<ChatUser> getSelectedUsers() {
		// Returns the search subset, not the full list that getUserList gives.
		return filteredUsers;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public CoordinatorLayout getRoot() {
		return root;
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public ArrayList<ChatUser> getUserList() {
		return userList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ACTION_REQUEST_CHAT must match the request code used in openReplyScreen.
		if (requestCode == ACTION_REQUEST_CHAT && resultCode == RESULT_OK) {
			resultUpdated = true;
		}
	}

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_OK only if at least one ReplyFeedback screen ended with RESULT_OK
		// during this visit.
		if (resultUpdated) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_parent);

		userInfo = UserInfo.getInstance(mContext);

		root = (CoordinatorLayout) findViewById(R.id.root);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.select_parent);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(v -> {
			onNavigationClicked(v);
		});

		presenter = new ParentListPresenter(this);

		// Role 4 reads sections from the user's stored JSON. Other roles read the cache and fetch
		// from the server when fewer than 2 sections are cached.
		if (userInfo.getRoleId() != 4) {
			SpecificationCache cache = SpecificationCache.getInstanceWithMode("[]", true);
			specifications.addAll(cache.getSpecifications());
			selectedSpecification = cache.getCurrentSpecification();
			if (specifications.size() < 2) {
				ApiRequest.getClassSections(mContext, userInfo.getServerUrl(), 1000, (status, response) -> {
					onSpecificationsLoaded(status, response);
				});
				// Returns early; the views and the first parent load happen later in
				// onSpecificationsLoaded.
				return;
			} else {
				setGUI();
				setAdapter();
				selectedSpecification = specifications.get(0);
				// A first entry with term year -1 is dropped and the next one used. This branch
				// runs only with at least 2 entries, so get(0) after the removal still has an
				// element.
				if (selectedSpecification.getTermYear() == -1) {
					specifications.remove(0);
					selectedSpecification = specifications.get(0);
				}
				filterText.setText(selectedSpecification.toString());
			}
		} else {
			specifications.addAll(SpecificationCache.getInstance(userInfo.getClassSectionsJson()).getSpecifications());
			if (specifications.size() < 1) {
				ToastUtils.showMessage(root, "You have not subscribed with any class");
				finish();
				return;
			} else {
				setGUI();
				setAdapter();
				selectedSpecification = specifications.get(0);
				filterText.setText(selectedSpecification.toString());
			}
		}
		// Initial load for both branches that reach here; the server-fetch branch loads in its
		// callback instead.
		presenter.loadParents(getIntent().getIntExtra("type", 5));
	}

	@Override
	public void onDestroy() {
		presenter.detach();
		super.onDestroy();
	}

	@Override
	public void setRefreshing(boolean status) {
		swipeRefresh.setRefreshing(status);
	}

	@Override
	public int getSpecificationId() {
		// The section id sent in requests is the selected section's term year.
		return selectedSpecification.getTermYear();
	}

	/**
	 * Depends on setGUI having assigned updatesList; updatesList is null before then.
	 */
	public void setAdapter() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		updatesList.setLayoutManager(layoutManager);
		adapter = new ChatUserAdapter(this);
		updatesList.setItemAnimator(new DefaultItemAnimator());
		updatesList.setAdapter(adapter);
	}

	@Override
	public ChatUserAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void openReplyScreen(ChatUser user) {
		// The request code lets onActivityResult recognise this screen's result and set
		// resultUpdated.
		startActivityForResult(new Intent(mContext, ReplyFeedback.class).putExtra("ChatUser", user), ACTION_REQUEST_CHAT);
	}
}
