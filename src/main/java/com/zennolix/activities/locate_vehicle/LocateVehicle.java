/*
 * Shows a vehicle's live position on a Google map. onCreate reads the route stops, an optional
 * Vehicle and the service settings from the intent, creates a VehiclePresenter and requests the
 * map. Once the map has loaded, the stops are drawn and framed, and fetchLocation picks one of the
 * presenter's three loaders; after that, the presenter's 30-second poll calls fetchLocation again.
 * Each fix reaches setLocation, which extends a two-colour trail, places the bus marker on the
 * first fix and animates it on later ones. onDestroy detaches the presenter so late responses and
 * polls no longer reach the activity.
 */
package com.zennolix.activities.locate_vehicle;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.locate_vehicle.utils.MarkerAnimation;
import com.zennolix.ho.R;
import com.zennolix.models.BusStop;
import com.zennolix.models.Vehicle;

import java.util.ArrayList;

import app.transport.LocateVehicleFragment;

import app.util.Logger;
import app.util.ToastUtils;

import network.NetworkUtils;

@Keep
public class LocateVehicle extends BaseActivity implements LocateVehicleView, OnMapReadyCallback {

  private Toolbar toolbar;
  private GoogleMap mMap;
  private Marker mBusMarker;
  private CoordinatorLayout locateLay;
  /**
   * Stays null when neither saved state nor the intent supplies stops; showStopsOnMap then draws
   * nothing.
   */
  private ArrayList<BusStop> mStopsList = null;
  /**
   * Built on the first drawPath call; both option objects then keep every point received.
   */
  private PolylineOptions lineOptions, lineOptions1;
  private Vehicle vehicle;
  private VehiclePresenter mVehiclePresenter;
  /**
   * Values 1, 2 and 3 route fetchLocation to the service-URL loader; any other value uses the
   * current-location loader.
   */
  private int get_service_status = 0;
  private String service_url;
  private String vehicle_name;

  /**
   * Widens bounds whose span is under 0.005 degrees so the camera cannot zoom in too far. Each
   * side moves out by 0.005 minus half the span: a latitude span of 0.002 shifts each edge by
   * 0.004, giving 0.010. Because of the else-if, only one axis is widened, and latitude is checked
   * first.
   */
  public static LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
    LatLng sw = bounds.southwest;
    LatLng ne = bounds.northeast;
    double deltaLat = Math.abs(sw.latitude - ne.latitude);
    double deltaLon = Math.abs(sw.longitude - ne.longitude);

