/*
 * Drives a feedback screen through the FeedbackView interface: fetchFeedback and saveFeedback send
 * the request to the general endpoints when category is 0 and to the activity endpoints otherwise.
 * The callbacks then write the server's answer or the new item into the view's list. The loading
 * flag stops list requests from overlapping, and detach nulls the view so callbacks that arrive
 * later return without touching it. loadFilterData fills the static teacher and paper lists, then
 * opens a picker dialog whose row taps hand the chosen item to the view through showUser or
 * showPaper. The most recently shown picker is kept in bottomSheet.
 */
package com.zennolix.activities.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.FeedbackData;
import com.zennolix.models.LogMedia;
import com.zennolix.models.Paper;
import com.zennolix.models.User;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import app.util.ToastUtils;

import feedback.ui.FeedbackView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.AlmanacParser;

import user.UserInfo;

public class FeedbackController {

	FeedbackView view;

	FeedbackController(FeedbackView view) {
		this.view = view;
	}

	/**
	 * Set true before a list request and cleared by its callback; while it is true, fetchFeedback
	 * returns without sending anything.
	 */
	protected boolean loading;
	/**
	 * Holds the last picker shown: a plain Dialog for teachers, a BottomSheetDialog for papers.
	 * Each show method returns early while it is showing, so only one picker opens at a time.
	 */
	private Dialog bottomSheet;
	/**
	 * Static, so the lists are shared by all controllers. loadFilterData fetches only while
	 * teachers is empty, and after that the lists are reused until sign-out or until another
	 * student is picked at HomeScreen's badge, which empties teachers.
	 */
	public static ArrayList<User> teachers = new ArrayList<>();
	public static ArrayList<Paper> papers = new ArrayList<>();

	/**
	 * 0 selects the general feedback endpoints; any other value routes fetching and saving to the
	 * activity endpoints. A saved item carries this value as upvotes and subCategory as downvotes.
	 */
	public int category = 0;
	public int subCategory = 0;

