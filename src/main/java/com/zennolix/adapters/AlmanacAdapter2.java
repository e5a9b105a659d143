/*
 * Binds each almanac entry from the host's list to a row showing the reference text as HTML with
 * tappable links, the subject with an optional formatted end date, a thumbnail of the first
 * attachment, an attachment count and several action views. The host both supplies the list, read
 * live by position in onBindViewHolder and getItemCount, and receives row actions through
 * addAlmanac and removeAlmanacAt. Link taps in the description go through handleLink, which opens
 * YouTube, video or audio links with the host's activity. An AlmanacListener, once passed to
 * setListener, enables the delete icon and receives its taps.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.player.PlayerActivity;

import cache.AlmanacCache;
import app.chat.AttachmentCallbacks;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import ui.audio.AudioPlayerDialog;
import ui.audio.ContentOpener;
import storage.StorageLocation;

public class AlmanacAdapter2 extends RecyclerView.Adapter<AlmanacAdapter2.AlmanacViewHolder> {

    /**
     * Supplies the almanac list and the activity used for links; when it is null the adapter
     * reports zero rows and binding returns early.
     */
    AttachmentCallbacks host;
    /**
     * Stays null until setListener is called; while null the delete icon is never shown and its
     * click handler does nothing.
     */
    private AlmanacListener listener;

    public AlmanacAdapter2(AttachmentCallbacks host) {
        this.host = host;
    }

    @NonNull
    @Override
    public AlmanacViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlmanacViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mhomework_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlmanacViewHolder holder, final int position) {

        // Matches getItemCount, which reports zero rows for a null host.
        if (host == null)
            return;

        final Almanac almanac = host.getAlmanacs().get(position);

        // Recycled rows may carry another item's progress, delete icon, swipe offset or audience
        // label, so each is reset here and the later steps turn on only what this almanac needs.
        holder.progressFrame.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.rootView.setTranslationX(0);
        holder.forView.setVisibility(View.GONE);


        // Newlines become <br> because Html.fromHtml treats plain newlines as whitespace; a null
        // or empty reference yields "" and the view is hidden just below.
        final String text = TextUtils.isEmpty(almanac.getReference()) ? "" : almanac.getReference().replaceAll("\n", "<br>");
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N), so
        // older devices use the single-argument form.
        holder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text));
        holder.descriptionView.setVisibility(TextUtils.isEmpty(almanac.getReference()) ? View.GONE : View.VISIBLE);

        // Link taps are offered to handleLink first; long presses go to handleLongLink.
        BetterLinkMovementMethod.linkify(15, holder.descriptionView)
                .setOnLinkClickListener((target, link) -> handleLink(target, link))
                .setOnLinkLongClickListener((target, link) -> handleLongLink(target, link));


        // With an end date the label reads the formatted date, three spaces, then the subject;
        // otherwise it shows only the subject.
        if (almanac.endDate != null && !TextUtils.isEmpty(almanac.endDate)) {
            holder.agoView.setText(AlmanacAdapter.formatDateTime(almanac.endDate) + "   " + almanac.getSubject());
        } else {
            holder.agoView.setText(almanac.getSubject());
        }

        // Only the first media item drives the thumbnail; the total count is used for the
        // attachment label below.
        int size = almanac.getMediaList().size();

        if (size > 0) {
            Context context = holder.thumbView.getContext();
            LogMedia image = almanac.getMediaList().get(0);
            holder.thumbView.setVisibility(View.VISIBLE);

            // Local media load from image.path, all other sources from image.getUrl().
            if (image.getSource() == StorageLocation.LOCAL) {

                // File types 4 and 2 get a document or audio icon instead of a preview
                if (image.getSequence() == 2 || image.getSequence() == 4) {
                    Glide.with(context.getApplicationContext())
                            .load(image.getSequence() == 4 ? R.drawable.ic_file : R.drawable.ic_audio)
                            .apply(new RequestOptions().fitCenter().dontAnimate())
                            .into(holder.thumbView);
                } else {
                    // Decode size is the screen width minus twice size_45; for example a 1080px
                    // screen with size_45 at 45px gives 990, and override(w, w) asks Glide for a
                    // square of that size while a half-size thumbnail shows first.
                    int w = context.getResources().getDisplayMetrics().widthPixels - holder.thumbView.getContext().getResources().getDimensionPixelSize(R.dimen.size_45) * 2;
                    Glide.with(context.getApplicationContext())
                            .load(image.path)
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .dontAnimate()
                                    .override(w, w)
                                    .placeholder(R.drawable.image_placeholder))
                            .thumbnail(0.5f)
                            .into(holder.thumbView);
                }

            } else {
                if (image.getSequence() == 4 || image.getSequence() == 2) {
                    Glide.with(context.getApplicationContext())
                            .load(image.getSequence() == 4 ? R.drawable.ic_file : R.drawable.ic_audio)
                            .apply(new RequestOptions().fitCenter().dontAnimate())
                            .into(holder.thumbView);
                } else {

                    // Same width as the local branch, computed in two steps and passed to
                    // override(l) as a square size for the center crop.
                    int l = holder.thumbView.getContext().getResources().getDimensionPixelSize(R.dimen.size_45) * 2;
                    l = context.getResources().getDisplayMetrics().widthPixels - l;
                    holder.thumbView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(image.getUrl())) {

                        Glide.with(holder.thumbView.getContext().getApplicationContext())
                                .load(image.getUrl())
                                .apply(new RequestOptions().centerCrop().override(l))
                                .into(holder.thumbView);
                    } else {
                        // Without a URL, the pending Glide request for this view is cleared so an
                        // image started for a previous item cannot land in the recycled row, then
                        // the drawable is dropped.
                        Glide.with(holder.thumbView.getContext().getApplicationContext()).clear(holder.thumbView);
                        holder.thumbView.setImageDrawable(null);
                    }
                }
            }


            // With three media items the label reads "3 Attachments"; a single item hides the
            // label.
            if (size > 1) {
                holder.countView.setText(size + " Attachments");
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
            }
        } else {
            holder.countView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.GONE);
        }


        // The reupload view appears only when getPeriodIndex() is -1; its tap removes the entry at
        // the position captured at bind time through the host.
        if (almanac.getPeriodIndex() == -1) {
            holder.reuploadView.setVisibility(View.VISIBLE);
            holder.reuploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index again at tap time instead of relying on the bind-time check.
                    if (almanac.getPeriodIndex() == -1)
                        host.removeAlmanacAt(position);
                }
            });

        } else {
            holder.reuploadView.setVisibility(View.GONE);
        }


        // A row tap passes the bound almanac to the host.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.addAlmanac(almanac);
            }
        });


        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {

                // Only entries with period index -1 get the delete dialog; returning false for
                // others leaves the long press unhandled.
                if (almanac.getPeriodIndex() == -1) {
                    new AlertDialog.Builder(v.getContext()).setTitle(R.string.delete_title).setMessage(R.string.do_you_want_to_delete).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cached copy is deleted by schoolId, the entry is removed from
                            // the host's list at the captured position, and a full refresh rebinds
                            // every row so the positions captured in other rows' listeners are
                            // renewed.
                            AlmanacCache.getInstance(v.getContext()).delete(almanac.schoolId);
                            host.getAlmanacs().remove(position);
                            AlmanacAdapter2.this.notifyDataSetChanged();
                        }
                    }).setNegativeButton(us.zoom.core.R.string.cancel, null).create().show();
                    return true;
                }
                return false;
            }
        });

        // The audience label shows only when sessionNumber is 1 and flags is not 1; a non-empty
        // title wins, otherwise flags 5 gives "For Parents" and any other value "For Teachers".
        if (almanac.sessionNumber == 1 && almanac.flags != 1) {

            holder.forView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(almanac.title)) {
                holder.forView.setText(" For " + almanac.title);
            } else {
                if (almanac.flags == 5) {
                    holder.forView.setText(" For Parents");
                } else {
                    holder.forView.setText(" For Teachers");
                }
            }

        }


        // The delete icon needs both viewCount 1 and a listener.
        if (almanac.viewCount == 1 && listener != null) {
            holder.deleteView.setVisibility(View.VISIBLE);
        }


        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;

                // The icon flashes from half to full opacity over 70 ms and ignores clicks for 200
                // ms, so a quick double tap reaches the listener once.
                v.setAlpha(0.5f);
                v.animate().alpha(1f).setDuration(70).start();
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 200);
                listener.onItemAction(holder, position, almanac);
            }
        });


    }

    @Override
    public int getItemCount() {
        return host == null ? 0 : host.getAlmanacs().size();
    }

    public void setListener(AlmanacListener listener) {
        this.listener = listener;
    }

    /**
     * Checks YouTube links first, then supported video extensions, then supported audio; true
     * marks the link as handled, false reports it unhandled to the link movement method.
     */
    private boolean handleLink(TextView view, String linkText) {

        if (ContentOpener.isYouTubeLink(linkText)) {
            ContentOpener.openYouTubeLink(host.getBaseActivity(), linkText);
            return true;
        }
        if (PlayerActivity.isSupportedVideoExtension(linkText)) {
            PlayerActivity.openMediaPath(host.getBaseActivity(), linkText);
            return true;
        } else if (AudioPlayerDialog.isSupportedAudio(linkText)) {
            new AudioPlayerDialog(host.getBaseActivity(), linkText).show();
            return true;
        }
        return false;
    }

    /**
     * Returns false for every link.
     */
    private static boolean handleLongLink(TextView view, String linkText) {
        return false;
    }

    /**
     * Receives delete-icon taps with the holder, bind-time position and almanac.
     */
    public interface AlmanacListener {
        void onItemAction(AlmanacViewHolder holder, int position, Almanac almanac);
    }

    public static class AlmanacViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        MyTextView descriptionView;
        MyTextView agoView;
        MyTextView forView;
        MyTextView countView;
        MyTextView reuploadView;
        public FrameLayout progressFrame;
        private ImageView thumbView;
        private ImageView deleteView;

        public AlmanacViewHolder(View view) {
            super(view);
            rootView = view;
            descriptionView = view.findViewById(R.id.description);
            agoView = view.findViewById(R.id.ago);
            forView = view.findViewById(R.id.tvFor);
            countView = view.findViewById(R.id.count);
            reuploadView = view.findViewById(R.id.reupload);

            thumbView = view.findViewById(R.id.mThumbView);
            deleteView = view.findViewById(R.id.ivDelete);
            progressFrame = view.findViewById(R.id.flProgress);

            Resources res = rootView.getContext().getResources();
            // The thumbnail height is fixed at creation to the same width used for the Glide
            // decode size, so each row's height is set before any image loads.
            int w = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.size_45) * 2;
            thumbView.getLayoutParams().height = w;
        }
    }

}