    final double zoomN = 0.005; // minimum zoom coefficient
    if (deltaLat < zoomN) {
      sw = new LatLng(sw.latitude - (zoomN - deltaLat / 2), sw.longitude);
      ne = new LatLng(ne.latitude + (zoomN - deltaLat / 2), ne.longitude);
      bounds = new LatLngBounds(sw, ne);
    } else if (deltaLon < zoomN) {
      sw = new LatLng(sw.latitude, sw.longitude - (zoomN - deltaLon / 2));
      ne = new LatLng(ne.latitude, ne.longitude + (zoomN - deltaLon / 2));
      bounds = new LatLngBounds(sw, ne);
    }
    return bounds;
  }

  /**
   * Keeps the current zoom and changes only the target and bearing, over 200 ms.
   */
  private void animateCamera(LatLng latLng, float rotation) {
    Logger.log("" + mMap.getCameraPosition().zoom);
    CameraPosition cameraPosition =
        new CameraPosition.Builder().target(latLng).bearing(rotation).zoom(mMap.getCameraPosition().zoom).build();
    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 200, null);
  }

  /**
   * Each call appends the point to both option objects and adds two new polylines holding the
   * whole path so far: a 15 px dark blue line and a 10 px light blue line at the same z-index.
   */
  public void drawPath(LatLng latLngPath) {
    if (lineOptions == null) {
      lineOptions = new PolylineOptions();
      lineOptions.width(15f);
      lineOptions.zIndex(30);
      lineOptions.visible(true);
      lineOptions.geodesic(true);
      lineOptions.color(ContextCompat.getColor(mContext, R.color.dark_blue));

      lineOptions1 = new PolylineOptions();
      lineOptions1.width(10f);
      lineOptions1.zIndex(30);
      lineOptions1.visible(true);
      lineOptions1.geodesic(true);
      lineOptions1.color(ContextCompat.getColor(mContext, R.color.light_blue));
    }
    lineOptions.add(latLngPath);
    lineOptions1.add(latLngPath);
    mMap.addPolyline(lineOptions);
    mMap.addPolyline(lineOptions1);
  }

  @Override
  public void fetchLocation() {
    if (NetworkUtils.isConnected(this)) {
      if (vehicle != null) {
        mVehiclePresenter.loadVehicleById(vehicle.id);
      } else {
        if (get_service_status == 1 || get_service_status == 2 || get_service_status == 3) {
          if (TextUtils.isEmpty(service_url)) {
            ToastUtils.showToast(this, "School bus service is not available");
            onBackPressed();
            return;
          }
          mVehiclePresenter.loadVehicleLocation(service_url, get_service_status, vehicle_name);
        } else {
          mVehiclePresenter.loadCurrentLocation();
        }
      }
    } else {
      ToastUtils.showToast(this, R.string.internet);
    }
  }

  @Override
  public LocateVehicle getActivity() {
    return this;
  }

  @Override
  public View getLocateLayout() {
    return locateLay;
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_locate_vehicle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Both the presenter's error messages and getLocateLayout use this root layout.
    locateLay = (CoordinatorLayout) findViewById(R.id.locateLay);
    // Saved state wins over the intent, so stops survive recreation.
    if (savedInstanceState != null) {
      mStopsList = savedInstanceState.getParcelableArrayList("stops_list");
    } else if (getIntent().hasExtra("stops_list")) {
      mStopsList = getIntent().getParcelableArrayListExtra("stops_list");
    }
    // A Vehicle is read only when the intent carries no stops, which keeps route screens off the
    // by-id loader.
    if (!getIntent().hasExtra("stops_list") && getIntent().hasExtra(Vehicle.class.getName())) {
      vehicle = getIntent().getParcelableExtra(Vehicle.class.getName());
    }
    get_service_status = getIntent().getIntExtra("get_service_status", 0);
    service_url = getIntent().getStringExtra("service_url");
    vehicle_name = getIntent().getStringExtra("vehicle_name");
    // Must run after the vehicle is read, because the toolbar title depends on it.
    setGUI();

    // The presenter's constructor already schedules the first poll, 30 seconds from now.
    mVehiclePresenter = new VehiclePresenter(this);

    SupportMapFragment mMapFragment = SupportMapFragment.newInstance();
    getSupportFragmentManager().beginTransaction().replace(R.id.container, mMapFragment, mMapFragment.getTag()).commit();
    // onMapReady arrives later; until then setLocation ignores fixes because mMap is null.
    mMapFragment.getMapAsync(this);
  }

  @Override
  protected void onDestroy() {
    // Detaching before super makes pending network callbacks and the poll runnable return without
    // touching this activity.
    mVehiclePresenter.detach();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onDestroy();
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    mMap = googleMap;
    mMap.getUiSettings().setIndoorLevelPickerEnabled(true);
    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    LatLng schoolLatLng;
    // Falls back to the static school location from LocateVehicleFragment when the intent has no
    // school position.
    if (getIntent().hasExtra("school_location")
        && (schoolLatLng = (LatLng) getIntent().getParcelableExtra("school_location")) != null) {
      mMap.addMarker(   new MarkerOptions()
          .position(schoolLatLng)
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_ic)).title(userInfo.getSchoolName()));
      mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(schoolLatLng, 17.28f));
    } else {
      mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LocateVehicleFragment.schoolLocation, 17.28f));

    }
    // Stops and the first fetch wait for the map to finish loading, so showStopsOnMap can frame
    // the camera on laid-out tiles.
    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        showStopsOnMap();
        fetchLocation();
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that onCreate can restore the stops after recreation.
    if (mStopsList != null)
      outState.putParcelableArrayList("stops_list", mStopsList);
  }

  public void setGUI() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setElevation(sizes.scaleInt(20));
    if (vehicle != null) {
      toolbar.setTitle(vehicle.name);
    } else {
      toolbar.setTitle(userInfo.getRoleId() == 4 ? R.string.your_vehicle : R.string.child_vehicle);
    }
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  @Override
  public void setLocation(LatLng latLng, int rotation) {
    if (mMap == null || latLng == null) return;
    drawPath(latLng);

    if (mBusMarker == null) {
      int bearing = (int) MarkerAnimation.bearingBetweenLocations(mMap.getCameraPosition().target, latLng);
      mBusMarker = mMap.addMarker(new MarkerOptions()
          .position(latLng)
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_icon))
          .flat(true).rotation(bearing)
          .anchor(0.5f, 0.5f));
      animateCamera(latLng, bearing);
      // After 15 seconds, the minimum zoom of 12.58 stops the user zooming out past that level.
      new Handler().postDelayed(this::setMapMinZoom, 15000);
    } else {
      MarkerAnimation.startcarAnimation(mBusMarker, mMap, mBusMarker.getPosition(), latLng, 4500);
    }
  }

  public void setMapMinZoom() {
    if (mMap != null)
      mMap.setMinZoomPreference(12.58f);
  }

  @Override
  public void setSubTitle(String subTitle) {
    toolbar.setSubtitle(subTitle);
  }

  /**
   * Marks every stop, gives the first and last the end-stop icon, and frames all stops plus the
   * school. The frame uses the screen width, the height minus the size_56 dimension, and 50 px of
   * padding. With a single stop, the bounds have zero span, so adjustBoundsForMaxZoomLevel widens
   * only the latitude, by 0.005 on each side.
   */
  public void showStopsOnMap() {
    if (mMap != null && mStopsList != null && mStopsList.size() >= 1) {
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (int i = 0; i < mStopsList.size(); i++) {
        BusStop busStop = mStopsList.get(i);
        Marker mMarker = mMap.addMarker(new MarkerOptions()
            .position(busStop.getLatLng())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stop_icon))
            .title(busStop.getAddress())
            .visible(true));
        // With one stop, index 0 is also the last, so that stop gets the end-stop icon.
        if (i == 0 || i == mStopsList.size() - 1)
          mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.stop_marker));
        builder.include(busStop.getLatLng());
      }

      if (getIntent().hasExtra("school_location")) {
        LatLng schoolLatLng = getIntent().getParcelableExtra("school_location");
        if (schoolLatLng != null)
          builder.include(schoolLatLng);
      }

      DisplayMetrics metrics = getResources().getDisplayMetrics();

      int mapHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.size_56);

      LatLngBounds latLngBounds = adjustBoundsForMaxZoomLevel(builder.build());
      mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, metrics.widthPixels, mapHeight, 50));
    }
  }
}
