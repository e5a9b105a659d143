/*
 * Shows the notices of a NoticeListFragment as rows of mnotice_item_row, each with its reference
 * text made clickable, a relative time and a 12-hour clock time taken from endDate. A tapped link
 * is routed by its type to a YouTube opener, the video player, an audio dialog or the PDF viewer.
 * An urgent notice shows its subject in place of the time. When its periodIndex is -1 it also
 * shows a resend icon, and tapping the row asks the fragment to resend it if the network is
 * connected, or shows a toast otherwise.
 */
package com.zennolix.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;
import app.util.ViewUtils2;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Notice;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;
import network.NetworkUtils;
import contract.NoticeListFragment;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import ui.audio.AudioPlayerDialog;
import ui.audio.ContentOpener;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * Serves as the data source, the Context provider and the resend handler; when it is null the
     * adapter reports no rows.
     */
    private NoticeListFragment noticeListFragment;

    public NoticeAdapter(NoticeListFragment noticeListFragment) {
        this.noticeListFragment = noticeListFragment;
    }

    /**
     * Checks run in a fixed order and the first match wins: a YouTube link never reaches the
     * video, audio or PDF checks. It returns false when no check matches, which tells the link
     * library the click was not handled. The YouTube branch casts the fragment's Context to
     * BaseActivity, so the fragment must be attached to one.
     */
    private boolean openNoticeLink(TextView view, String link) {
        boolean opened = false;
        if (ContentOpener.isYouTubeLink(link)) {
            ContentOpener.openYouTubeLink((BaseActivity) noticeListFragment.getContext(), link);
            opened = true;
        } else if (PlayerActivity.isSupportedVideoExtension(link)) {
            PlayerActivity.openMediaPath(noticeListFragment.getContext(), link);
            opened = true;
        } else if (AudioPlayerDialog.isSupportedAudio(link)) {
            AudioPlayerDialog dialog = new AudioPlayerDialog(noticeListFragment.getContext(), link);
            dialog.show();
            opened = true;
        } else if (PDFViewer.isPdf(link)) {
            PDFViewer.open(noticeListFragment.getContext(), link);
            opened = true;
        }
        return opened;
    }

    /**
     * Always returns false, so a long press on a link is never consumed here.
     */
    private static boolean ignoreLink(TextView view, String link) {
        return false;
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        if (noticeListFragment == null) {
            return;
        }
        Notice notice = noticeListFragment.getNotices().get(position);
        // A null or empty reference is shown as an empty string.
        holder.description.setText(TextUtils.isEmpty(notice.getReference()) ? "" : notice.getReference());

        // Linkify runs again on every bind, so a recycled row's listeners and links apply to the
        // new notice's text.
        BetterLinkMovementMethod.linkify(15, holder.description)
                .setOnLinkClickListener((view, link) -> {
                    return openNoticeLink(view, link);
                })
                .setOnLinkLongClickListener((view, link) -> {
                    return ignoreLink(view, link);
                });

        // Both the relative time and the clock time come from endDate.
        holder.date.setText(ViewUtils2.toTimeAgo(notice.endDate));
        holder.time.setText(ViewUtils2.formatTime12Hour(notice.endDate));

        // Reset to GONE first, because a recycled holder may still show the icon from an earlier
        // urgent notice.
        holder.resendIcon.setVisibility(View.GONE);
        if (notice.isUrgent) {
            // For an urgent notice, the subject overwrites the clock time set just above.
            holder.time.setText(notice.subject);
            if (notice.periodIndex == -1) {
                holder.resendIcon.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row stops taking clicks for 100 ms, so a quick second tap cannot start a
                // second resend.
                view.setClickable(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 100);
                // Only an urgent notice with periodIndex -1 does anything on tap; any other row
                // just goes through the short disable.
                if (notice.isUrgent && notice.periodIndex == -1) {
                    if (NetworkUtils.isConnected(noticeListFragment.getContext())) {
                        noticeListFragment.resendNotice(notice);
                    } else {
                        ToastUtils.showToast(noticeListFragment.getContext(), R.string.internet);
                    }
                }
            }
        });

    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mnotice_item_row, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (noticeListFragment == null) {
            return 0;
        }
        return noticeListFragment.getNotices().size();
    }

    protected static class NoticeViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView description;
        protected MyTextView date;
        protected MyTextView time;
        protected ImageView resendIcon;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.tvDate);
            time = itemView.findViewById(R.id.tvTime);
            resendIcon = itemView.findViewById(R.id.ivResend);
            // The orange tint is applied once per created view, not on each bind.
            resendIcon.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(itemView.getContext(), R.drawable.reset_icon, R.color.orange));
        }
    }
}
