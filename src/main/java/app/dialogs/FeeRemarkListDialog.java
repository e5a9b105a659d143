/*
 * Full-width dialog that lists the fee remarks recorded for one student. Once the view exists, it
 * requests remarks for the student_session_id argument. The callback then does one of four things:
 * fills a ListView with remark and date rows, shows a not-found text when there are none, toasts
 * the server message, or toasts a network error. The dismissed flag is set in onDestroyView and
 * onDismiss. It lets a late callback return without touching views that are gone. The inflater
 * saved in onCreateView is reused to build list rows.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class FeeRemarkListDialog extends DialogFragment {
    /**
     * Saved from onCreateView so the adapter's getView can inflate rows without another lookup.
     */
    private LayoutInflater inflater;
    /**
     * Becomes true once the view is destroyed or the dialog dismissed. It is never set back to
     * false, and the request callback reads it before touching any view.
     */
    boolean dismissed=false;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        return inflater.inflate(R.layout.fee_remark_list_alert, container, false);
    }

    @Override
    public void onDestroyView() {
        // Set before the view is torn down so a pending request result is discarded rather than
        // applied to dead views.
        this.dismissed=true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal can happen before the view is destroyed, so the flag is raised here as well.
        dismissed=true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments holding student_name and student_session_id; a missing bundle throws
        // on the next line.
        final Bundle args = getArguments();
        ((MyTextView) view.findViewById(R.id.tvName)).setText(args.getString("student_name"));
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               FeeRemarkListDialog.this.dismissAllowingStateLoss();
            }
        });
        final ListView listView = (ListView) view.findViewById(R.id.mRecyclerView);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.mProgressBar);
        ApiRequest.getFeeRemarksList(getContext(), args.getString("student_session_id"), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean successfull, Object data) {
                // ignore the response once the dialog is gone
                if (dismissed || isRemoving() || isDetached())
                    return;

                // Past the guard, the spinner is hidden for every outcome: data, empty list,
                // server message, bad JSON or network failure.
                progressBar.setVisibility(View.GONE);
                if (successfull) {
                    try {
                        // The response must be a JSON string with a success flag. On success it
                        // carries a result array of objects with remarks and date keys; otherwise
                        // it carries a message.
                        JSONObject root = new JSONObject((String) data);
                        if (root.getBoolean("success")) {
                            final ArrayList<HashMap<String, String>> remarks = new ArrayList<>();
                            HashMap<String, String> hm = null;
                            JSONObject json = null;

                            final JSONArray result = root.getJSONArray("result");
                            // A missing remarks or date key throws and jumps to the catch below.
                            // For example, if three entries arrive and the second lacks date, no
                            // adapter is set and the not-found text appears.
                            for (int c = 0; c < result.length(); c++) {
                                hm = new HashMap<>();
                                json = result.getJSONObject(c);
                                hm.put("remarks", json.getString("remarks"));
                                hm.put("date", json.getString("date"));
                                remarks.add(hm);
                            }
                            // An empty result array shows the not-found text and leaves the list
                            // without an adapter.
                            if (remarks.size() == 0)
                                view.findViewById(R.id.tvNotFound).setVisibility(View.VISIBLE);
                            else
                                listView.setAdapter(new ArrayAdapter<HashMap<String, String>>(getContext(), R.layout.remarks_list_item_row, R.id.tvItem, remarks) {
                                    @Override
                                    public @NonNull
                                    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                        RemarkViewHolder holder;

                                        // Each new row is inflated once and its two TextViews are
                                        // cached in a holder stored as the row's tag. Recycled
                                        // rows skip the inflate and findViewById work.
                                        if (convertView == null) {
                                            holder = new RemarkViewHolder();
                                            convertView = inflater.inflate(R.layout.remarks_list_item_row, parent, false);
                                            holder.dateText = (TextView) convertView.findViewById(R.id.tvDate);
                                            holder.itemText = (TextView) convertView.findViewById(R.id.tvItem);
                                            convertView.setTag(holder);
                                        } else
                                            holder = (RemarkViewHolder) convertView.getTag();

                                        HashMap<String, String> hm = remarks.get(position);
                                        holder.itemText.setText(hm.get("remarks"));
                                        holder.dateText.setText(hm.get("date"));

                                        return convertView;
                                    }

                                    class RemarkViewHolder {
                                        TextView itemText, dateText;
                                    }
                                });
                        } else {
                            // When the server reports failure, only its message is toasted; the
                            // list stays empty and the not-found text stays hidden.
                            ToastUtils.showToast(getContext(), root.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and the not-found text is shown.
                        e.printStackTrace();
                        view.findViewById(R.id.tvNotFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed request shows the generic internet error; no not-found text is
                    // shown in this case.
                    ToastUtils.showToast(getContext(),R.string.internet_error);
                }
            }
        });
    }
}
