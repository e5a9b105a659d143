/*
 * Shows a list of vehicles fetched from the server, with a progress bar while loading and an
 * empty-state view on failure. Each time the view is created, a fresh list is passed to
 * ApiRequest.getVehicles, and on success that same list instance is given to VehicleAdapter.
 * Results that arrive after the view is destroyed or replaced are ignored.
 */
package app.transport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.adapters.VehicleAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Vehicle;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import app.fragments.BaseRecordFragment;

public class VehicleListFragment extends BaseRecordFragment {

    private LinearLayout emptyView;
    /**
     * Replaced in onViewCreated, so each view gets its own list for its own request.
     */
    ArrayList<Vehicle> vehicles = new ArrayList<>();
    /**
     * Checked together with getView() in the request callback to drop late results.
     */
    private boolean destroyed = false;

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_listing_recyclerview, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
        emptyView = (LinearLayout)view.findViewById(R.id.llEmptyView);
        ((MyTextView)view.findViewById(R.id.tvNoRecord)).setText(R.string.vehicle_record_not_found);
        final ProgressBar progressBarMain = (ProgressBar) view.findViewById(R.id.progress);
        progressBarMain.setVisibility(View.VISIBLE);
        // A new list means a callback from an earlier view can't add to the list the current view
        // shows.
        vehicles = new ArrayList<>();
        ApiRequest.getVehicles(getContext(), vehicles, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                // The getView() check also drops results meant for an earlier view after the
                // fragment has created a new one.
                if(destroyed || getView() != view)
                    return;
                progressBarMain.setVisibility(View.GONE);
                // A successful request with no vehicles still shows the list rather than the empty
                // view, which is shown only on failure.
                if (success) {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.updates);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(new VehicleAdapter(vehicles));
                } else {
                    showEmptyView();
                }
            }
        });
    }
}
