/*
 * Lists visitors from the presenter in one of two row layouts, chosen by the user's role. The
 * detailed row shows a verification icon, card id, in/out times and print and edit actions; the
 * plain row shows name, mobile, date, address and purpose. Tapping a row gathers the visitor's
 * photo and document into a gallery and opens ShowImages. Print opens printUrl for viewing, edit
 * starts AddVisitorDetail for a result on the home screen, and the verification icon shows a
 * tooltip. The list lives in the presenter, and tapped controls are briefly disabled to absorb
 * repeated taps.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.show_images.ShowImages;
import com.zennolix.customViews.MyTextView;
import com.zennolix.customViews.ReadMoreTextView;
import com.zennolix.fragments.visitor.AddVisitorDetail;
import com.zennolix.ho.R;
import com.zennolix.models.Visitor;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.HashMap;

import app.uiscale.FontManager;
import app.util.FileOpener;
import app.util.ImageUtils;
import visitors.VisitorView;
import app.util.ViewUtils2;

public class VisitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private VisitorView presenter;
    /**
     * Holds the most recently shown verification tooltip; a single field is shared by all rows.
     */
    private SimpleTooltip tooltip;

    public VisitorAdapter(VisitorView presenter) {
        this.presenter = presenter;
    }

    /**
     * The type depends only on the logged-in user and not on position, so every row in the list
     * gets the same layout. The values 1 and 2 must match the checks in onCreateViewHolder and
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // Role 17 gets the detailed login row, everyone else the plain row
        return presenter.getHomeScreen().userInfo.getRoleId() == 17 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // Reads the same list that onBindViewHolder indexes by position.
        return presenter.getVisitors().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder visitorsViewHolder, int position) {

        if (presenter == null) {
            return;
        }
        Visitor visitor = presenter.getVisitors().get(position);

        // The holder's type was fixed when it was created, so this cast matches the layout
        // inflated for type 1.
        if (visitorsViewHolder.getItemViewType() == 1) {
            VisitorLoginViewHolder visitorViewHolder = (VisitorLoginViewHolder) visitorsViewHolder;
            // Edit appears only when the presenter allows it. Visibility is set on every bind
            // because holders are reused.
            visitorViewHolder.editButton.setVisibility(presenter.isEditAllowed() ? View.VISIBLE : View.GONE);

            // verificationStatus 2 hides the icon, 1 shows the blue check, and any other value
            // shows the red cross.
            visitorViewHolder.verifiedIcon.setVisibility(visitor.verificationStatus == 2 ? View.GONE : View.VISIBLE);
            visitorViewHolder.verifiedIcon.setImageResource(visitor.verificationStatus == 1 ? R.drawable.ic_blue_check : R.drawable.ic_red_cross);
            visitorViewHolder.name.setText(visitor.name);
            visitorViewHolder.mobile.setText(visitor.mobileNo);
            visitorViewHolder.date.setText(visitor.visitingDate);

            visitorViewHolder.cardId.setText(visitor.cardId);
            // Blank only when both times are empty. If only one is empty, for example inTime
            // "09:10" and outTime "", the text becomes "09:10 / ".
            visitorViewHolder.inOutTime.setText((TextUtils.isEmpty(visitor.inTime) && TextUtils.isEmpty(visitor.outTime)) ? "" : visitor.inTime + " / " + visitor.outTime);
            visitorViewHolder.contactPerson.setText(visitor.contactPerson);
            try {
                visitorViewHolder.address.setText(visitor.address);
                visitorViewHolder.purpose.setText(visitor.purpose);
            } catch (Exception e) {
            }

            // The print and attachment controls appear only when there is something to print or
            // show; showGallery also returns early when nothing is attached.
            visitorViewHolder.printButton.setVisibility(TextUtils.isEmpty(visitor.printUrl) ? View.GONE : View.VISIBLE);

            visitorViewHolder.attachment.setVisibility(TextUtils.isEmpty(visitor.photo) && TextUtils.isEmpty(visitor.documents) ? View.GONE : View.VISIBLE);

            // Listeners are replaced on every bind and capture this row's visitor.
            visitorViewHolder.itemView.setOnClickListener(v -> onLoginItemClick(visitor, v));

            visitorViewHolder.printButton.setOnClickListener(v -> openInChrome(visitor, v));

            visitorViewHolder.editButton.setOnClickListener(v -> openVisitorDetail(visitor, v));

            visitorViewHolder.verifiedIcon.setOnClickListener(v -> showVerificationTooltip(visitor, v));

        } else {
            // The plain row shows createdDate where the detailed row shows visitingDate.
            VisitorViewHolder visitorViewHolder = (VisitorViewHolder) visitorsViewHolder;
            visitorViewHolder.name.setText(visitor.name);
            visitorViewHolder.mobile.setText(visitor.mobileNo);
            visitorViewHolder.date.setText(visitor.createdDate);
            try {
                visitorViewHolder.address.setText(visitor.address);
                visitorViewHolder.purpose.setText(visitor.purpose);
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(visitor.photo) && TextUtils.isEmpty(visitor.documents)) {
                visitorViewHolder.attachment.setVisibility(View.GONE);
            } else {
                visitorViewHolder.attachment.setVisibility(View.VISIBLE);
            }

            visitorViewHolder.itemView.setOnClickListener(v -> onVisitorItemClick(visitor, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than 1 gets the plain layout.
        if (viewType == 1) {
            return new VisitorLoginViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_login_items_row, parent, false));
        } else {
            return new VisitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_items_row, parent, false));
        }
    }

    private void onLoginItemClick(Visitor visitor, View itemView) {
        showGallery(itemView, visitor);
    }

    /**
     * First asks the Chrome package to view printUrl. If that start throws, for example because
     * Chrome is not installed, the same intent is sent without a package so any app that can view
     * the link may handle it.
     */
    private static void openInChrome(Visitor visitor, View itemView) {
        ViewUtils2.disableTemporarily(itemView);

        try {
            itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitor.printUrl)).setPackage("com.android.chrome"));
        } catch (Exception e) {
            e.printStackTrace();
            itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitor.printUrl)));
        }

    }

    /**
     * Sends the visitor and the presenter's required fields as a string. The result goes to the
     * home screen under request code 9254, so the result handling there must use the same code.
     */
    private void openVisitorDetail(Visitor visitor, View itemView) {
        ViewUtils2.disableTemporarily(itemView);

        presenter.getHomeScreen().startActivityForResult(new Intent(itemView.getContext(),
                        AddVisitorDetail.class)
                        .putExtra("VISITOR", visitor)
                        .putExtra("requiredFields", presenter.getRequiredFields().toString())
                , 9254);
    }

    /**
     * Dims the icon and makes it non-clickable for 150 ms, then enableView restores it. The
     * message text depends on whether verificationStatus is 1.
     */
    private void showVerificationTooltip(Visitor visitor, View v) {
        v.setClickable(false);
        v.setAlpha(0.5f);
        v.postDelayed(() -> enableView(v), 150);

        // If a tooltip already exists, a call is made on it before the field is replaced with the
        // new one.
        if (tooltip != null)
            tooltip.M();

        tooltip = new SimpleTooltip.Builder(presenter.getHomeScreen())
                .B(v)
                .F((visitor.verificationStatus == 1 ? "User Verified by Verification Code at the Out-time" : "User not Verified by Verification Code at the Out-time"))
                .C(true)
                .G(Color.WHITE)
                .E(Gravity.TOP)
                .C(true)
                .H(true)
                .D();
        tooltip.P();
    }

    private void onVisitorItemClick(Visitor visitor, View itemView) {

        showGallery(itemView, visitor);
    }

    /**
     * Builds the list ShowImages receives, with one map per attachment holding image_name and
     * media_type. The photo always gets "1"; the document gets "1" when FileOpener reports an
     * image extension for it, otherwise "4". For example, photo "a.jpg" with empty documents gives
     * one entry.
     */
    private void showGallery(View itemView, Visitor visitor) {
        if (presenter == null) {
            return;
        }
        ArrayList<HashMap<String, String>> gallery = new ArrayList<>();
        if (!TextUtils.isEmpty(visitor.photo)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", visitor.photo);
            map.put("media_type", "1");

            gallery.add(map);
        }

        if (!TextUtils.isEmpty(visitor.documents)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", visitor.documents);
            map.put("media_type", FileOpener.hasImageExtension(FileOpener.getExtension(visitor.documents)) ? "1" : "4");

            gallery.add(map);
        }

        // With no photo and no document nothing opens, and the row is not dimmed.
        if (gallery.size() == 0) {
            return;
        }

        // The row is dimmed and disabled for 150 ms so a quick double tap does not open two
        // viewers.
        itemView.setClickable(false);
        itemView.setAlpha(0.5f);
        itemView.postDelayed(() -> enableViewAfterDelay(itemView), 150);

        // The list is passed as a Serializable under "gallery", opening at position 0 with sharing
        // allowed.
        Bundle bundle = new Bundle();

        bundle.putSerializable("gallery", gallery);

        presenter.getHomeScreen().startActivity(new Intent(presenter.getHomeScreen(), ShowImages.class)
                .putExtra("position", 0)
                .putExtra("allow_sharing", true)
                .putExtras(bundle));
    }

    /**
     * Holder for visitor_items_row, which must contain every id looked up here.
     */
    public class VisitorViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView name;
        protected MyTextView mobile;
        protected MyTextView date;
        protected MyTextView attachment;
        protected ReadMoreTextView purpose;
        protected ReadMoreTextView address;

        public VisitorViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tvName);
            mobile = itemView.findViewById(R.id.tvMobile);
            date = itemView.findViewById(R.id.tvDate);
            attachment = itemView.findViewById(R.id.tvAttachment);

            purpose = itemView.findViewById(R.id.tvPurpose);
            address = itemView.findViewById(R.id.tvAddress);

            // purpose and address get the regular font from the shared FontManager instance.
            FontManager fontManager = FontManager.getInstance(itemView.getContext());
            purpose.setTypeface(fontManager.regularFont);
            address.setTypeface(fontManager.regularFont);
        }
    }

    /**
     * Undoes the dimming applied in showVerificationTooltip.
     */
    private static void enableView(View view) {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    /**
     * Has the same effect as enableView and is used after a gallery tap.
     */
    private static void enableViewAfterDelay(View view) {

        view.setAlpha(1f);
        view.setClickable(true);
    }

    /**
     * Holder for visitor_login_items_row, which must contain every id looked up here.
     */
    public class VisitorLoginViewHolder extends RecyclerView.ViewHolder {

        ImageView verifiedIcon;
        ImageView avatar;
        MyTextView name;
        MyTextView cardId;
        MyTextView inOutTime;
        MyTextView mobile;
        MyTextView contactPerson;
        MyTextView date;
        MyTextView attachment;
        MyTextView printButton;
        MyTextView editButton;
        ReadMoreTextView purpose;
        ReadMoreTextView address;

        public VisitorLoginViewHolder(@NonNull View iItemView) {
            super(iItemView);
            verifiedIcon = iItemView.findViewById(R.id.ivVerified);
            avatar = iItemView.findViewById(R.id.ivAvatar);

            name = iItemView.findViewById(R.id.tvName);
            cardId = iItemView.findViewById(R.id.tvCardId);
            inOutTime = iItemView.findViewById(R.id.tvInOutTime);
            mobile = iItemView.findViewById(R.id.tvMobile);
            contactPerson = iItemView.findViewById(R.id.tvContactPerson);
            date = iItemView.findViewById(R.id.tvDate);
            attachment = iItemView.findViewById(R.id.tvAttachment);

            printButton = iItemView.findViewById(R.id.tvPrint);
            editButton = iItemView.findViewById(R.id.tvEdit);

            purpose = iItemView.findViewById(R.id.tvPurpose);
            address = iItemView.findViewById(R.id.tvAddress);

            FontManager fontManager = FontManager.getInstance(iItemView.getContext());
            purpose.setTypeface(fontManager.regularFont);
            address.setTypeface(fontManager.regularFont);
        }
    }
}