	/**
	 * With reload true, the comments field of the first item in the current list is sent as
	 * lastTime, so the list must not be empty; get(0) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private void fetchActivityFeedback(boolean reload) {
		if (loading) {
			return;
		}
		loading = true;
		String lastTime = reload ? view.getFeedbackList().get(0).comments : "";
		view.setProgressVisibility(View.VISIBLE);
		ApiRequest.getActivityFeedbackList(view.getActivityContext(), view.getUserInfo(), category, subCategory, lastTime, (status, response) -> onActivityFeedbackLoaded(reload, status, response));
	}

	/**
	 * A response counts as accepted only when success is true and code is 200. Without reload the
	 * list is replaced, the adapter notified and the view scrolled to the end. With reload the
	 * parsed items are put in front of the existing ones and no adapter notification is made here.
	 */
	private void onActivityFeedbackLoaded(boolean reload, boolean status, Object response) {
		if (view == null) {
			return;
		}
		if (status) {
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
					JSONObject result = jsonObject.getJSONObject("result");
					// The page count is taken from no_of_pages on every accepted response, reload
					// or not.
					view.setTotalPage(result.getInt("no_of_pages"));
					if (!reload) {
						view.getFeedbackList().clear();
					}
					JSONArray arr = result.getJSONArray("lists");
					ArrayList<FeedbackData> temp = new ArrayList<>();

					for (int i = 0; i < arr.length(); i++) {
						// Inserting at index 0 reverses the server order: for lists [a, b, c],
						// temp becomes [c, b, a].
						temp.add(0, AlmanacParser.parseFeedback(arr.getJSONObject(i)));
					}
					if (reload) {
						view.getFeedbackList().addAll(0, temp);
						// The page index becomes the number of items just prepended, so 3 new
						// items set it to 3.
						view.setPageIndex(temp.size());
					} else {
						view.getFeedbackList().addAll(temp);
						view.notityChangedAdapter();
						view.scrollToLastItem();
					}
				} else {
					ToastUtils.showMessage(view.getRoot(), jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for failed requests as well, so a network error also hides the progress bar and
		// lets the next fetch run.
		loading = false;
		view.setProgressVisibility(View.GONE);
	}

	/**
	 * page and pageSize are used only on the general path; a non-zero category hands off to
	 * fetchActivityFeedback, which ignores them. For the same reason, the category sent to
	 * getFeedbackList below is always 0.
	 */
	void fetchFeedback(boolean reload, int page, int pageSize) {
		if (category != 0) {
			fetchActivityFeedback(reload);
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		String lastTime = reload ? view.getFeedbackList().get(0).comments : "";

		view.setProgressVisibility(View.VISIBLE);
		ApiRequest.getFeedbackList(view.getActivityContext(), view.getUserInfo(), page, pageSize, view.getSpecificationId(), lastTime, category, (status, response) -> onFeedbackLoaded(reload, status, response));
	}

	/**
	 * Applies the same parsing, reversal, reload and error rules as onActivityFeedbackLoaded, for
	 * the general list request.
	 */
	private void onFeedbackLoaded(boolean reload, boolean status, Object response) {
		if (view == null) {
			return;
		}

		if (status) {
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
					JSONObject result = jsonObject.getJSONObject("result");
					view.setTotalPage(result.getInt("no_of_pages"));
					if (!reload) {
						view.getFeedbackList().clear();
					}
					JSONArray arr = result.getJSONArray("lists");
					ArrayList<FeedbackData> temp = new ArrayList<>();

					for (int i = 0; i < arr.length(); i++) {
						temp.add(0, AlmanacParser.parseFeedback(arr.getJSONObject(i)));
					}
					if (reload) {
						view.getFeedbackList().addAll(0, temp);
						view.setPageIndex(temp.size());
					} else {
						view.getFeedbackList().addAll(temp);
						view.notityChangedAdapter();
						view.scrollToLastItem();
					}
				} else {
					ToastUtils.showMessage(view.getRoot(), jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		loading = false;
		view.setProgressVisibility(View.GONE);
	}

	/**
	 * After this, every callback here returns at once. saveFeedback, loadFilterData and the dialog
	 * methods read view directly, so they must not be called after detach.
	 */
	public void detach() {
		view = null;
	}

	/**
	 * Events and full opacity are restored whether or not the save succeeded. On success, the
	 * locally built data object is appended, not an item parsed from the server reply.
	 */
	private void onActivityFeedbackSaved(FeedbackData data, boolean success, Object response) {
		if (view == null) {
			return;
		}

		((BaseActivity) view.getActivityContext()).enableEvents();
		// Re-enables back only on DetailsScreen, pairing with the disable in saveActivityFeedback.
		if (view.getActivityContext() instanceof DetailsScreen) {
			((DetailsScreen) view.getActivityContext()).setBackDisabled(false);
		}
		view.setAlphaValue(1f);
		if (success) {
			view.showEmptyView();
			view.getFeedbackList().add(data);
			view.notityChangedAdapter();
			view.scrollToLastItem();
			view.clearInput();
		}
	}

	/**
	 * Same handling as onActivityFeedbackSaved, without the DetailsScreen back-button step.
	 */
	private void onFeedbackSaved(FeedbackData data, boolean success, Object response) {
		if (view == null) {
			return;
		}

		((BaseActivity) view.getActivityContext()).enableEvents();
		view.setAlphaValue(1f);
		if (success) {
			view.showEmptyView();
			view.getFeedbackList().add(data);
			view.notityChangedAdapter();
			view.scrollToLastItem();
			view.clearInput();
		}
	}

	/**
	 * Blocks events and dims the view to 0.3 until onFeedbackSaved restores 1. The item is built
	 * from the view's current input, so the list can show it without reloading.
	 */
	public void saveFeedback(LogMedia media) {
		if (category != 0) {
			saveActivityFeedback(media);
			return;
		}

		((BaseActivity) view.getActivityContext()).disableEvents();
		view.setAlphaValue(0.3f);

		FeedbackData data = new FeedbackData();
		data.parentName = view.getDescription();
		data.feedbackId = view.getUserInfo().getUserId();
		data.rating = view.getLastItemRating();
		data.visibility = view.getSelectedPaperId();

		// On this path category is 0, so upvotes is always 0 here.
		data.upvotes = category;
		data.downvotes = subCategory;

		data.createdAt = view.getFeedbackTitle();
		data.replyCount = view.getSelectedId();
		data.resolution = view.getReplyText();
		data.subjectName = view.getUserInfo().getName();
		data.teacherName = view.getUserInfo().getPhotoUrl();
		// The pattern gives day, short month name, year, then 12-hour time with AM/PM.
		// Locale.ENGLISH keeps month names and AM/PM in English whatever the device locale.
		data.feedbackTitle = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH).format(System.currentTimeMillis());

		// The attachment is a new LogMedia with copied fields. Its title is set from
		// thumbnailPath, not from a title field of media.
		if (media != null) {
			data.attachment = new LogMedia();
			data.attachment.title = media.thumbnailPath;
			data.attachment.thumbnailPath = media.thumbnailPath;
			data.attachment.sequence = media.sequence;
			data.attachment.fileName = media.fileName;
			data.attachment.description = media.description;
			data.attachment.caption = media.caption;
		}

		ApiRequest.saveFeedback(view.getActivityContext(), data, view.getSpecificationId(), view.getUserInfo(), (status, response) -> onFeedbackSaved(data, status, response));
	}

	/**
	 * Also disables back on DetailsScreen, so the user can't leave while the save is pending.
	 */
	private void saveActivityFeedback(LogMedia media) {
		((BaseActivity) view.getActivityContext()).disableEvents();
		if (view.getActivityContext() instanceof DetailsScreen) {
			((DetailsScreen) view.getActivityContext()).setBackDisabled(true);
		}
		view.setAlphaValue(0.3f);

		FeedbackData data = new FeedbackData();
		data.parentName = view.getDescription();
		data.feedbackId = view.getUserInfo().getUserId();
		data.rating = view.getLastItemRating();
		data.visibility = view.getSelectedPaperId();

		data.upvotes = category;
		data.downvotes = subCategory;

		data.createdAt = view.getFeedbackTitle();
		data.replyCount = view.getSelectedId();
		data.resolution = view.getReplyText();
		data.subjectName = view.getUserInfo().getName();
		data.teacherName = view.getUserInfo().getPhotoUrl();
		data.feedbackTitle = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH).format(System.currentTimeMillis());

		if (media != null) {
			data.attachment = new LogMedia();
			data.attachment.title = media.thumbnailPath;
			data.attachment.thumbnailPath = media.thumbnailPath;
			data.attachment.sequence = media.sequence;
			data.attachment.fileName = media.fileName;
			data.attachment.description = media.description;
			data.attachment.caption = media.caption;
		}

		ApiRequest.saveActivityFeedback(view.getActivityContext(), data, view.getSpecificationId(), view.getUserInfo(), (status, response) -> onActivityFeedbackSaved(data, status, response));
	}

	/**
	 * When teachers is not empty, the cached lists are used with no request. layer 1 opens the
	 * teacher picker and any other value opens the paper picker; show false only prefetches. If
	 * the server returns no teachers, the list stays empty and every call requests again.
	 */
	public void loadFilterData(boolean show, int layer) {
		if (teachers.size() > 0) {
			if (show) {
				if (layer == 1) {
					showTeacherDialog();
				} else {
					showPaperDialog();
				}
			}
			return;
		}

		// The form body is empty; all parameters travel in the query string built below.
		FormBody body = new FormBody.Builder().build();
		// onStart and onFailure do nothing, so a failed request leaves the lists as they were and
		// opens no dialog.
		NetworkRequest networkRequest = new NetworkRequest((Activity) view.getActivityContext(), new ApiCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					// Only the success flag is checked here, not code as in the list callbacks.
					// Each list is cleared before filling, so a repeated response replaces entries
					// instead of duplicating them.
					if (jsonObject.getBoolean("success")) {
						JSONObject result = jsonObject.getJSONObject("result");

						JSONArray teachersData = result.getJSONArray("teacherData");
						teachers.clear();
						for (int i = 0; i < teachersData.length(); i++) {
							JSONObject object = teachersData.getJSONObject(i);
							teachers.add(new User(object.getInt("id"), object.getString("name")));
						}
						JSONArray papersData = result.getJSONArray("papersData");
						papers.clear();
						for (int i = 0; i < papersData.length(); i++) {
							JSONObject object = papersData.getJSONObject(i);
							papers.add(new Paper(object.getInt("id"), object.getString("name")));
						}
						if (show) {
							if (layer == 1) {
								showTeacherDialog();
							} else {
								showPaperDialog();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		UserInfo info = UserInfo.getInstance(view.getActivityContext());
		networkRequest.execute("feedback/parentFilterData?user_id=" + info.getUserId() + "&class_section_id=" + view.getSpecificationId() + "&role_id=" + info.getRoleId() + "&session_id=" + info.getSessionId(), info.getServerUrl(), body, true, NetworkRequest.ApiTarget.APP1);

	}

	/**
	 * users is the filtered list the dialog was showing, so position indexes that list, not
	 * teachers. The tapped row turns gray at once, before the dialog closes.
	 */
	private void onTeacherSelected(ArrayList<User> users, AdapterView parent, View view, int position, long id) {
		view.setBackgroundColor(ContextCompat.getColor(this.view.getActivityContext(), R.color.gray_divider));
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
		this.view.showUser(users.get(position));
	}

	private void onTeacherDialogCancel(View view) {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
	}

	/**
	 * Works on a copy of teachers, so the search filter never changes the shared static list.
	 */
	private void showTeacherDialog() {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(view.getActivityContext());
		View content = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
		EditText edtSearch = (EditText) content.findViewById(R.id.search);
		edtSearch.setVisibility(View.VISIBLE);
		ListView mBottomList = (ListView) content.findViewById(R.id.mBottomList);
		ArrayList<User> list = new ArrayList<>(teachers);
		ArrayAdapter adapter = new ArrayAdapter<User>(view.getActivityContext(), R.layout.bottomsheet_list_row, list) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The background is set on every bind because rows are recycled. Only the row
				// whose id equals getSelectedId() is gray.
				view.setBackgroundColor(list.get(position).id == FeedbackController.this.view.getSelectedId() ? ContextCompat.getColor(FeedbackController.this.view.getActivityContext(), R.color.gray_divider) : Color.WHITE);
				return view;
			}
		};

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is rebuilt from teachers on every edit. The search is a
				// case-insensitive prefix match on name or role_name after trimming, so "an"
				// matches "Anita". An empty search restores every teacher.
				list.clear();
				String text = edtSearch.getText().toString().trim();
				if (text.length() > 0) {
					for (User teacher : teachers) {
						if (teacher.name.toLowerCase().startsWith(text.toLowerCase()) || teacher.role_name.toLowerCase().startsWith(text.toLowerCase())) {
							list.add(teacher);
						}
					}
				} else {
					list.addAll(teachers);
				}
				adapter.notifyDataSetChanged();
			}
		});
		mBottomList.setAdapter(adapter);

		((MyTextView) content.findViewById(R.id.cancel)).setOnClickListener(v -> {
			onTeacherDialogCancel(v);
		});

		mBottomList.setOnItemClickListener((parent, view, position, id) -> {
			onTeacherSelected(list, parent, view, position, id);
		});
		// A plain Dialog is used here. The width is set after setContentView because an inflate
		// with a null parent leaves the content without layout params until it is attached; on a
		// 1080-pixel screen the width becomes 972.
		bottomSheet = new Dialog(view.getActivityContext());
		bottomSheet.setContentView(content);
		content.getLayoutParams().width = (int) (view.getActivityContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		bottomSheet.show();
	}

	/**
	 * The paper picker has no filter, so position indexes the static papers list directly.
	 */
	private void onPaperSelected(AdapterView parent, View view, int position, long id) {
		view.setBackgroundColor(ContextCompat.getColor(this.view.getActivityContext(), R.color.gray_divider));

		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
		this.view.showPaper(papers.get(position));
	}

	private void onPaperDialogCancel(View view) {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
	}

	/**
	 * The adapter is backed by the static papers list itself, not a copy. This picker has no
	 * search step and opens as a BottomSheetDialog.
	 */
	private void showPaperDialog() {
		if (bottomSheet != null && bottomSheet.isShowing()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(view.getActivityContext());
		View content = inflater.inflate(R.layout.bottomsheet_listview_layout, null);
		ListView mBottomList = (ListView) content.findViewById(R.id.mBottomList);

		mBottomList.setAdapter(new ArrayAdapter<Paper>(view.getActivityContext(), R.layout.bottomsheet_list_row, papers) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Highlights the paper whose id equals getSelectedPaperId(), the value saved as
				// visibility.
				view.setBackgroundColor(papers.get(position).getId() == FeedbackController.this.view.getSelectedPaperId() ? ContextCompat.getColor(FeedbackController.this.view.getActivityContext(), R.color.gray_divider) : Color.WHITE);
				return view;
			}
		});

		((MyTextView) content.findViewById(R.id.cancel)).setOnClickListener(v -> {
			onPaperDialogCancel(v);
		});

		mBottomList.setOnItemClickListener((parent, view, position, id) -> {
			onPaperSelected(parent, view, position, id);
		});

		bottomSheet = new BottomSheetDialog(view.getActivityContext());
		bottomSheet.setContentView(content);
		bottomSheet.show();
	}
}
