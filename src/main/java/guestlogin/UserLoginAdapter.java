/*
 * Shows user JSON objects in a RecyclerView. The adapter reads the list from a UserListView on
 * every bind and every count, so it holds no copy of its own. Each card shows the "title" field
 * and loads the "image" URL with Glide, and a tap is passed back to the UserListView.
 */
package guestlogin;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import org.json.JSONObject;

import app.util.ImageUtils;
import app.util.ViewUtils2;

public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.UserViewHolder> {
  private UserListView listView;

  UserLoginAdapter(UserListView listView) {
    this.listView = listView;
  }

  class UserViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private TextView nameText;

    public UserViewHolder(@NonNull View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tvName);
      imageView = itemView.findViewById(R.id.ivImage);
    }

    public void bind(JSONObject user) {
      nameText.setText(user.optString("title",""));
      String image = user.optString("image","");
      // A recycled holder may still carry an earlier Glide request; clearing it and the drawable
      // keeps a previous user's photo from showing.
      if (TextUtils.isEmpty(image)) {
        Glide.with(ESchoolApp.getAppContext()).clear(imageView);
        imageView.setImageDrawable(null);
      } else {
        Glide.with(ESchoolApp.getAppContext()).load(image).centerCrop().into(imageView);
      }
    }
  }


  private void onUserClick(JSONObject obj, View v) {
    ViewUtils2.disableTemporarily(v);
    listView.onUserSelected(obj);
  }

  @Override
  public void onBindViewHolder(@NonNull final UserViewHolder holder, final int position) {
    // The item is read from the UserListView's list at bind time, and the click listener captures
    // that object rather than the position.
    final JSONObject obj = listView.getUsers().get(position);
    holder.bind(obj);
    holder.itemView.setOnClickListener((v) -> onUserClick(obj, v));
  }

  @NonNull
  @Override
  public UserViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guest_login_user_item, parent, false));
  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty.
    return listView.getUsers() != null ? listView.getUsers().size() : 0;
  }

}
