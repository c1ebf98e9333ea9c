/*
 * Stand-in for Google Maps (not available here): a map that draws no tiles. Each added marker is an
 * ImageView of its icon in the map fragment's view; a tap on it calls the marker-click listener (and
 * shows the marker's info window when there is none or it returns false). An info window is the
 * adapter's view placed in the same view; a tap on it calls the info-window-click listener. The camera
 * keeps the last position set; snapshot draws the map's view into a Bitmap.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_SATELLITE = 2;

    public static final int MAP_TYPE_TERRAIN = 3;

    public static final int MAP_TYPE_HYBRID = 4;

    private final FrameLayout view;

    private final UiSettings uiSettings = new UiSettings();

    private final List<PolylineOptions> polylines = new ArrayList<>();

    private final List<Circle> circles = new ArrayList<>();

    private int mapType = MAP_TYPE_NORMAL;

    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    private OnMarkerClickListener onMarkerClickListener;

    private OnInfoWindowClickListener onInfoWindowClickListener;

    private InfoWindowAdapter infoWindowAdapter;

    private View infoWindow;

    private Marker infoWindowMarker;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setIndoorEnabled(boolean enabled) {
        // this map has no buildings to show inside
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        // the listener declares no method, so there is nothing to call
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Unlike a real map, every marker icon sits at the centre of the view whatever its position,
     * so only the number of icons carries meaning.
     */
    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        MapMarker marker = new MapMarker(options, icon);
        icon.setOnClickListener(marker);
        view.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        return marker;
    }

    /**
     * Polylines are only kept, never drawn, and no Polyline is returned, unlike the real map.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * The options are ignored, so the circle gets no centre, radius or colours, while the real map
     * builds the circle from them.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle();
        circles.add(circle);
        return circle;
    }

    public void clear() {
        view.removeAllViews();
        infoWindow = null;
        infoWindowMarker = null;
        polylines.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * The camera jumps at once; the real map moves it over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The callback runs before snapshot returns and the bitmap holds only the views drawn here,
     * while the real map calls back later with the rendered map.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private class MapMarker extends Marker implements View.OnClickListener {

        MapMarker(MarkerOptions options, ImageView icon) {
            super(options, icon);
        }

        @Override
        public void onClick(View v) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(this)) {
                showInfoWindow();
            }
        }

        @Override
        public void showInfoWindow() {
            // one info window at a time, as on a real map
            if (infoWindow != null) {
                view.removeView(infoWindow);
            }
            // With no adapter this throws, and a null from getInfoContents fails at addView; the
            // real map falls back to its default window with the title and snippet.
            infoWindow = infoWindowAdapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(this);
            }
            infoWindowMarker = this;
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(MapMarker.this);
                    }
                }
            });
            view.addView(infoWindow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }

        @Override
        public void hideInfoWindow() {
            if (infoWindowMarker == this) {
                view.removeView(infoWindow);
                infoWindow = null;
                infoWindowMarker = null;
            }
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
