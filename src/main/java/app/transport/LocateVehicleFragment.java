/*
 * Shows a small map of the user's bus route and school, and opens the full vehicle-tracking screen
 * when the locate text is tapped. After the view is set up, a map fragment is attached and the
 * route's stops are requested from the server at the same time. The map callback and the network
 * callback run in either order, and each calls drawStopMarkers; only the second one, when both the
 * map and the stops are ready, draws. The stop list, service data and vehicle name are kept in
 * fields and reused to start the tracking activity without another request.
 */
package app.transport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.locate_vehicle.LocateVehicle;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.BusStop;
import com.zennolix.models.StudentAttendance;
import com.zennolix.networkOperations.ApiRequest;

import schooldata.StudentCache;

import java.util.ArrayList;

import network.NetworkUtils;
import user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fragments.BaseRecordFragment;
import app.util.ToastUtils;

public class LocateVehicleFragment extends BaseRecordFragment implements OnMapReadyCallback {

    /**
     * Static, so a school location parsed in onMapLoaded replaces this default for every later
     * instance until the process ends.
     */
    public static LatLng schoolLocation = new LatLng(28.5929914, 77.30515909999997);
    private MyTextView locateView;
    private GoogleMap map;
    private View rootView;
    /**
     * Set in onDestroyView so that late network results do not touch views that have been torn
     * down.
     */
    private boolean destroyed = false;
    /**
     * markersDrawn keeps stops from being added twice, because drawStopMarkers is called from both
     * the map and network callbacks.
     */
    private boolean markersDrawn = false, mapLoaded = false;
    private ArrayList<BusStop> stops = new ArrayList<>();
    /**
     * Filled from "get_service_status" in the route response and passed unchanged to the tracking
     * activity.
     */
    private int serviceStatus = 0;
    private String serviceUrl, vehicleName;

    private void startLocateVehicleActivity() {
        // The data comes from the last loadRouteStops result; string concatenation sends a null
        // serviceUrl or vehicleName as the text "null".
        startActivity(new Intent(mContext, LocateVehicle.class)
                .putExtra("school_location", (android.os.Parcelable) schoolLocation)
                .putParcelableArrayListExtra("stops_list", stops)
                .putExtra("service_url", "" + serviceUrl)
                .putExtra("vehicle_name", "" + vehicleName)
                .putExtra("get_service_status", serviceStatus));
    }

