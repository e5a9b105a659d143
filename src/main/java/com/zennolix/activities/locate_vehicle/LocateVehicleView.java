/*
 * Lets VehiclePresenter trigger fetches, reach the activity and layout, and push positions and
 * subtitles.
 */
package com.zennolix.activities.locate_vehicle;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public interface LocateVehicleView {
  void fetchLocation();

  LocateVehicle getActivity();

  View getLocateLayout();

  void setLocation(LatLng latLng, int bearing);

  void setSubTitle(String subTitle);
}
