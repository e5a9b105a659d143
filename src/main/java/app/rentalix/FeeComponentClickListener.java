/*
 * Turns the fee heads ticked in the pay dialog into a MakePayment launch. FeeFragment creates this
 * listener in onDuesLoaded with that dialog's FeeHead list and the tapped month row. The listener
 * then reads several package-visible fields of the fragment: payment status, payment URL, session
 * ids and the dialog. The payment result returns to FeeFragment.onActivityResult under request
 * code 123, which reloads the fees when the result is RESULT_OK.
 */
package app.rentalix;

import android.content.Intent;
import android.view.View;

import com.zennolix.activities.payment.MakePayment;
import com.zennolix.ho.R;
import com.zennolix.models.FeeHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import network.NetworkUtils;

import app.util.ToastUtils;

class FeeComponentClickListener implements View.OnClickListener {
    private final FeeFragment fragment;
    private final ArrayList feeHeads;
    private final HashMap row;

    FeeComponentClickListener(FeeFragment fragment, ArrayList feeHeads, HashMap row) {
        this.fragment = fragment;
        this.feeHeads = feeHeads;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (fragment.anySelected(feeHeads)) {
            if (NetworkUtils.isConnected(fragment.mContext)) {
                fragment.payComponentDialog.dismiss();

                // go to `MakePayment` activity
                Intent intent = new Intent(fragment.mContext, MakePayment.class);

                intent.putExtra("school_payment_status", fragment.schoolPaymentStatus);
                if (fragment.isHeadWiseFees == 1) {
                    intent.putExtra("student_session_id", fragment.studentSessionId);
                    intent.putExtra("session_id", fragment.sessionId);
                }

                StringBuilder items = new StringBuilder();
                int total = 0;
                // Collects the names and the sum of the ticked heads. For example, heads A 500
                // (ticked), B 300 (not ticked) and C 200 (ticked) give "A,C," and 700. Inside this
                // loop `row` is the FeeHead, which shadows the field of the same name.
                for (Object o : feeHeads) {
                    FeeHead row = (FeeHead) o;

                    if (row.selected) {
                        items.append(row.name).append(',');
                        total += row.amount;
                    }
                }

                // Status 1 sends a one-element set in the same shape as the fragment's
                // selectedFeeRows. It holds a copy of the month row whose effective_total is
                // replaced by the ticked sum.
                if (fragment.schoolPaymentStatus == 1) {
                    HashMap<String, String> details = new HashMap<>();
                    details.putAll(row);
                    details.remove("effective_total");
                    details.put("effective_total", String.valueOf(total));

                    HashSet<HashMap<String, String>> map = new HashSet<>();
                    map.add(details);

                    intent.putExtra("total_fees_str", map);
                } else
                    intent.putExtra("school_payment_url", fragment.schoolPaymentUrl);

                // Removes the trailing comma. The anySelected check above guarantees that at least
                // one name was appended.
                items.deleteCharAt(items.length() - 1);
                intent.putExtra("components", items.toString());

                fragment.startActivityForResult(intent, 123);
            } else
                ToastUtils.showToast(fragment.mContext, R.string.internet);
        } else
            ToastUtils.showToast(fragment.mContext, "Please select fee component");
    }
}
