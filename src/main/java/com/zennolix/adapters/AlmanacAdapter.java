/*
 * Binds a list of almanac entries, read from the AlmanacView on every count and bind, into a
 * RecyclerView with two row layouts: compact event rows with a date badge and up to five
 * thumbnails, and almanac rows with title, HTML subtitle, date, and delete, edit and approval
 * controls. getItemViewType, onCreateViewHolder and onBindViewHolder all use the same
 * sessionNumber test, so the holder casts in bind stay in step with the inflated layout. Deleting
 * goes through a confirmation dialog and ApiRequest, then removes the entry from the fragment's
 * own list after a slide-out animation. Approve and reject collect an optional reason and hand the
 * status change to the ActivityApprovalHandler. Links in the subtitle are routed to in-app viewers
 * before falling back to default handling.
 */
package com.zennolix.adapters;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.activities.creation.AddMoreImage;
import com.zennolix.activities.show_images.ShowAttachments;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;

import app.activity.AlmanacView;
import app.util.AnimationEndAdapter;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import approval.ActivityApprovalHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import network.NetworkUtils;

import org.json.JSONObject;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import ui.audio.AudioPlayerDialog;
import ui.audio.ContentOpener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A single adapter serves both row kinds. Rows are told apart only by view type, so any new row
 * kind needs matching changes in getItemViewType, onCreateViewHolder and onBindViewHolder.
 */
