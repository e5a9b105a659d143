// Stand-in for Google Play services Maps (SupportMapFragment): a fragment whose view draws the map
// stand-in's markers and polylines around the camera target, and which hands the map to getMapAsync callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) callback.onMapReady(map);
        else pending.add(callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback c : callbacks) c.onMapReady(map);
    }

    static final class MapView extends View {
        GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        }

        private float[] toScreen(LatLng p, CameraPosition c) {
            // Maps longitude and latitude linearly to pixels (256 * 2^zoom / 360 per degree) and
            // ignores bearing, unlike the real map's Mercator projection, which stretches latitude
            // away from the equator.
            double scale = 256 * Math.pow(2, c.zoom) / 360;
            return new float[]{(float) (getWidth() / 2f + (p.longitude - c.target.longitude) * scale),
                    (float) (getHeight() / 2f - (p.latitude - c.target.latitude) * scale)};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null) return;
            CameraPosition c = map.getCameraPosition();
            paint.setStyle(Paint.Style.STROKE);
            for (PolylineOptions line : map.polylines) {
                if (!line.isVisible()) continue;
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                float[] prev = null;
                for (LatLng p : line.getPoints()) {
                    float[] s = toScreen(p, c);
                    if (prev != null) canvas.drawLine(prev[0], prev[1], s[0], s[1], paint);
                    prev = s;
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            for (Marker m : map.markers) {
                if (m.getPosition() == null || !m.isVisible()) continue;
                float[] s = toScreen(m.getPosition(), c);
                Drawable icon = m.getIcon() == null ? null : ContextCompat.getDrawable(getContext(), m.getIcon().resourceId);
                if (icon == null) {
                    canvas.drawCircle(s[0], s[1], 12, paint);
                    continue;
                }
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                // The icon is centred on the point and the options' anchor is ignored, whereas the
                // real default anchor puts the icon's bottom centre on the point.
                icon.setBounds((int) s[0] - w / 2, (int) s[1] - h / 2, (int) s[0] + w / 2, (int) s[1] + h / 2);
                canvas.save();
                canvas.rotate(m.getRotation(), s[0], s[1]);
                icon.draw(canvas);
                canvas.restore();
            }
        }
    }
}
