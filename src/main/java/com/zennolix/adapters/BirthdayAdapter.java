/*
 * Shows a list of birthday rows. Each row is read from the presenter's birthday list at bind time
 * rather than from a copy, so the row count and contents follow whatever that list holds when
 * RecyclerView asks. Each entry is a string map with "name", "class_section" and "dob" keys, and
 * the holder looks up the three text views once per inflated row.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.HashMap;

import birthdays.BirthdayView;

public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder> {
	BirthdayView presenter;
	public BirthdayAdapter(BirthdayView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onBindViewHolder(@NonNull BirthdayViewHolder holder, int position) {
		// The raw cast assumes every element of the presenter's list is a HashMap of strings; any
		// other element type fails here with a ClassCastException.
		HashMap<String, String> data = (HashMap) presenter.getBirthdayList().get(position);
		holder.nameText.setText(data.get("name"));
		// The literal text "null" in any case, for example "NULL", is shown as an empty
		// class/section instead of being printed.
		holder.classSectionText.setText(data.get("class_section").equalsIgnoreCase("null") ? "" : data.get("class_section"));

		// Only a missing or empty dob hides the view; a dob of "null" keeps it visible, and the
		// next line blanks its text.
		holder.dobText.setVisibility(TextUtils.isEmpty(data.get("dob")) ? View.GONE : View.VISIBLE);
		holder.dobText.setText(!"null".equalsIgnoreCase(data.get("dob")) ? data.get("dob") : "");
	}



	@NonNull
	@Override
	public BirthdayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View holderView = LayoutInflater.from(context).inflate(R.layout.birthday_item_row, parent,
				false);

		return new BirthdayViewHolder(holderView);
	}

	@Override
	public int getItemCount() {
		// Read fresh on every call, so changes to the presenter's list show only after this
		// adapter is notified of them.
		return presenter.getBirthdayList().size();
	}
	protected class BirthdayViewHolder extends RecyclerView.ViewHolder {
		protected MyTextView nameText;
		protected MyTextView classSectionText;
		protected MyTextView dobText;

		public BirthdayViewHolder(View view) {
			super(view);
			nameText = view.findViewById(R.id.tvName);
			classSectionText = view.findViewById(R.id.tvClassSection);
			dobText = view.findViewById(R.id.tvDob);

		}
	}
}