public class AlmanacAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Scratch index into the ten indicator colors. It is set from the row position on each almanac
     * bind and advanced by tintNextColor, so it holds no state between binds.
     */
    private int colorIndex = 0;
    /**
     * Owns the data list, the home screen used as Context, and the callbacks for details and empty
     * state. Every list access goes through it, so the adapter never keeps a copy of the data.
     */
    AlmanacView fragment;
    /**
     * When true, every almanac row shows the delete button, and the delete click passes its check
     * whatever the row's viewCount is.
     */
    private boolean editable;
    private boolean showEditButton;
    /**
     * Stays null with the one-argument constructor. In that case no row shows the approve/reject
     * layout, so the two colors below are never read.
     */
    private ActivityApprovalHandler listener;
    /**
     * Both colors are resolved once in the two-argument constructor. They stay 0 with the
     * one-argument constructor, which is harmless because they are only used when listener is set.
     */
    private int absentColor;
    private int presentColor;

    /**
     * Leaves listener null, which turns off the approval controls for every row.
     */
    public AlmanacAdapter(AlmanacView fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads colors through fragment.getHomeScreen(), so the home screen must already be available
     * when the adapter is built.
     */
    public AlmanacAdapter(AlmanacView fragment, ActivityApprovalHandler listener) {
        this.fragment = fragment;
        this.listener = listener;
        this.absentColor = ContextCompat.getColor(fragment.getHomeScreen(), R.color.absent);
        this.presentColor = ContextCompat.getColor(fragment.getHomeScreen(), R.color.present);
    }

    @Override
    public int getItemCount() {
        // A null fragment reports zero rows. RecyclerView then never calls getItemViewType or
        // onBindViewHolder, and neither of those checks fragment before using it.
        return fragment == null ? 0 : fragment.getAlmanacList().size();
    }

    @Override
    public int getItemViewType(int position) {
        Almanac almanac = fragment.getAlmanacList().get(position);
        // This type must agree with onCreateViewHolder (1 inflates the event layout) and with the
        // sessionNumber check in onBindViewHolder. Bind casts the holder without checking it.
        return almanac.sessionNumber == 6 ? 1 : 2; // 1 = event, 2 = normal almanac
    }

    /**
     * No notify call is made here, so a new value reaches only rows bound after the caller
     * refreshes the adapter.
     */
    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    /**
     * Like setShowEditButton, this affects only rows bound after the adapter is refreshed.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Event rows are filled and return early. Almanac rows set text, colors, visibility and
     * listeners on every bind, because holders are recycled and otherwise keep the previous item's
     * state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (fragment == null)
            return;

        // r is captured by every click listener set below, so each listener acts on the item this
        // row had when it was bound.
        Almanac r = fragment.getAlmanacList().get(position);

        // Same test as getItemViewType, which makes the EventViewHolder cast valid.
        if (r.sessionNumber == 6) {
            // Calendar Event display
            EventViewHolder eventHolder = (EventViewHolder) holder;
            eventHolder.titleView.setText(r.reference);
            eventHolder.dateView.setText(r.detailLine1);
            // detailLine2 is parsed as yyyy-MM-dd. The day goes into the badge and the month and
            // year into the view below it; an empty or unparseable value leaves both blank.
            String day = formatDay(r.detailLine2);
            eventHolder.dayView.setText(day);
            eventHolder.monthView.setText(formatMonthYear(r.detailLine2));

            // Alternate row background color
            eventHolder.itemView.setBackgroundColor(position % 2 == 0 ?
                    Color.WHITE : Color.parseColor("#FFF9F9F9"));

            // status is used directly as an ARGB color int to tint the circle behind the day
            // number.
            int bgColor = r.status;
            Drawable drawable = ViewUtils2.tintDrawable(R.drawable.circle, bgColor, eventHolder.itemView.getContext());
            ViewUtils2.setViewBackground(eventHolder.dayView, drawable);

            // All five thumbnails are hidden first so a recycled row holding more images doesn't
            // show stale ones; each loadThumbnail call makes its own view visible again. For
            // example, three media items show image1 to image3 and leave image4 and image5 gone,
            // and seven items show only the first five.
            if (r.getMediaList().size() > 0) {
                eventHolder.imageContainer.setVisibility(View.VISIBLE);
                eventHolder.image1.setVisibility(View.GONE);
                eventHolder.image2.setVisibility(View.GONE);
                eventHolder.image3.setVisibility(View.GONE);
                eventHolder.image4.setVisibility(View.GONE);
                eventHolder.image5.setVisibility(View.GONE);
                if (r.getMediaList().size() >= 5) {
                    loadThumbnail(eventHolder.image1, r.getMediaList().get(0));
                    loadThumbnail(eventHolder.image2, r.getMediaList().get(1));
                    loadThumbnail(eventHolder.image3, r.getMediaList().get(2));
                    loadThumbnail(eventHolder.image4, r.getMediaList().get(3));
                    loadThumbnail(eventHolder.image5, r.getMediaList().get(4));
                } else if (r.getMediaList().size() == 4) {
                    loadThumbnail(eventHolder.image1, r.getMediaList().get(0));
                    loadThumbnail(eventHolder.image2, r.getMediaList().get(1));
                    loadThumbnail(eventHolder.image3, r.getMediaList().get(2));
                    loadThumbnail(eventHolder.image4, r.getMediaList().get(3));
                } else if (r.getMediaList().size() == 3) {
                    loadThumbnail(eventHolder.image1, r.getMediaList().get(0));
                    loadThumbnail(eventHolder.image2, r.getMediaList().get(1));
                    loadThumbnail(eventHolder.image3, r.getMediaList().get(2));

                } else if (r.getMediaList().size() == 2) {
                    loadThumbnail(eventHolder.image1, r.getMediaList().get(0));
                    loadThumbnail(eventHolder.image2, r.getMediaList().get(1));

                } else {
                    loadThumbnail(eventHolder.image1, r.getMediaList().get(0));
                    eventHolder.image2.setVisibility(View.GONE);
                }
            } else {
                eventHolder.imageContainer.setVisibility(View.GONE);
            }

            eventHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an event row with no media does nothing; otherwise the whole media
                    // list is passed to ShowAttachments under the "images" extra.
                    if (r.getMediaList().size() > 0) {
                        fragment.getHomeScreen().startActivity(new Intent(fragment.getHomeScreen(), ShowAttachments.class).putExtra("images", r.mediaList));
                    }
                }
            });

            // Ends the event path so none of the almanac-row code below touches an
            // EventViewHolder.
            return;
        }

        // Almanac row
        AlmanacViewHolder almanacHolder = (AlmanacViewHolder) holder;

        // == SET TITLE
        String html;
        // Three cases. With remarks, the title is the remarks and the subtitle is the reference.
        // With only a reference, the title is the reference and the subtitle is "category posted
        // by startDate". With neither, the subtitle HTML is empty and the title is built from
        // category, startDate and, for some roles, content.
        if (!TextUtils.isEmpty(r.remarks)) {
            almanacHolder.titleView.setText(r.remarks);
            // Newlines become <br> because Html.fromHtml treats raw newlines as whitespace, so
            // multi-line references would otherwise collapse into one line.
            html = TextUtils.isEmpty(r.getReference()) ? "" : r.getReference().replaceAll("\n", "<br>");
        } else if (!TextUtils.isEmpty(r.getReference())) {
            almanacHolder.titleView.setText(r.getReference());
            html = r.getCategory() + " posted by " + r.getStartDate();
        } else {
            // The reference is already known to be empty here, so html is always "" in this
            // branch.
            html = TextUtils.isEmpty(r.getReference()) ? "" : r.getReference().replaceAll("\n", "<br>");
            // Role ids 4 and 5 get the short form. Other roles also get " for CONTENT-summary",
            // with content upper-cased, when content is present and not the literal text "null".
            if (fragment.getHomeScreen().userInfo.getRoleId() == 4 || fragment.getHomeScreen().userInfo.getRoleId() == 5) {
                almanacHolder.titleView.setText(r.getCategory() + " posted by " + r.getStartDate());
            } else if (!TextUtils.isEmpty(r.content) && !r.content.equalsIgnoreCase("null")) {
                almanacHolder.titleView.setText(r.getCategory() + " posted by " + r.getStartDate() + " for " + r.content.toUpperCase() + "-" + r.summary);
            } else {
                almanacHolder.titleView.setText(r.getCategory() + " posted by " + r.getStartDate());
            }
        }
        // == SET HTML TO SPANNED SUBTITLE
        Spanned spanned;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        else spanned = Html.fromHtml(html);

        // Rows with media get a footer after the subtitle: an icon followed by a count of
        // attachments.
        if (r.getMediaList().size() > 0) {

            int i = r.mediaList.size();

            SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
            // The line break is added only when there is subtitle text, so a row with no text
            // shows the footer on its first line.
            if (html.length() > 0)
                ssb.append("\n");

            // The three spaces are placeholder characters that the ImageSpan replaces with the
            // icon. For example, "Hi\n" has length 3; after appending, the length is 6 and the
            // span covers 3 to 6.
            ssb.append("   ");
            Drawable drawable = ContextCompat.getDrawable(almanacHolder.titleView.getContext(), R.drawable.ic_user_placeholder);
            // Bounds are set to the drawable's intrinsic size; a drawable with no bounds set would
            // give the span zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            ssb.setSpan(imageSpan, ssb.length() - 3, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Uses the singular only for one item: 1 gives "1 Attachment" and 3 gives "3
            // Attachments".
            String text = i + (i > 1 ? " Attachments" : " Attachment");
            ssb.append(text);

            almanacHolder.subTitleView.setText(ssb);
        } else {
            almanacHolder.subTitleView.setText(spanned);
        }
        // == SETUP LINK MOVEMENT METHOD
        BetterLinkMovementMethod.linkify(15, almanacHolder.subTitleView)
                .setOnLinkClickListener((v, str) -> handleLinkClick(v, str))
                .setOnLinkLongClickListener((v, str) -> ignoreLongClick(v, str));

        // == SUBJECT
        almanacHolder.agoView.setText(r.getSubject());

        // == CIRCLE
        almanacHolder.indicatorView.setText(r.getCategory().charAt(0) + "");

        // == TITLE COLOR
        Context context = almanacHolder.titleView.getContext();
        // Rows with termId 0 use the darker gray title and all others the lighter gray.
        almanacHolder.titleView.setTextColor(r.getTermId() == 0 ?
                ContextCompat.getColor(context, R.color.dark_gray) :
                ContextCompat.getColor(context, R.color.gray_767676));

        // == SHOW INDI_CIRCLE COLOR
        colorIndex = position % 10;
        // Deriving the index from position keeps each row's circle color stable across rebinds.
        // For example, position 23 gives index 3, which is holo_green_light.
        tintNextColor(almanacHolder, context);

        // = DATE

        String date = formatDateTime(r.endDate);
        // formatDateTime returns "" for a missing or unparseable endDate, which hides the date
        // view. The other branch makes it visible again for recycled rows.
        if (TextUtils.isEmpty(date)) {
            almanacHolder.dateView.setVisibility(View.GONE);
        } else {
            almanacHolder.dateView.setVisibility(View.VISIBLE);
            almanacHolder.dateView.setText(date);
        }


        // == CLICK
        almanacHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the item is left to the fragment, which receives the bound entry.
                fragment.callActivityDetail(r);
            }
        });

        //-------- DELETE-----------//
        if (editable || r.viewCount == 1 && fragment.getHomeScreen().userInfo.getRoleId() != 5) {
            // && binds tighter than ||, so the button shows when editable is true, or when
            // viewCount is 1 and the role id is not 5. translationX is reset in both branches
            // because a deleted row's view is slid off-screen and may be reused.
            almanacHolder.deleteButton.setVisibility(View.VISIBLE);
            almanacHolder.itemView.setTranslationX(0f);
        } else {
            almanacHolder.deleteButton.setVisibility(View.GONE);
            almanacHolder.itemView.setTranslationX(0f);
        }

        //-------- EDIT-----------//
        if (showEditButton) {
            // Edit visibility depends only on the adapter-wide flag, not on the item.
            almanacHolder.editButton.setVisibility(View.VISIBLE);
        } else
            almanacHolder.editButton.setVisibility(View.GONE);

        // = DELETE

        almanacHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils2.disableTemporarily(view);
                // Repeats the visibility rule without the role-id part. A GONE button receives no
                // clicks, so the role check from bind still limits who reaches this code.
                if (editable || r.viewCount == 1) {
                    // Without a connection only a toast is shown and no dialog opens.
                    if (NetworkUtils.isConnected(context)) {

                        new MaterialDialog.Builder(context)
                                .title(R.string.delete_activity)
                                .content(R.string.delete_activity_msg)
                                .cancelable(true)
                                .contentColor(ContextCompat.getColor(context, R.color.gray_737373))
                                .positiveText("Delete")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The progress bar and disabled events cover the whole
                                        // request. Both are undone first thing in result, whatever
                                        // the outcome.
                                        almanacHolder.progressBar.setVisibility(View.VISIBLE);
                                        fragment.getHomeScreen().disableEvents();
                                        // The row's schoolId identifies the item to delete; the
                                        // edit screen receives the same value as "log_id".
                                        ApiRequest.deleteActivity(context, fragment.getHomeScreen().userInfo, r.schoolId, new ApiRequest.ApiRequestListener() {
                                            @Override
                                            public void result(boolean success, Object json) {
                                                almanacHolder.progressBar.setVisibility(View.GONE);
                                                fragment.getHomeScreen().enableEvents();
                                                if (success) {
                                                    try {
                                                        // A successful request must carry a String JSON body
                                                        // with a boolean "success". true slides the row out,
                                                        // false shows the server's "message", and a parse
                                                        // error falls through to the generic internet_error
                                                        // toast.
                                                        JSONObject object = new JSONObject((String) json);
                                                        if (object.getBoolean("success")) {
                                                            //remove item from recyclerview

                                                            almanacHolder.itemView.animate()
                                                                    .translationX(-almanacHolder.itemView.getWidth())
                                                                    .setListener(new AnimationEndAdapter() {
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animator) {
                                                                            // Runs after the 300 ms slide, using the position
                                                                            // captured when this row was bound.
                                                                            // notifyItemRangeChanged then rebinds all remaining
                                                                            // rows so their captured positions, stripes and
                                                                            // colors match their new places.
                                                                            fragment.getAlmanacList().remove(position);
                                                                            notifyItemRemoved(position);
                                                                            notifyItemRangeChanged(0, fragment.getAlmanacList().size());
                                                                            // When the last entry is removed, the fragment's
                                                                            // empty-state view replaces the list.
                                                                            if (fragment.getAlmanacList().size() == 0) {
                                                                                fragment.setNoRecordVisibility(View.VISIBLE);
                                                                                fragment.getRecyclerView().setVisibility(View.GONE);
                                                                            }
                                                                        }
                                                                    }).setDuration(300).start();
                                                            // Returns so the generic failure toast below is only
                                                            // shown for failed requests or unreadable responses.
                                                            return;
                                                        }
                                                        ToastUtils.showToast(context, object.getString("message"));
                                                        return;


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // failed
                                                ToastUtils.showToast(context, R.string.internet_error);

                                            }
                                        });

                                    }
                                })
                                .negativeText("Cancel")
                                .show();

                    } else {
                        ToastUtils.showToast(context, R.string.internet);
                    }
                }
            }
        });

        // == EDIT
        almanacHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A short fade gives tap feedback, and the button ignores clicks for 200 ms so a
                // double tap doesn't open the edit screen twice.
                view.setAlpha(0.5f);
                view.animate().alpha(1f).setDuration(70).start();

                view.setClickable(false);

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 200);

                // The edit screen receives the media list, the reference text and the row id. Its
                // result comes back to the home screen under request code 2000.
                fragment.getHomeScreen().startActivityForResult(new Intent(fragment.getHomeScreen(), AddMoreImage.class).putExtra("images", r.mediaList).putExtra("description", r.reference).putExtra("log_id", r.schoolId), 2000);
            }
        });

        if (listener != null) {
            // Any other periodIndex hides the approval layout entirely.
            if (r.periodIndex == 1 || r.periodIndex == 2 || r.periodIndex == 3) { // APPROVED, REJECT, WAITING
                almanacHolder.approveRejectLayout.setVisibility(View.VISIBLE);
                // Approved and rejected items show their status;
                // waiting items show both the approve and the reject action.

                if (r.periodIndex == 2) {
                    // Rejected rows show only a plain "Rejected" label in the absent color.
                    almanacHolder.rejectButton.setVisibility(View.VISIBLE);
                    almanacHolder.approveButton.setVisibility(View.GONE);
                    almanacHolder.rejectButton.setText("Rejected");
                    almanacHolder.rejectButton.setTextColor(absentColor);
                    almanacHolder.rejectButton.setBackgroundColor(Color.TRANSPARENT);
                } else if (r.periodIndex == 1) {
                    // Approved rows show only a plain "Approved" label in the present color.
                    almanacHolder.rejectButton.setVisibility(View.GONE);
                    almanacHolder.approveButton.setVisibility(View.VISIBLE);
                    almanacHolder.approveButton.setText("Approved");
                    almanacHolder.approveButton.setTextColor(presentColor);
                    almanacHolder.approveButton.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Waiting rows show both actions as filled buttons with white text.
                    almanacHolder.rejectButton.setVisibility(View.VISIBLE);
                    almanacHolder.approveButton.setVisibility(View.VISIBLE);
                    almanacHolder.rejectButton.setText(R.string.reject);
                    almanacHolder.rejectButton.setTextColor(Color.WHITE);
                    almanacHolder.rejectButton.setBackgroundColor(absentColor);
                    almanacHolder.approveButton.setText(R.string.approve);
                    almanacHolder.approveButton.setTextColor(Color.WHITE);
                    almanacHolder.approveButton.setBackgroundColor(presentColor);
                }

                almanacHolder.approveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only waiting rows react; tapping the "Approved" label on an approved row
                        // does nothing.
                        if (r.periodIndex == 3) {

                            // Blocks repeat taps for 150 ms so two dialogs can't open.
                            v.setClickable(false);
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 150);

                            showApprovalDialog(almanacHolder.progressBar, position, true);
                        }
                    }
                });

                almanacHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Unlike approve, the 150 ms lock is applied before the waiting check, so
                        // it also applies to the "Rejected" label.
                        v.setClickable(false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setClickable(true);
                            }
                        }, 150);

                        if (r.periodIndex == 3) {
                            showApprovalDialog(almanacHolder.progressBar, position, false);
                        }

                    }
                });

            } else
                almanacHolder.approveRejectLayout.setVisibility(View.GONE);

        } else {
            // Adapters built without a handler never show approval controls.
            almanacHolder.approveRejectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a non-cancelable dialog with an optional reason of up to 250 characters; the third
     * argument of input lets it be empty. The input callback is left empty because the text is
     * read when the positive button is pressed. Approve sends status 1 and reject sends 2, the
     * same periodIndex values this adapter shows as Approved and Rejected.
     */
    private void showApprovalDialog(ProgressBar progressBar, int position, boolean approve) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(fragment.getHomeScreen())
                .cancelable(false)
                .inputRange(0, 250)
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Enter reason", "", true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {}
                })
                .negativeText(us.zoom.core.R.string.cancel);

        // The positive button's label tells the user which action the dialog will send.
        dialog.positiveText(approve ? R.string.approve : R.string.reject);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                // The dialog was built with an input field, so getInputEditText returns that field
                // here.
                EditText editText = dialog.getInputEditText();
                Logger.log(editText.getText().toString());
                // Empty input is sent as "", so the handler always gets a non-null reason.
                if (approve)
                    listener.changeStatus(progressBar, position, 1, editText.length() >= 1 ? editText.getText().toString() : "");
                else
                    listener.changeStatus(progressBar, position, 2, editText.length() >= 1 ? editText.getText().toString() : "");
            }
        }).show();

    }

    /**
     * Turns a yyyy-MM-dd string into its two-digit day of month, for example the 7th becomes "07".
     * DateFormat.parse(String) may stop before the end of the text, so a value with a trailing
     * time still parses. Empty or unparseable input returns "".
     */
    private String formatDay(String dateString) {
        try {
            if (TextUtils.isEmpty(dateString)) return "";
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = inputFormat.parse(dateString);
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
            return dayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same parsing as formatDay but outputs a short English month and the year joined by a hyphen,
     * such as "Mar-" followed by four year digits. Locale.ENGLISH keeps month names independent of
     * the device language.
     */
    private String formatMonthYear(String dateString) {
        try {
            if (TextUtils.isEmpty(dateString)) return "";
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = inputFormat.parse(dateString);
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
            return monthFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and outputs the full English month name with a 12-hour time, so
     * 14:05:00 becomes "02:05 PM" after the date. It returns "" for empty or unparseable input;
     * callers hide the date view on "".
     */
    public static String formatDateTime(String endDate) {
        try {
            if (TextUtils.isEmpty(endDate)) return "";
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputFormat.parse(endDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm a", Locale.ENGLISH);
            return dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    // returns true if the link is supported and opened
    private boolean handleLinkClick(TextView view, String str) {
        // Checks run in order and the first match wins, so YouTube links open in the YouTube
        // handler even if they end in a video extension. Returning false leaves the link to
        // BetterLinkMovementMethod's default handling.
        if (ContentOpener.isYouTubeLink(str)) {
            ContentOpener.openYouTubeLink(fragment.getHomeScreen(), str);
            return true;
        }

        if (PlayerActivity.isSupportedVideoExtension(str)) {
            PlayerActivity.openMediaPath(fragment.getHomeScreen(), str);
            return true;
        }

        if (AudioPlayerDialog.isSupportedAudio(str)) {
            new AudioPlayerDialog(fragment.getHomeScreen(), str).show();
            return true;
        }

        if (PDFViewer.isPdf(str)) {
            PDFViewer.open(fragment.getHomeScreen(), str);
            return true;
        }

        return false;
    }

    // Long clicks on links are left unhandled
    private static boolean ignoreLongClick(TextView view, String str) {
        return false;
    }

    // Tint and set the next background color.
    private void tintNextColor(AlmanacViewHolder holder, Context context) {

        // colorIndex cycles through 0 to 9, ten colors, set from the row position before each bind,
        // so a row keeps its color when rebound.
        if (colorIndex == 10)
            colorIndex = 0;

        // Ten colors map to indices 0 to 9. Index 0 uses the app's primary color and index 9 uses
        // R.color.present, the same color as the approved label.
        if (colorIndex == 0)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));

        else if (colorIndex == 1)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.orange));

        else if (colorIndex == 2)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_blue_dark));

        else if (colorIndex == 3)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_green_light));

        else if (colorIndex == 4)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_orange_light));

        else if (colorIndex == 5)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_blue_bright));

        else if (colorIndex == 6)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_orange_dark));

        else if (colorIndex == 7)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_green_dark));

        else if (colorIndex == 8)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_purple));

        else if (colorIndex == 9)
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.present));

        else
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.absent));


        // The increment has no effect on the next row, because onBindViewHolder sets colorIndex
        // from the position before each call.
        colorIndex++;
    }

    /**
     * Always makes the view visible first. Sequence 1 and 3 load a circular image with Glide, from
     * the URL when present and otherwise from the title. Any other sequence shows the static
     * placeholder. If both URL and title are empty for sequence 1 or 3, nothing is loaded and the
     * view keeps its current drawable.
     */
    private void loadThumbnail(ImageView imageView, LogMedia logMedia) {
        imageView.setVisibility(View.VISIBLE);
        if (logMedia.sequence == 1) {
            if (!TextUtils.isEmpty(logMedia.getUrl())) {
                // override uses the view's current size, which is read at bind time rather than
                // after layout.
                Glide.with(imageView)
                        .load(logMedia.getUrl())
                        .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_user_placeholder))
                        .apply(new RequestOptions().override(imageView.getWidth(), imageView.getHeight()))
                        .into(imageView);
            } else if (!TextUtils.isEmpty(logMedia.getTitle())) {
                // The title fallback for sequence 1 has no placeholder, unlike the URL path.
                Glide.with(imageView)
                        .load(logMedia.getTitle())
                        .apply(new RequestOptions().centerCrop().circleCrop())
                        .apply(new RequestOptions().override(imageView.getWidth(), imageView.getHeight()))
                        .into(imageView);
            }
        } else if (logMedia.sequence == 3) {
            if (!TextUtils.isEmpty(logMedia.getUrl())) {
                Glide.with(imageView)
                        .load(logMedia.getUrl())
                        .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_user_placeholder))
                        .apply(new RequestOptions().override(imageView.getWidth(), imageView.getHeight()))
                        .into(imageView);
            } else if (!TextUtils.isEmpty(logMedia.getTitle())) {
                // For sequence 3 the title fallback is decoded as a Bitmap, so only its first
                // frame is shown.
                Glide.with(imageView)
                        .asBitmap()
                        .load(logMedia.getTitle())
                        .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_user_placeholder))
                        .apply(new RequestOptions().override(imageView.getWidth(), imageView.getHeight()))
                        .into(imageView);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_placeholder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Any view type other than 1 gets the almanac layout.
        if (viewType == 1) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mevent_items_row, viewGroup, false);
            return new EventViewHolder(v1);
        } else {
            View v2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.malmanac_items_row, viewGroup, false);
            return new AlmanacViewHolder(v2);
        }

    }


    /**
     * Looks up every child view once when the holder is created. The fields are package-private or
     * public so the adapter can fill them directly during bind.
     */
    public static class AlmanacViewHolder extends RecyclerView.ViewHolder {

        MyTextView titleView;
        MyTextView subTitleView;
        MyTextView agoView;
        MyTextView indicatorView;
        public View rootView;
        MyTextView dateView;
        ImageView deleteButton, editButton;
        public ProgressBar progressBar;
        MyTextView approveButton;
        LinearLayout approveRejectLayout;
        MyTextView rejectButton;

        public AlmanacViewHolder(View v) {
            super(v);

            this.rootView = v;
            this.titleView = (MyTextView) v.findViewById(R.id.title);
            this.subTitleView = (MyTextView) v.findViewById(R.id.subTitle);
            this.agoView = (MyTextView) v.findViewById(R.id.ago);
            this.indicatorView = (MyTextView) v.findViewById(R.id.indiCircle);
            this.dateView = (MyTextView) v.findViewById(R.id.date);
            this.deleteButton = (ImageView) v.findViewById(R.id.ivDelete);
            this.editButton = (ImageView) v.findViewById(R.id.ivEdit);
            this.progressBar = (ProgressBar) v.findViewById(R.id.mProgressBar);
            this.approveButton = (MyTextView) v.findViewById(R.id.tvApprove);
            this.approveRejectLayout = (LinearLayout) v.findViewById(R.id.llApproveReject);
            this.rejectButton = (MyTextView) v.findViewById(R.id.tvReject);

            // One tinted circle drawable instance is set as the background of both the delete and
            // edit buttons.
            Drawable circleDrawable = ViewUtils2.tintDrawableFromColorRes(itemView.getContext(), R.drawable.circle, R.color.orange);
            ViewUtils2.setViewBackground(deleteButton, circleDrawable);
            ViewUtils2.setViewBackground(editButton, circleDrawable);
        }
    }


    /**
     * Holds the views for event rows; bind fills the title, date, day and month badge, and the
     * five thumbnail slots.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        private MyTextView titleView;
        private MyTextView dateView;
        private MyTextView dayView;
        private MyTextView monthView;
        private MyTextView attachmentView;
        private LinearLayout imageContainer;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private ImageView image5;
        private MyTextView agoView;

        public EventViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.tvDayInMonth);
            monthView = itemView.findViewById(R.id.tvMonth);
            titleView = itemView.findViewById(R.id.tvTitle);
            agoView = itemView.findViewById(R.id.tvAgo);
            dateView = itemView.findViewById(R.id.tvDate);
            attachmentView = itemView.findViewById(R.id.tvAttachment);
            imageContainer = itemView.findViewById(R.id.llImg);
            image1 = itemView.findViewById(R.id.img1);
            image2 = itemView.findViewById(R.id.img2);
            image3 = itemView.findViewById(R.id.img3);
            image4 = itemView.findViewById(R.id.img4);
            image5 = itemView.findViewById(R.id.img5);
            // The same light-gray circle instance sits behind all five thumbnails, so an empty or
            // transparent image still shows a circle.
            Drawable circleDrawable = ViewUtils2.tintDrawableFromColorRes(itemView.getContext(), R.drawable.circle, R.color.gray_more_light);
            ViewUtils2.setViewBackground(image1, circleDrawable);
            ViewUtils2.setViewBackground(image2, circleDrawable);
            ViewUtils2.setViewBackground(image3, circleDrawable);
            ViewUtils2.setViewBackground(image4, circleDrawable);
            ViewUtils2.setViewBackground(image5, circleDrawable);
        }
    }
}