    /**
     * open_map chooses what happens after loading: true starts the tracking activity, false draws
     * markers on the small map.
     */
    private void loadRouteStops(final boolean open_map) {
        UserInfo userInfo = UserInfo.getInstance(mContext);
        int busId;
        String busName;
        // For role id 5 the route comes from the cached current student; for other roles it comes
        // from the user's own bus fields.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance student = StudentCache.getInstance(userInfo).getCurrentStudent();
            busId = student.getRouteId();
            busName = student.routeCode;
        } else {
            busId = userInfo.getBusId();
            busName = userInfo.getBusName();
        }
        // A route id of 0 means there is no route to load, so no request is made.
        if (busId == 0) {
            ToastUtils.showMessage(rootView, R.string.you_are_not_linked_with_any_route);
            return;
        }
        if (busName.length() > 0) {
            int locateText;
            // The first setText picks the base wording by role; the second appends the bus name,
            // e.g. busName "R12" gives the base text followed by " (R12)".
            if (((HomeScreen) getActivity()).userInfo.getRoleId() == 4) {
                locateText = R.string.locate_your_vehicle;
            } else {
                locateText = R.string.locate_your_child_vehicle;
            }
            locateView.setText(locateText);
            locateView.setText(TextUtils.concat(
                    locateView.getText().toString(), " (", busName, ")"));
        }
        // The view is dimmed and can't be clicked while the request is in flight, so taps can't
        // start a second load; the callback restores it.
        locateView.setClickable(false);
        locateView.setAlpha(.5f);
        ApiRequest.getRouteStopages(getHomeScreen(), userInfo.getServerUrl(), busId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                // Exits before any UI work once the view has been destroyed, including before
                // re-enabling locateView.
                if (destroyed) return;
                locateView.setClickable(true);
                locateView.setAlpha(1f);
                if (success) {
                    try {
                        JSONObject response = new JSONObject((String) result);
                        if (response.getBoolean("success")) {
                            JSONObject jsonObject = response.getJSONObject("result");
                            JSONArray array = jsonObject.getJSONArray("Routes");
                            // Only the first route in "Routes" is used; an empty array throws
                            // JSONException, which is caught below.
                            jsonObject = array.getJSONObject(0);
                            serviceStatus = jsonObject.optInt("get_service_status");
                            serviceUrl = jsonObject.optString("service_url");
                            vehicleName = jsonObject.optString("name");
                            array = jsonObject.getJSONArray("stops");
                            // Cleared before refilling so that a reload replaces stops instead of
                            // adding duplicates.
                            stops.clear();
                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = array.getJSONObject(i);
                                // Stops with null coordinates, or with lat or lng at 0 or below,
                                // are skipped; e.g. lat 0.0 is dropped, so the list can be shorter
                                // than the array.
                                if (!jsonObject.isNull("lat") && !jsonObject.isNull("lng")
                                        && jsonObject.getDouble("lat") > 0 && jsonObject.getDouble("lng") > 0) {
                                    BusStop stop = new BusStop();
                                    stop.setAddress(jsonObject.getString("address"));
                                    stop.setLatLng(new LatLng(jsonObject.getDouble("lat"),
                                            jsonObject.getDouble("lng")));
                                    stops.add(stop);
                                }
                            }
                            if (open_map) startLocateVehicleActivity();
                            else drawStopMarkers();
                        } else
                            ToastUtils.showMessage(rootView, response.getString("message"));
                    } catch (JSONException e) {
                        // A malformed response only logs; the user gets no message, and the stops
                        // read so far stay in the list.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void drawStopMarkers() {
        // Any one of these being false makes the call do nothing; whichever callback finishes last
        // finds all four true and draws.
        if (map != null && mapLoaded && stops.size() >= 1 && !markersDrawn) {
            markersDrawn = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int j = 0; j < stops.size(); j++) {
                BusStop stop = stops.get(j);
                Marker stopMarker = map.addMarker(new MarkerOptions()
                        .position(stop.getLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop))
                        .title(stop.getAddress()));
                // first and last stops get a distinct icon
                if (j == 0 || j == stops.size() - 1) {
                    // With a single stop, j == 0 is also the last index, so that one stop gets the
                    // terminal icon.
                    stopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_terminal_stop));
                }
                builder.include(stop.getLatLng());
            }
            // The school is added so the camera frames both the route and the school.
            builder.include(schoolLocation);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The height is reduced by the size_240 dimension so the bounds fit the area above
            // that strip; 60 is the padding in pixels.
            int bottom = dm.heightPixels - mContext.getResources().getDimensionPixelSize(R.dimen.size_240);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(LocateVehicle.adjustBoundsForMaxZoomLevel(builder.build()), dm.widthPixels, bottom, 60));
        }
    }

    private HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get an empty layout; onViewAdded still looks up the map container
        // and locate view in whatever layout was inflated.
        boolean displayMap = UserInfo.getInstance(mContext).hasAccess();
        return inflater.inflate(displayMap ? R.layout.fragment_locate : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        // Resetting these flags lets a recreated view redraw markers on its new map instead of
        // keeping the previous view's state.
        destroyed = true;
        markersDrawn = false;
        mapLoaded = false;
        map = null;
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMaxZoomPreference(20);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Panning is turned off, so the small map shows only the area the camera moves to.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Set before parsing, so stops can still be drawn even if the school location
                // can't be read.
                mapLoaded = true;
                UserInfo userInfo = UserInfo.getInstance(mContext);
                if (userInfo.getSchoolLocation().length() > 0) {
                    try {
                        // The stored value is expected as "lat,lng", e.g. "12.5,45.25" gives
                        // LatLng(12.5, 45.25).
                        String latLng[] = userInfo.getSchoolLocation().split(",");
                        // Failures keep the previous schoolLocation, skip the school marker and
                        // zoom, and still draw the stops.
                        schoolLocation = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                    } catch (NumberFormatException e) {
                        drawStopMarkers();
                        ToastUtils.showMessage(rootView, "School location not available");
                        return;
                    } catch (NullPointerException e) {
                        drawStopMarkers();
                        ToastUtils.showMessage(rootView, "School location not available");
                        return;
                    } catch (Exception e) {
                        drawStopMarkers();
                        return;
                    }
                }
                map.addMarker(new MarkerOptions()
                        .position(schoolLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school_marker))
                        .title(userInfo.getSchoolName()));
                // Zooms to the school first; drawStopMarkers then moves the camera to the route
                // bounds if stops have already loaded.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(schoolLocation, 15.38f));
                drawStopMarkers();
            }
        });
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        destroyed = false;
        // A new map fragment replaces the container's content each time the view is set up;
        // onMapReady later receives its map.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mapFragment, mapFragment.getTag()).commit();
        mapFragment.getMapAsync(this);
        locateView = (MyTextView) view.findViewById(R.id.locate_your_bus);
        if (((HomeScreen) getActivity()).userInfo.getRoleId() == 4) {
            locateView.setText(R.string.locate_your_vehicle);
        }
        locateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Needs more than one stop to open the tracker directly; with zero or one stop it
                // reloads and opens the tracker once the load finishes.
                if (stops.size() > 1) {
                    v.setClickable(false);
                    v.setAlpha(.5f);
                    // The 150 ms disable stops a quick double tap from starting the activity
                    // twice.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                            v.setAlpha(1f);
                        }
                    }, 150L);
                    startLocateVehicleActivity();
                } else if (NetworkUtils.isConnected(mContext))
                    loadRouteStops(true);
                else
                    ToastUtils.showMessage(rootView, R.string.internet);
            }
        });
        // Stops kept from an earlier view are reused, so a recreated view loads only when the list
        // is empty.
        if (stops.size() < 1) {
            if (NetworkUtils.isConnected(mContext))
                loadRouteStops(false);
            else
                ToastUtils.showMessage(rootView, R.string.internet);
        }
    }
}
