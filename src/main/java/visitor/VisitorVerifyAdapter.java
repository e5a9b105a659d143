/*
 * Renders the OTP search results from the view's getVisitorList, showing each visitor as a photo,
 * a multi-line styled text and a verify button. Rows read that list live on every bind and count,
 * so whatever fills it must notify this adapter afterwards. Tapping the button of an unverified
 * row calls showVisitorDialog on the view and passes this adapter along.
 */
package visitor;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Visitor;

import visitors.VisitorView;

import app.util.ImageUtils;
import app.util.ViewUtils2;

public class VisitorVerifyAdapter extends RecyclerView.Adapter<VisitorVerifyAdapter.VerifyViewHolder> {

    /**
     * The fragment that owns the list; when it is null the adapter shows zero rows and skips
     * binding.
     */
    private VisitorView listView;

    public VisitorVerifyAdapter(VisitorView listView) {
        this.listView = listView;
    }

    @Override
    public VerifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mverify_visitor_row, parent, false);
        return new VerifyViewHolder(view);
    }

    /**
     * Only a verificationStatus of 0 counts as unverified; taps on rows with any other status do
     * nothing.
     */
    private void onVerifyClicked(Visitor visitor, View v) {
        if (visitor.verificationStatus == 0) {
            listView.showVisitorDialog(v, visitor, this);
        }
    }

    @Override
    public int getItemCount() {
        return listView == null ? 0 : listView.getVisitorList().size();
    }

    @Override
    public void onBindViewHolder(VerifyViewHolder holder, int position) {
        if (listView == null)
            return;
        Visitor visitor = listView.getVisitorList().get(position);

        ImageUtils.loadImage(holder.avatarView, visitor.photo);

        // The status line always starts with the visiting date, and the in-time is appended only
        // when it is non-empty.
        StringBuilder statusText = new StringBuilder("Date : " + visitor.visitingDate + "\n");
        if (!TextUtils.isEmpty(visitor.inTime))
            statusText.append("In - " + visitor.inTime);
        if (visitor.verificationStatus == 0) {
            holder.verifyButton.setText(R.string.verify);
            holder.verifyButton.setBackground(holder.getUnverifiedBackground());
        } else {
            holder.verifyButton.setText(R.string.verified);
            holder.verifyButton.setBackground(holder.getVerifiedBackground());
            // Out-time is shown only for verified rows, and the comma appears only when both times
            // exist, giving for example "In - 10:00, Out - 11:30".
            if (!TextUtils.isEmpty(visitor.inTime) && !TextUtils.isEmpty(visitor.outTime))
                statusText.append(", ");
            if (!TextUtils.isEmpty(visitor.outTime))
                statusText.append("Out - " + visitor.outTime);
        }
        // Builds three lines: the plain name, the purpose in blue, then the status text in gray.
        SpannableStringBuilder builder = new SpannableStringBuilder(visitor.name).append("\n");
        SpannableString purpose = new SpannableString(visitor.purpose);
        purpose.setSpan(new ForegroundColorSpan(Color.BLUE), 0, purpose.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(purpose).append("\n");

        SpannableString status = new SpannableString(statusText.toString());
        status.setSpan(new ForegroundColorSpan(ContextCompat.getColor(listView.getHomeScreen(), R.color.gray_767676)), 0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(status);

        holder.nameView.setText(builder);
        // Sets a new listener on each bind so it captures this position's visitor, since recycled
        // holders are rebound to other rows.
        holder.verifyButton.setOnClickListener(v -> onVerifyClicked(visitor, v));
    }

    protected static class VerifyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        MyTextView nameView;
        MyTextView verifyButton;
        private Drawable unverifiedBackground;
        private Drawable verifiedBackground;

        public VerifyViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
            nameView = (MyTextView) view.findViewById(R.id.tvName);
            verifyButton = (MyTextView) view.findViewById(R.id.tvVerify);

            // Both tinted backgrounds are made once per holder and only swapped during binding,
            // rather than tinted again for each row.
            verifiedBackground = ViewUtils2.tintDrawableFromColorRes(view.getContext(), R.drawable.round_corner_rectangle, R.color.present);
            unverifiedBackground = ViewUtils2.tintDrawableFromColorRes(view.getContext(), R.drawable.round_corner_rectangle, R.color.orange);
        }

        private Drawable getUnverifiedBackground() {
            return unverifiedBackground;
        }

        private Drawable getVerifiedBackground() {
            return verifiedBackground;
        }
    }

}
