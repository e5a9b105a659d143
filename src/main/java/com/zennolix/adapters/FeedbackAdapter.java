/*
 * Shows a FeedbackView's feedback list as chat-style bubbles. The view also supplies the current
 * user's info, the paging state and an activity context. Each bind decodes parentName from HTML as
 * the body text and may add an attachment icon and hint. It then lays out the bubble as incoming
 * or outgoing by comparing feedbackId with the user's id, and sets the paper line by comparing
 * sortIndex with that same id. Bubble, avatar and reply-icon taps call back into the view or start
 * the attachment viewer. The bubble and reply-icon taps also dim the tapped view and block clicks
 * for 150 ms.
 */
package com.zennolix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.show_images.ShowAttachments;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.FeedbackData;
import com.zennolix.models.LogMedia;

import java.util.ArrayList;

import app.util.ImageUtils;

import feedback.ui.FeedbackView;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {
    /**
     * When null, the list counts as empty and binds do nothing.
     */
    private FeedbackView presenter;

    public FeedbackAdapter(FeedbackView presenterLocal) {
        presenter = presenterLocal;
    }

    /**
     * Undoes the dimming and disabling that onAttachmentClick applies to the bubble.
     */
    private static void restoreRow(final FeedbackViewHolder holder) {
        holder.getBubble().setClickable(true);
        holder.getBubble().setAlpha(1f);
    }

    /**
     * Without an attachment the tap does nothing, not even dimming. Otherwise the single
     * attachment is wrapped in a list under "images" with "is_feedback" set true, and the viewer
     * starts for result with request code 10112. The presenter's context must be an Activity, or
     * the cast fails.
     */
    private void onAttachmentClick(final FeedbackData data, final FeedbackViewHolder holder, View v) {
        if (data.attachment == null) {
            return;
        }

        holder.getBubble().setClickable(false);
        holder.getBubble().setAlpha(0.5f);
        holder.getBubble().postDelayed(() -> restoreRow(holder), 150L);
        ArrayList<LogMedia> images = new ArrayList<>();
        images.add(data.attachment);
        Intent intent = new Intent(presenter.getActivityContext(), ShowAttachments.class).
                putExtra("images", images).putExtra("is_feedback", true);
        ((Activity) presenter.getActivityContext()).startActivityForResult(intent, 10112);
    }

    private void onReplyClick(FeedbackData data, View v) {
        // Passes teacherName and subjectName, in that order, as the title and message.
        presenter.setTitleAndMessage(data.teacherName, data.subjectName);
    }

    private static void restoreView(View v) {
        v.setClickable(true);
        v.setAlpha(1f);
    }

    /**
     * Runs on a reply-icon tap and hands the whole feedback item to the presenter.
     */
    private void onFeedbackClick(final FeedbackData data, final View view) {
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> restoreView(view), 150L);
        presenter.showFeedback(data);
    }

    @Override
    public int getItemCount() {
        return presenter == null ? 0 : presenter.getFeedbackList().size();
    }

    @Override
    public void onBindViewHolder(final FeedbackViewHolder holder, final int position) {
        if (presenter == null) {
            return;
        }

        final FeedbackData data = presenter.getFeedbackList().get(position);

        Spanned fromHtml;

        // API 24 and up decode in compact mode; older versions use the one-argument form. A null
        // or empty parentName becomes an empty Spanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            fromHtml = Html.fromHtml(!TextUtils.isEmpty(data.parentName) ? data.parentName : "", Html.FROM_HTML_MODE_COMPACT);
        else
            fromHtml = Html.fromHtml(!TextUtils.isEmpty(data.parentName) ? data.parentName : "");
        if (data.attachment != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(fromHtml);
            // The newline is added only when there is text before it, so an attachment-only item
            // starts with the icon.
            if (fromHtml.length() > 0)
                builder.append("\n");
            builder.append("   ");

            // attachment icon drawn over the three placeholder spaces
            Drawable drawable = ContextCompat.getDrawable(holder.getDescription().getContext(), R.drawable.ic_user_placeholder);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The span covers the last three characters, which are the spaces just appended. For
            // body "Hi" the builder holds "Hi\n   ", length 6, so the span runs from 3 to 6.
            builder.setSpan(imageSpan, builder.length() - 3, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The leading space separates the hint from the icon; the hint is drawn at 85% size in
            // grey.
            SpannableString imageHint = new SpannableString(" Attachment");
            imageHint.setSpan(new RelativeSizeSpan(0.85f), 0, imageHint.length(), 0);
            imageHint.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, imageHint.length(), 0);

            builder.append(imageHint);
            holder.getDescription().setText(builder);
        } else
            holder.getDescription().setText(fromHtml);

        holder.getDate().setText(data.feedbackTitle);
        // The reply icon is hidden on every bind and shown again only in the incoming branch, so a
        // recycled row does not keep it.
        holder.getReplyIcon().setVisibility(View.GONE);

        if (data.feedbackId != presenter.getUserInfo().getUserId()) {
            // 5 is the user type code compared on both sides
            if (presenter.getUserInfo().getRoleId() != 5 && data.feedbackPriority == 5 && !TextUtils.isEmpty(data.feedbackCategory))
                holder.getCreatedBy().setText(data.subjectName + "\n" + "Student Name: " + data.feedbackCategory);
            else
                holder.getCreatedBy().setText(data.subjectName);
            // The avatar and reply icon show only when the presenter reports no next page;
            // otherwise the avatar is hidden and the reply icon stays hidden.
            if (presenter.hasNextPage()) {
                holder.getAvatar().setVisibility(View.GONE);
            } else {
                holder.getReplyIcon().setVisibility(View.VISIBLE);
                holder.getAvatar().setVisibility(View.VISIBLE);
                ImageUtils.loadImage(holder.getAvatar(), data.teacherName, 200);
            }
            holder.getRole().setVisibility(View.VISIBLE);
            holder.getRole().setText(data.reviewerNote);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getBubble().getLayoutParams();
            // The rule is removed because the layout params are shared with the view, so a
            // recycled outgoing row would otherwise stay right-aligned.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            holder.getBubble().setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
            // Incoming bubbles get the wide padding on the left and outgoing ones on the right.
            // With bubblePadding 10 px, the wide side is (int) 42.0 = 42 px.
            holder.getBubble().setPadding((int) (holder.getPadding() * 4.2), holder.getPadding(), holder.getPadding(), holder.getPadding());
        } else {
            holder.getCreatedBy().setText("You");
            holder.getAvatar().setVisibility(View.GONE);
            holder.getRole().setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getBubble().getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            holder.getBubble().setBackgroundResource(R.drawable.shape_bg_outgoing_bubble);
            holder.getBubble().setPadding(holder.getPadding(), holder.getPadding(), (int) (holder.getPadding() * 4.2), holder.getPadding());
        }

        // The paper line is hidden when sortIndex equals the user's id, or when both createdAt and
        // resolution are empty. Otherwise it shows whichever of the two parts are present.
        if (data.sortIndex != presenter.getUserInfo().getUserId()) {
            holder.getPaper().setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.createdAt) && !TextUtils.isEmpty(data.resolution))
                holder.getPaper().setText("Paper: " + data.createdAt + ", Send To: " + data.resolution);
            else if (!TextUtils.isEmpty(data.createdAt))
                holder.getPaper().setText("Paper: " + data.createdAt);
            else if (!TextUtils.isEmpty(data.resolution))
                holder.getPaper().setText("Send To: " + data.resolution);
            else
                holder.getPaper().setVisibility(View.GONE);
        } else
            holder.getPaper().setVisibility(View.GONE);

        // The listeners are set again on every bind, so each one captures the item and holder of
        // the current position.
        holder.getBubble().setOnClickListener(v -> onAttachmentClick(data, holder, v));

        holder.getAvatar().setOnClickListener(v -> onReplyClick(data, v));

        holder.getReplyIcon().setOnClickListener(view -> onFeedbackClick(data, view));

    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mschool_feedback_row, parent, false);
        return new FeedbackViewHolder(view);
    }

    protected static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private MyTextView description, dateView, roleView, createdByView, paperView;
        private RelativeLayout commentBubble;
        private ImageView avatar, replyIcon;
        private int bubblePadding;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            // Read once per holder and used as the base unit for all bubble padding.
            bubblePadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);

            description = itemView.findViewById(R.id.description);
            dateView = itemView.findViewById(R.id.tvDate);
            roleView = itemView.findViewById(R.id.tvRole);
            createdByView = itemView.findViewById(R.id.tvCreatedBy);
            paperView = itemView.findViewById(R.id.tvPaper);
            commentBubble = itemView.findViewById(R.id.rlComment);
            avatar = itemView.findViewById(R.id.ivAvatar);
            replyIcon = itemView.findViewById(R.id.ivReply);

            // Fixes the bubble at 70% of the screen width; on a 1080 px wide screen that is 756
            // px.
            commentBubble.getLayoutParams().width = (int) (itemView.getResources().getDisplayMetrics().widthPixels * 0.7);
        }

        MyTextView getDescription() {
            return description;
        }

        ImageView getAvatar() {
            return avatar;
        }

        ImageView getReplyIcon() {
            return replyIcon;
        }

        int getPadding() {
            return bubblePadding;
        }

        RelativeLayout getBubble() {
            return commentBubble;
        }

        MyTextView getCreatedBy() {
            return createdByView;
        }

        MyTextView getDate() {
            return dateView;
        }

        MyTextView getPaper() {
            return paperView;
        }

        MyTextView getRole() {
            return roleView;
        }
    }
}
