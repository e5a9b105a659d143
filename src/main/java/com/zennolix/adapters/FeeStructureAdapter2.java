/*
 * Lists one fee record per row, each a string map taken from the presenter, showing the student's
 * name, the father's name and paid over balance. A name is underlined only when its matching
 * mobile number is longer than five characters, and tapping it then passes that number to the
 * presenter's showRemarks. The paid/balance text and the show icon pass the whole map to
 * showFeeDetail and showPaymentDetail, each ignoring further taps for 150 ms. The holder forces
 * the fine column, dividers and show icon visible and puts an edit icon on the fine text once,
 * when the row is created.
 */
package com.zennolix.adapters;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.HashMap;

import fees.UserFeeView;

public class FeeStructureAdapter2 extends RecyclerView.Adapter<FeeStructureAdapter2.FeeViewHolder> {

    /**
     * Owns the fee list, which is read again on every count and bind.
     */
    private UserFeeView presenter;

    public FeeStructureAdapter2(UserFeeView presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // A null presenter gives zero rows.
        return presenter == null ? 0 : presenter.getUserFees().size();
    }

    @Override
    public void onBindViewHolder(final FeeViewHolder holder, int position) {
        if (presenter == null) return;

        // The map is captured by the listeners below, so each tap acts on the record bound to this
        // row.
        final HashMap<String, String> fee = presenter.getUserFees().get(position);

        // length() is called on the looked-up value, so each map must hold this key; more than
        // five characters decides both the underline and whether a tap acts, e.g. "12345" is
        // neither underlined nor clickable in effect.
        if (fee.get("m_mobile_no").length() > 5) {
            SpannableString mobNo = new SpannableString(fee.get("student_name"));
            mobNo.setSpan(new UnderlineSpan(), 0, mobNo.length(), 0);
            holder.monthView.setText(mobNo);
        } else {
            holder.monthView.setText(fee.get("student_name"));
        }

        // Same rule, applied to the father's name and f_mobile_no.
        if (fee.get("f_mobile_no").length() > 5) {
            SpannableString mobNo = new SpannableString(fee.get("father_name"));
            mobNo.setSpan(new UnderlineSpan(), 0, mobNo.length(), 0);
            holder.amountView.setText(mobNo);
        } else {
            holder.amountView.setText(fee.get("father_name"));
        }

        // E.g. paid "500" and balance "1500" show as "500/1500".
        holder.fineView.setText(fee.get("paid") + "/" + fee.get("balance"));

        holder.monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length rule is checked again at tap time, against the same map.
                if (fee.get("m_mobile_no").length() > 5) {
                    FeeStructureAdapter2.this.presenter.showRemarks(v, fee.get("m_mobile_no"));
                }
            }
        });
        holder.amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fee.get("f_mobile_no").length() > 5) {
                    FeeStructureAdapter2.this.presenter.showRemarks(v, fee.get("f_mobile_no"));
                }
            }
        });


        holder.fineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking is off for 150 ms, re-enabled by a runnable posted on the view, so a
                // quick double tap calls showFeeDetail only once.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 150);

                FeeStructureAdapter2.this.presenter.showFeeDetail(fee);
            }
        });
        holder.showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 150 ms pause before passing the map to showPaymentDetail.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 150);

                presenter.showPaymentDetail(fee);
            }
        });
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mfee_structure_row, parent, false);
        return new FeeViewHolder(view);
    }

    protected static class FeeViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView monthView;
        protected MyTextView amountView;
        protected MyTextView fineView;
        protected ImageView showView;

        public FeeViewHolder(View view) {
            super(view);
            monthView = (MyTextView) view.findViewById(R.id.month);
            amountView = (MyTextView) view.findViewById(R.id.amount);
            fineView = (MyTextView) view.findViewById(R.id.fine);
            showView = (ImageView) view.findViewById(R.id.ivShow);

            // Vertical padding is twice the horizontal, e.g. if size_5 resolves to 10 px the text
            // gets 10 px at the sides and 20 px above and below.
            int padding = view.getResources().getDimensionPixelSize(R.dimen.size_5);
            fineView.setPadding(padding, padding * 2, padding, padding * 2);
            // The edit drawable goes in the right-hand slot, at its own size.
            fineView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(view.getContext(), R.drawable.ic_edit), null);
            // These views are made visible at creation only; binding never hides them.
            fineView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dividerFine).setVisibility(View.VISIBLE);
            view.findViewById(R.id.selectDivider).setVisibility(View.VISIBLE);
            showView.setVisibility(View.VISIBLE);
        }
    }
}
