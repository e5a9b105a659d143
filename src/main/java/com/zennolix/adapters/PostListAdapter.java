/*
 * Builds feed rows for the news items of a ListFragment. The title row holds the bold HTML title
 * and the HTML description, with clickable links. The subtitle row gives the sender, class and
 * audience, plus an attachment count with a paper-clip icon. A lettered circle tinted from a
 * ten-color cycle, a relative time and a formatted date finish the row. Link taps go through
 * openAttachment, which picks a YouTube, video, audio or PDF opener by link type. A tap on the row
 * passes the item to the fragment's openAttachments. The fragment supplies the list, the home
 * screen used as Context, and the user's role, which controls the audience text.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.ListFragment;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.NewsItem;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import ui.audio.AudioPlayerDialog;
import ui.audio.ContentOpener;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    /**
     * Package-private; when it is null getItemCount returns 0 and binding returns early.
     */
    ListFragment fragment;
    /**
     * Set from the row position before each bind, so a row rebound after scrolling keeps its
     * color.
     */
    private int colorIndex = 0;

    public PostListAdapter(ListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uses the first matching opener, in the order YouTube, video, audio, PDF, and returns false
     * when none matches so the link library treats the click as not handled.
     */
    private boolean openAttachment(TextView view, String link) {
        boolean opened = false;
        if (ContentOpener.isYouTubeLink(link)) {
            ContentOpener.openYouTubeLink(fragment.getHomeScreen(), link);
            opened = true;
        } else if (PlayerActivity.isSupportedVideoExtension(link)) {
            PlayerActivity.openMediaPath(fragment.getHomeScreen(), link);
            opened = true;
        } else if (AudioPlayerDialog.isSupportedAudio(link)) {
            AudioPlayerDialog dialog = new AudioPlayerDialog(fragment.getHomeScreen(), link);
            dialog.show();
            opened = true;
        } else if (PDFViewer.isPdf(link)) {
            PDFViewer.open(fragment.getHomeScreen(), link);
            opened = true;
        }
        return opened;
    }

    /**
     * Returning false leaves long presses on links unconsumed.
     */
    private static boolean ignoreLongClick(TextView view, String link) {
        return false;
    }

    /**
     * Tints the circle with the color for the current colorIndex, then advances the index. Because
     * onBindViewHolder sets the index to position % 10 just before the call, the color depends
     * only on the row. For example, position 23 gives index 3 and holo_green_light. The increment
     * left behind is overwritten by the next bind.
     */
    private void cycleIndicatorColor(PostViewHolder holder, Context context) {

        // Resetting at 10 keeps the index within 0..9, so the colors repeat every ten rows.
        if (colorIndex == 10) {
            colorIndex = 0;
        }
        if (colorIndex == 0) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
        } else if (colorIndex == 1) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.orange));
        } else if (colorIndex == 2) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_blue_dark));
        } else if (colorIndex == 3) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_green_light));
        } else if (colorIndex == 4) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_orange_light));
        } else if (colorIndex == 5) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_blue_bright));
        } else if (colorIndex == 6) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_orange_dark));
        } else if (colorIndex == 7) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_green_dark));
        } else if (colorIndex == 8) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_purple));
        } else if (colorIndex == 9) {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.present));
        } else {
            holder.indiCircle.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.absent));
        }

        this.colorIndex++;
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {

        if (fragment == null) {
            return;
        }
        final NewsItem item = fragment.getNewsItems().get(position);

        Spanned spanTitle;

        // On API 24 and above the flagged fromHtml overload is used so paragraphs and list items
        // are separated by line breaks; older devices use the single-argument form.
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.N) {
            spanTitle = Html.fromHtml(item.title, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            spanTitle = Html.fromHtml(item.title);
        }

        SpannableString spannableTitle = new SpannableString(spanTitle);
        // The whole converted title is made bold before the description is appended, so the span
        // does not reach into the description.
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannableTitle);

        String itemMsg;
        if (TextUtils.isEmpty(item.description)) {
            itemMsg = "";
        } else {
            // Raw newlines become <br> because HTML parsing treats a plain newline as whitespace
            // and would join the lines.
            itemMsg = item.description.replaceAll("\n", "<br>");
        }

        Spanned spannedMsg;
        if (sdk >= android.os.Build.VERSION_CODES.N) {
            spannedMsg = Html.fromHtml(itemMsg, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            spannedMsg = Html.fromHtml(itemMsg);
        }

        // The description goes on its own line only when it is non-empty, so a post with only a
        // title has no trailing newline.
        if (itemMsg.length() > 0) {
            builder.append("\n");
            builder.append(spannedMsg);
        }

        holder.title.setText(builder);

        builder = new SpannableStringBuilder();
        // The holder reuses spannableTitle for the grey sender name at the start of the subtitle.
        spannableTitle = new SpannableString(item.senderName.trim());
        spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#737373")), 0, spannableTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(spannableTitle);
        builder.append(" posted ");
        // A class name stored as the literal text "null", in any case, is treated as absent.
        if (!TextUtils.isEmpty(item.className) && !item.className.equalsIgnoreCase("null")) {
            builder.append("in " + item.className);
        }

        // The audience suffix is added only when the user's role id is neither 5 nor 4 and
        // audienceType is not 1. A non-empty targetName wins. Otherwise audienceType 5 gives " for
        // Parents" and any other type gives " for Teachers"; for example role 2, type 5 and an
        // empty targetName yield " for Parents".
        if (fragment.getHomeScreen().userInfo.getRoleId() != 5
                && fragment.getHomeScreen().userInfo.getRoleId() != 4
                && (item.audienceType != 1)) {
            if (!TextUtils.isEmpty(item.targetName)) {
                builder.append(" for " + item.targetName);
            } else {
                if (item.audienceType == 5) {
                    builder.append(" for Parents");
                } else {
                    builder.append(" for Teachers");
                }
            }
        }

        if (item.attachments.size() > 0) {
            int attachmentCount = item.attachments.size();
            builder.append("\n");
            builder.append("   ");
            Drawable drawable = ContextCompat.getDrawable(holder.title.getContext(), R.drawable.paper_clip);
            // The drawable needs bounds set, or the ImageSpan would draw it with zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

            // The icon is drawn over the three padding spaces appended above
            int s = builder.length();
            int e = s;
            builder.setSpan(span, s - 3, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Singular or plural by count: 1 gives "1 Attachment", 3 gives "3 Attachments".
            builder.append(attachmentCount + (attachmentCount > 1 ? " Attachments" : " Attachment"));
        }

        holder.subTitle.setText(builder);
        // Links are set up after the title text is set, so they apply to the current post, and
        // each link tap goes to openAttachment.
        BetterLinkMovementMethod.linkify(15, holder.title)
                .setOnLinkClickListener((view, link) -> {
                    return openAttachment(view, link);
                })
                .setOnLinkLongClickListener((view, link) -> {
                    return ignoreLongClick(view, link);
                });


        holder.ago.setText(item.ago);
        // The circle shows the first character of the raw title, or "N" when the title is empty.
        String circlePrefix = "N";
        if (item.title.length() > 0) {
            circlePrefix = "" + item.title.charAt(0);
        }
        holder.indiCircle.setText(circlePrefix);

        Context acContext = holder.title.getContext();

        // The title color is set on every bind so no color from an earlier use of a recycled row
        // remains.
        holder.title.setTextColor(ContextCompat.getColor(acContext, R.color.dark_gray));

        colorIndex = position % 10;
        cycleIndicatorColor(holder, acContext);

        String dateTimeSign;
        // An empty formatted timestamp hides the date view. Both branches set the visibility, so a
        // recycled row hidden for one post shows its date again for the next.
        dateTimeSign = AlmanacAdapter.formatDateTime(item.timestamp);

        if (TextUtils.isEmpty(dateTimeSign)) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(dateTimeSign);
        }

        // The listener captures the final item of this bind, so a recycled row opens the post it
        // currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.openAttachments(item);
            }
        });

    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.malmanac_items_row, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (fragment == null) {
            return 0;
        }
        return fragment.getNewsItems().size();
    }

    protected static class PostViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView title;
        protected MyTextView subTitle;
        protected MyTextView ago;
        protected MyTextView date;
        protected MyTextView indiCircle;
        protected View root;

        public PostViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            ago = itemView.findViewById(R.id.ago);
            date = itemView.findViewById(R.id.date);
            indiCircle = itemView.findViewById(R.id.indiCircle);

            // Both text views allow up to 1000 lines, so long titles and subtitles are not cut
            // short.
            subTitle.setMaxLines(1000);
            title.setMaxLines(1000);
        }
    }
}
