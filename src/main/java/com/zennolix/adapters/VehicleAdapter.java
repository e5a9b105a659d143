/*
 * Shows vehicles as cards with the name and a "person (number)" contact line, and opens
 * LocateVehicle for the vehicle that is tapped. The whole Vehicle object goes into the intent,
 * keyed by its class name.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.locate_vehicle.LocateVehicle;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Vehicle;

import java.util.ArrayList;

public class VehicleAdapter extends  RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {
    /**
     * Held by reference from the constructor; bind and count read it directly.
     */
    ArrayList<Vehicle> vehicles;
    public VehicleAdapter(ArrayList<Vehicle> vehicles){
        this.vehicles = vehicles;
    }
    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        final Vehicle vehicle = vehicles.get(position);
        holder.getVehicleView().setText(vehicle.name);
        // For example, contact "Driver" with number "12345" gives "Driver (12345)".
        CharSequence contactDescription = TextUtils.concat(vehicle.contactPerson," (",vehicle.contactNumber,")");
        holder.getContactView().setText(contactDescription);
        // A new listener on each bind ties the card to the vehicle this row shows now.
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore repeated taps for a short moment
                view.setClickable(false);
                // The posted runnable makes the card clickable again after 150 ms; until then a
                // tap does nothing.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 150);
                // The key is the Vehicle class name, and whatever reads the extra must use the
                // same string to get the object back.
                view.getContext().startActivity(
                        new Intent(view.getContext(), LocateVehicle.class)
                         .putExtra(Vehicle.class.getName(),vehicle));
            }
        });
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mvehicle_item_row, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Finds the card, vehicle and contact views once per inflated row; the private getters are
     * reached from the enclosing adapter.
     */
    protected static class VehicleViewHolder extends RecyclerView.ViewHolder{
        private MyTextView vehicleView;
        private MyTextView contactView;
        private CardView cardView;
        public VehicleViewHolder(View itemView){
            super(itemView);
            this.vehicleView = itemView.findViewById(R.id.tvVehicle);
            this.contactView = itemView.findViewById(R.id.tvContactPerson);
            this.cardView = itemView.findViewById(R.id.mCardView);
        }

        private CardView getCardView() {
            return cardView;
        }

        private MyTextView getContactView() {
            return contactView;
        }

        private MyTextView getVehicleView() {
            return vehicleView;
        }
    }
}
