// Stand-in for the maps API's GoogleMap, in place of the renderer: it keeps the markers, the
// camera position and the listeners. Camera moves take effect at once and are reported to the
// camera listener; the visible region is worked out from the camera and the view's size. With
// the my-location layer on, locations come from the framework's LocationManager. A user's taps
// on a marker or its info window come in through clickMarker and clickInfoWindow.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    /** The map's view, set by SupportMapFragment while it has one. */
    View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private Location myLocation;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                if (infoWindowAdapter != null) {
                    infoWindow = infoWindowAdapter.getInfoWindow(this);
                    if (infoWindow == null) {
                        infoWindow = infoWindowAdapter.getInfoContents(this);
                    }
                }
            }
        };
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** The markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** A tap on a marker: its listener, or when that leaves the tap unhandled, the marker's window. */
    public void clickMarker(Marker marker) {
        // An unhandled tap only opens the window; the real map also centres the camera on the
        // marker.
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** The view of the info window shown last, as the renderer would draw it. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /** A tap on a marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // This ends at once: durationMs is unused, onFinish runs before this returns and onCancel
        // never runs. The real map calls onFinish only once the animation has ended.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The world is 256 dp wide at zoom 0 and twice as wide at each zoom level; a degree of
     * latitude is taken as a degree of longitude times the cosine of the latitude.
     */
    public Projection getProjection() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float width = view != null && view.getWidth() > 0 ? view.getWidth() / metrics.density : 320;
        float height = view != null && view.getHeight() > 0 ? view.getHeight() / metrics.density : 480;
        double degreesPerDp = 360 / (256 * Math.pow(2, cameraPosition.zoom));
        LatLng target = cameraPosition.target;
        double halfLongitude = width * degreesPerDp / 2;
        double halfLatitude = height * degreesPerDp * Math.cos(Math.toRadians(target.latitude)) / 2;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfLatitude, target.longitude - halfLongitude),
                new LatLng(target.latitude + halfLatitude, target.longitude + halfLongitude))));
    }

    /** Listens to every location provider while on; without permission no location comes. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        if (enabled) {
            for (String provider : manager.getAllProviders()) {
                try {
                    manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    if (myLocation == null) {
                        myLocation = manager.getLastKnownLocation(provider);
                    }
                } catch (RuntimeException e) {
                    // no permission for this provider, or it is not there
                }
            }
        }
    }

    /** Null until a location has come in. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** A new listener soon hears the known location, as with the map's own periodic updates. */
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        if (listener != null && myLocation != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onMyLocationChangeListener == listener) {
                        listener.onMyLocationChange(myLocation);
                    }
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // This listener is kept but never called, since no tap on the map itself comes in here.
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
