/*
 * Binds student details from a StudentListHost into rows where most keys become label/value rows,
 * while some keys are routed elsewhere: image feeds the profile picture, application_downloaded
 * feeds a summary line, and mobile_no is collected for a dial action on the first_name value. For
 * users whose role id is not 5, only the first three fields show until View More expands them,
 * with the state kept per position in expandedStates. After the fields, an approval remark row and
 * a status row are appended, and attachments go to a horizontal AttachedDocsAdapter whose taps
 * open ShowAttachments. The host supplies the data, home screen and recycler, and handles photo
 * edits and profile previews.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.show_images.ShowAttachments;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.models.StudentDetail;
import com.zennolix.models.StudentKeyValue;
import com.zennolix.models.StudentLogMedia;

import java.util.ArrayList;

import app.uiscale.FontManager;
import app.studentlog.AttachedDocsAdapter;
import app.studentlog.StudentListHost;
import app.studentlog.StudentUpdatesFragment;
import app.util.ImageUtils;
import app.util.ToastUtils;
import app.util.KeyboardUtils;

/**
 * Binds each student from host.getStudentDetails() into a row whose field rows are inflated from
 * key/value pairs on every bind, so recycled rows never reuse field views.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    private StudentListHost host;
    /**
     * Controls the update button's visibility; setShowMore does not notify, so the value applies
     * from the next bind.
     */
    private boolean showMore;
    /**
     * Shared by all rows: reset at the start of each bind, counted during the field loop and read
     * right after it for the same row only.
     */
    private int visibleCount = 0;

    /**
     * Expanded flag per adapter position; every bind stores false because the field loop hides
     * fields past the third.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public StudentAdapter(StudentListHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return host == null ? 0 : host.getStudentDetails().size();
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.mstudent_row, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, final int position) {
        if (host == null) return;

        holder.updateButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        holder.viewMore.setText(R.string.view_more);

        final StudentDetail detail = host.getStudentDetails().get(position);
        ArrayList<StudentKeyValue> values = detail.fields;
        // Reset before counting this row's fields, since the field is shared across binds.
        visibleCount = 0;
        expandedStates.put(position, false);
        // Views added by the previous bind are removed before this item's fields, remark and
        // status are added.
        holder.fieldsContainer.removeAllViews();

        final StringBuilder mobileNumbers = new StringBuilder();
        final StringBuilder appDownloaded = new StringBuilder();
        MyTextView nameTextView = null;
        String image = "";

        // Keys are matched exactly for id, image and application_downloaded but case-insensitively
        // for mobile_no and first_name; if image appears more than once the last value wins.
        for (StudentKeyValue f : values) {

            if (f.key.equals("id")) continue;

            if (f.key.equals("image")) {
                image = f.value;
                continue;
            }

            if (f.key.equals("application_downloaded")) {
                appDownloaded.append(f.value);
                continue;
            }

            View field = LayoutInflater.from(holder.fieldsContainer.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsContainer, false);
            MyTextView nameView = field.findViewById(R.id.tvName);
            MyTextView valueView = field.findViewById(R.id.tvValue);

            // The number is collected for the dial intent while the field is still shown as its
            // own row.
            if (f.key.equalsIgnoreCase("mobile_no")) {
                mobileNumbers.append(f.value);
            }

            // The first_name value view becomes the tap target for dialing below.
            if (f.key.equalsIgnoreCase("first_name")) {
                nameTextView = valueView;
            }

            nameView.setText(StudentUpdatesFragment.getFieldLabel(f.key));
            valueView.setText(f.value);

            // A digits-only value longer than 9 characters is linked as a phone number:
            // "9876543210" (10 digits) is linked, "123456789" (9) is not.
            if (f.value.length() > 9 && TextUtils.isDigitsOnly(f.value)) {
                Linkify.addLinks(valueView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                valueView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Except for user type 5, only the first three fields are shown until expanded
            if (host.getHomeScreen().userInfo.getRoleId() != 5 && ++visibleCount > 3) {
                // The pre-increment counts this field first, so the fourth field yields 4 and is
                // hidden; for role 5 the && short-circuits and visibleCount stays 0.
                field.setVisibility(View.GONE);
            }

            holder.fieldsContainer.addView(field);
        }

        // When no application_downloaded value was found the line reads "App Downloaded : No".
        if (appDownloaded.length() < 1) appDownloaded.append("No");
        holder.appDownloadedView.setText(TextUtils.concat("App Downloaded : ", appDownloaded.toString()));

// ================= Call Option =================

        if (host.getHomeScreen().userInfo.getRoleId() != 5) {
            // View More appears only when more than three fields were counted, meaning at least
            // one is hidden.
            holder.viewMore.setVisibility(visibleCount > 3 ? View.VISIBLE : View.GONE);

            // The phone icon and dial action are added only when both a first_name row and at
            // least one mobile_no value exist.
            if (nameTextView != null && mobileNumbers.length() > 0) {
                nameTextView.setGravity(Gravity.CENTER_VERTICAL);
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(nameTextView.getContext(), R.drawable.ic_telephone), null);
                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        // Ignores clicks for 300 ms so a double tap opens the dialer once.
                        v2.setClickable(false);
                        v2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v2.setClickable(true);
                            }
                        }, 300);
                        // ACTION_DIAL opens the dialer with the number filled in; resolveActivity
                        // checks that some app handles it, otherwise a toast is shown.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumbers.toString()));
                        if (intent.resolveActivity(host.getHomeScreen().getPackageManager()) != null) {
                            host.getHomeScreen().startActivity(intent);
                        } else {
                            ToastUtils.showToast(host.getHomeScreen(), R.string.no_application_found);
                        }
                    }
                });
            }
        } else {
            holder.updateButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
            // All fields stay visible for role 5, so the toggle is hidden.
            holder.viewMore.setVisibility(View.GONE);
        }


        // The image string is "" when the item has no image key.
        ImageUtils.loadImage(holder.image, image);
        // A final copy is needed for capture in the click listener below.
        final String finalImage = image;

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.showProfileImageDialog(finalImage, holder.image);
            }
        });

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the holder's current adapter position at tap time rather than the bind-time
                // position.
                if (expandedStates.get(holder.getAbsoluteAdapterPosition())) {
                    holder.viewMore.setText(R.string.view_more);
                    expandedStates.put(holder.getAbsoluteAdapterPosition(), false);
                    // Collapsing hides every child from index 3 on, which includes the remark and
                    // status rows appended by bindRemark and bindStatus.
                    for (int i = 3; i < holder.fieldsContainer.getChildCount(); i++) {
                        holder.fieldsContainer.getChildAt(i).setVisibility(View.GONE);
                    }

                    // Posted so the scroll runs after the container has re-laid out at its
                    // collapsed height.
                    holder.fieldsContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            host.getRecyclerView().smoothScrollToPosition(holder.getAbsoluteAdapterPosition());
                        }
                    });

                } else {
                    holder.viewMore.setText(R.string.view_less);
                    expandedStates.put(holder.getAbsoluteAdapterPosition(), true);
                    // Expanding shows every child in the container.
                    for (int i = 0; i < holder.fieldsContainer.getChildCount(); i++) {
                        holder.fieldsContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores clicks for 150 ms before asking the host to edit this student's photo at
                // the current position.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);

                    }
                }, 150);
                host.editStudentPhoto(detail, holder.getAbsoluteAdapterPosition());

            }
        });

        // Called after the field loop so the remark and then the status are appended after the
        // fields in the same container.
        bindRemark(holder, detail.approvalRemark);
        bindStatus(holder, detail.approvalStatus);
        bindMedia(holder, detail);
    }

    /**
     * Entries without a file are dropped; when none remain, the recycler and divider are hidden.
     */
    private void bindMedia(StudentViewHolder holder, StudentDetail detail) {
        // Both start hidden so a recycled row does not keep the previous item's attachments.
        holder.mediaRecycler.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);

        if (detail.attachments != null && detail.attachments.size() > 0) {
            ArrayList<StudentLogMedia> studentLogMedia = new ArrayList<>();
            for (StudentLogMedia media : detail.attachments) {
                if (media.logMedia != null) {
                    studentLogMedia.add(media);
                }
            }

            if (studentLogMedia.size() > 0) {
                holder.mediaRecycler.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.mediaAdapter.setMedia(studentLogMedia);
            }
        }
    }

    /**
     * A non-empty status adds a bold row: "Pending" in any case is orange, any other value uses
     * the present color.
     */
    private void bindStatus(StudentViewHolder holder, String status) {

        if (!TextUtils.isEmpty(status)) {
            View statusView = LayoutInflater.from(holder.fieldsContainer.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsContainer, false);
            MyTextView tvName = statusView.findViewById(R.id.tvName);
            MyTextView tvValue = statusView.findViewById(R.id.tvValue);

            tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_blue));
            tvName.setText(R.string.status);
            tvValue.setTypeface(FontManager.getInstance(holder.itemView.getContext()).boldFont);
            tvValue.setText(status);

            int color = ContextCompat.getColor(holder.itemView.getContext(), "Pending".equalsIgnoreCase(status) ? R.color.orange : R.color.present);
            tvValue.setTextColor(color);
            holder.fieldsContainer.addView(statusView);
        }

    }

    private void bindRemark(StudentViewHolder holder, String remark) {

        // The literal string "null" is skipped along with null and empty remarks.
        if (!TextUtils.isEmpty(remark) && !remark.equalsIgnoreCase("null")) {


            View remarkView = LayoutInflater.from(holder.fieldsContainer.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsContainer, false);
            MyTextView tvName = remarkView.findViewById(R.id.tvName);
            MyTextView tvValue = remarkView.findViewById(R.id.tvValue);

            // Label and value share the dark blue color.
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_blue);
            tvName.setTextColor(color);
            tvValue.setTextColor(color);

            tvName.setText(R.string.approval_remark);
            tvValue.setText(remark);

            holder.fieldsContainer.addView(remarkView);
        }
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected LinearLayout fieldsContainer;
        protected MyTextView viewMore;
        protected MyTextView updateButton;
        protected MyTextView appDownloadedView;
        protected View divider;
        protected RecyclerView mediaRecycler;
        protected AttachedDocsAdapter mediaAdapter;

        public StudentViewHolder(View view) {
            super(view);

            fieldsContainer = view.findViewById(R.id.llFileds);
            divider = view.findViewById(R.id.aDiv);
            image = view.findViewById(R.id.ivImage);
            viewMore = view.findViewById(R.id.tvViewMore);
            updateButton = view.findViewById(R.id.tvUpdate);
            appDownloadedView = view.findViewById(R.id.tvAppliation);

            mediaRecycler = view.findViewById(R.id.mRecyclerView);
            // Each holder creates one horizontal adapter with an empty list; bindMedia later
            // replaces its contents through setMedia.
            mediaRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mediaAdapter = new AttachedDocsAdapter(new ArrayList<>(), media -> StudentViewHolder.openMedia(view, media));
            mediaRecycler.setAdapter(mediaAdapter);
        }

        /**
         * Wraps the single file in a list under the "images" extra; any exception is printed and
         * swallowed so a failed launch does not crash the list.
         */
        private static void openMedia(View view, StudentLogMedia m) {
            try {
                // Entries without a file are ignored at tap time too.
                if (m.logMedia == null) return;
                // The keyboard is hidden before the attachment viewer starts.
                KeyboardUtils.hideKeyboard(view.getContext());
                ArrayList<LogMedia> images = new ArrayList<>();
                images.add(m.logMedia);
                view.getContext().startActivity(new Intent(view.getContext(), ShowAttachments.class).putExtra("images", images));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
}
