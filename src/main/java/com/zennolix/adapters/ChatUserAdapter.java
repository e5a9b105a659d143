/*
 * Binds chat users into RecyclerView rows in one of two modes, chosen by which constructor ran.
 * Contacts mode reads ChatUserListView.getUsersList() and group mode reads
 * ChatUsersView.getSelectedUsers(). getItemCount, onBindViewHolder and showDetailsDialog all test
 * contactsListener first and otherwise use groupListener, so exactly one of the two is expected to
 * be set. Tapping a row hands the user to the active listener's openReplyScreen. Tapping the
 * avatar opens a profile image dialog, and the shared dialog field keeps only one such dialog
 * showing at a time.
 */
package com.zennolix.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;

import app.uiscale.FontManager;
import app.util.ImageUtils;
import app.util.ViewUtils2;

import feedback.ChatUserListView;
import feedback.ui.ChatUsersView;

public class ChatUserAdapter extends RecyclerView.Adapter<ChatUserAdapter.ChatUserViewHolder> {
    
    /**
     * The last profile dialog opened, kept so that a new request can dismiss the old one first.
     */
    private Dialog dialog;
    private ChatUsersView groupListener;
    /**
     * Set only by the ChatUserListView constructor; when it is non-null it takes precedence over
     * groupListener in every method.
     */
    private ChatUserListView contactsListener;
    
    public ChatUserAdapter(ChatUserListView contactsListener) {
        this.contactsListener = contactsListener;
    }
    
    public ChatUserAdapter(ChatUsersView groupListener) {
        this.groupListener = groupListener;
    }
    
    /**
     * Turns the row's clickability off for 150 ms before opening the reply screen, so a quick
     * second tap within that window does not open it again.
     */
    private void selectContact(final ChatUser user, final View contactLayout) {
        contactLayout.setClickable(false);
        contactLayout.postDelayed(() -> contactLayout.setClickable(true), 150);
        contactsListener.openReplyScreen(user);
    }
    
    /**
     * The same 150 ms tap guard as selectContact, but sent to the group listener.
     */
    private void selectGroupContact(final ChatUser user, final View contactLayout) {
        contactLayout.setClickable(false);
        contactLayout.postDelayed(() -> contactLayout.setClickable(true), 150);
        groupListener.openReplyScreen(user);
    }
    
    /**
     * Used by the group-mode avatar. The clicked view is ignored; only the user's avatar URL and
     * display name are needed.
     */
    private void onItemDetailsClick(ChatUser chatUser, View view) {
        showDetailsDialog(chatUser.avatarUrl, chatUser.displayName);
    }
    
    /**
     * Dismisses any dialog still showing before creating the next one, and takes its Context from
     * whichever listener is set, checking contacts first.
     */
    public void showDetailsDialog(String url, String name) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Context context = contactsListener != null ? contactsListener.getContext() : groupListener.getContext();
        dialog = ViewUtils2.showProfileImageDialog(context, url, name);
    }
    
    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder reads for the active mode, so bound positions
        // stay in range.
        return contactsListener != null ? contactsListener.getUsersList().size()
                : groupListener.getSelectedUsers().size();
    }
    
    @Override
    public void onBindViewHolder(@NonNull ChatUserViewHolder holder, final int position) {
        // Contacts mode: the date line shows userStatus, the name may carry an image badge, and
        // the second line depends on groupId.
        if (contactsListener != null) {
            final ChatUser user = contactsListener.getUsersList().get(position);
            ImageUtils.loadImage(holder.avatarView, user.avatarUrl, 150);
            holder.dateView.setText(user.userStatus);
            // A role of 0 gets a bold name followed by the unread_circle drawable; any other role
            // gets the regular font and plain text.
            if (user.role == 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(user.displayName);
                builder.append("     ");
                Drawable drawable = ContextCompat.getDrawable(contactsListener.getContext(), R.drawable.unread_circle);
                // ImageSpan measures the drawable by its bounds, so the bounds are set to its
                // intrinsic size before it goes into the span.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Five spaces pad the name and the image span covers the last three of them. For
                // example, "Ann" grows to length 8 and the span covers 5..8, which leaves two
                // plain spaces between the name and the badge.
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), builder.length() - 3, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(builder);
                holder.nameView.setTypeface(FontManager.getInstance(contactsListener.getContext()).boldFont);
            } else {
                holder.nameView.setTypeface(FontManager.getInstance(contactsListener.getContext()).regularFont);
                holder.nameView.setText(user.displayName);
            }
            
            // A groupId of 5 shows the student line and hides the role line; any other value shows
            // email in the role line instead.
            if (user.groupId == 5) {
                holder.roleView.setVisibility(View.GONE);
                holder.studentView.setVisibility(View.VISIBLE);
                String studentDetails = "";
                // lastSeen is appended only when it is non-empty and is not the literal text
                // "null". For example, phone "P" with lastSeen "L" gives "P - L"; otherwise the
                // line is the phone alone.
                if (!TextUtils.isEmpty(user.lastSeen) && !user.lastSeen.equalsIgnoreCase("null")) {
                    studentDetails += (user.phone + " - " + user.lastSeen);
                } else {
                    studentDetails = user.phone;
                }
                holder.studentView.setText(studentDetails);
            } else {
                holder.roleView.setVisibility(View.VISIBLE);
                holder.roleView.setText(user.email);
                holder.studentView.setVisibility(View.GONE);
            }
            
            // Listeners are reassigned on every bind because holders are recycled, and each lambda
            // captures the user of this row.
            holder.itemView.setOnClickListener(view -> selectContact(user, view));
            
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showDetailsDialog(user.avatarUrl, user.displayName);
                }
            });
        } else {
            // Group mode: there is no date line, the font is always regular, and the
            // phone/lastSeen line is always shown whatever the groupId.
            ChatUser user = groupListener.getSelectedUsers().get(position);
            ImageUtils.loadImage(holder.avatarView, user.avatarUrl, 150);
            holder.dateView.setVisibility(View.GONE);
            holder.nameView.setTypeface(FontManager.getInstance(groupListener.getContext()).regularFont);
            holder.nameView.setText(user.displayName);
            holder.roleView.setVisibility(View.GONE);
            holder.studentView.setVisibility(View.VISIBLE);
            
            String studentDetails = "";
            if (!TextUtils.isEmpty(user.lastSeen) && !user.lastSeen.equalsIgnoreCase("null")) {
                studentDetails += (user.phone + " - " + user.lastSeen);
            } else {
                studentDetails = user.phone;
            }
            holder.studentView.setText(studentDetails);
            holder.itemView.setOnClickListener(view -> selectGroupContact(user, view));
            holder.avatarView.setOnClickListener(view -> onItemDetailsClick(user, view));
            
        }
    }
    
    @NonNull
    @Override
    public ChatUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so that the layout params are resolved.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mchat_user_list_item, parent, false);
        return new ChatUserViewHolder(layoutView);
    }
    
    /**
     * Looks up the row's views once, so that binding does not repeat findViewById.
     */
    protected static class ChatUserViewHolder extends RecyclerView.ViewHolder {
        
        private MyTextView nameView, roleView, dateView, studentView;
        private ImageView avatarView;
        
        public ChatUserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            roleView = itemView.findViewById(R.id.tvRole);
            studentView = itemView.findViewById(R.id.tvStudent);
            dateView = itemView.findViewById(R.id.tvDate);
            avatarView = itemView.findViewById(R.id.ivAvatar);
        }
    }
}
