/*
 * Fills a side drawer from the presenter's drawer items and routes each tap by the item's Category
 * id. Ids 1000 to 1005 each have a fixed action: logout, ChangePassword, UDTeShopActivity,
 * reopening Login as a switch, rateApp, or the website page in UDTWebview. Any other id goes to
 * presenter.selectMenu, and the drawer is closed after every tap. A null presenter yields an empty
 * list, and both binding and clicks then return without doing anything.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.login.Login;
import com.zennolix.activities.password.ChangePassword;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.eShop.UDTeShopActivity;
import com.zennolix.ho.R;
import com.zennolix.models.Category;

import network.NetworkUtils;

import app.util.ImageUtils;
import app.util.ToastUtils;

import dashboard.HomeView;
import app.util.ViewUtils2;

public class SideNavAdapter extends RecyclerView.Adapter<SideNavAdapter.SideNavViewHolder> {
	private final HomeView presenter;
	public SideNavAdapter(HomeView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onBindViewHolder(SideNavViewHolder holder, int position) {
		if (presenter == null) {
			return;
		}

		// The cast assumes every drawer item is a Category.
		Category item = (Category) presenter.getDrawerItems().get(position);
		holder.titleText.setText(item.getName());
		holder.iconView.setImageResource(item.getIcon());
		// The listener captures this row's item, so the action taken depends on its id at bind
		// time.
		holder.rootView.setOnClickListener(v -> onItemClicked(item, position, v));
	}

	private void onItemClicked(Category item, int position, View v) {
		if (presenter != null) {
			// Fixed ids are checked before the general case, so an id from 1000 to 1005 never
			// reaches selectMenu.
			if(item.id==1000){
				presenter.logout(v);
			}else if(item.id==1001){
				v.getContext().startActivity(new Intent(v.getContext(), ChangePassword.class));
			}else if(item.id==1005){
				v.getContext().startActivity(new Intent(v.getContext(), UDTeShopActivity.class));
			}else if(item.id==1004) {
				// Login is opened with "is_switch" set to true and the current user's id, read
				// from the presenter activity's userInfo.
				v.getContext().startActivity(new Intent(v.getContext(), Login.class).
						putExtra("is_switch",true).
						putExtra("user_id",presenter.getActivity().userInfo.getUserId()));
			}else if(item.id==1003){
				ViewUtils2.disableTemporarily(v);
				presenter.rateApp();
			}else if(item.id==1002){
				// Without a connection, only a toast naming R.string.internet is shown and no
				// screen opens; the drawer still closes below.
				if (!NetworkUtils.isConnected(v.getContext())) {
					ToastUtils.showToast(v.getContext(), R.string.internet);
				}else {
					v.getContext().startActivity(new Intent(v.getContext(), UDTWebview.class)
							.putExtra("url", presenter.getActivity().userInfo.getWebsiteUrl())
							.putExtra("about", true));
				}
			}else {
				presenter.selectMenu(item.id);
			}
			// Runs after every branch, including logout and the offline toast.
			presenter.closeDrawer();

		}
	}

	@Override
	public SideNavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View holderView = LayoutInflater.from(context).inflate(R.layout.side_nav_row, parent,
				false);

		return new SideNavViewHolder(holderView);
	}

	@Override
	public int getItemCount() {
		// A null presenter reports zero rows, so RecyclerView never asks this adapter to bind a
		// row.
		if (presenter == null) {
			return 0;
		}
		return presenter.getDrawerItems().size();
	}
	protected static class SideNavViewHolder extends RecyclerView.ViewHolder {
		protected TextView titleText;
		protected ImageView iconView;
		protected View rootView;

		public SideNavViewHolder(View view) {
			super(view);
			rootView = view;
			titleText = view.findViewById(R.id.name);
			iconView = view.findViewById(androidx.media.R.id.icon);
		}
	}
}
