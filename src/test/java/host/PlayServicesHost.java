/*
 * The shadows share last and callbacks with setLocation: a location request registers its callback
 * and, once a fix exists, receives it at once, while setLocation replaces the fix and calls each
 * registered callback synchronously on the caller's thread, ignoring the looper the request named.
 * removeLocationUpdates unregisters, and reset, which AppHost calls before each test, clears both.
 * The map shadows return an empty FrameLayout and call onMapReady before getMapAsync returns, with
 * a new MapHost map.
 */
package host;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services on a device, which the Robolectric host does not have: the services are present
 * (availability check), the fused location provider hands out the fix a run sets with {@link #setLocation}, and map
 * fragments and views render nothing but hand the app a {@link MapHost} map. Installed as Robolectric shadows
 * (src/test/resources/robolectric.properties).
 */
public class PlayServicesHost {

    /**
     * Null until setLocation, so getLastLocation then succeeds with a null result.
     */
    static Location last;
    static final List<LocationCallback> callbacks = Collections.synchronizedList(new ArrayList<>());

    /** Moves the device: the last location and every location request get this fix. */
    public static void setLocation(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        last = location;
        // Iterates a copy, so a callback that removes itself or registers another during delivery
        // does not disturb the loop; each callback gets its own LocationResult.
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }

    /**
     * Counts registrations not yet removed; a callback registered twice counts twice, and each
     * removal drops one.
     */
    public static int requestCount() {
        return callbacks.size();
    }

    public static void reset() {
        last = null;
        callbacks.clear();
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class FusedLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(last);
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // The request's settings and the looper are ignored; the returned task is already
            // complete.
            callbacks.add(callback);
            if (last != null) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(last)));
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            callbacks.remove(callback);
            return Tasks.forResult(null);
        }
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Nothing is rendered: the map fragment's view is an empty frame.
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            callback.onMapReady(MapHost.newMap());
        }
    }

    @Implements(MapView.class)
    public static class Map extends org.robolectric.shadows.ShadowViewGroup {
        /**
         * MapView's lifecycle forwarding is replaced by empty methods.
         */
        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
        }

        @Implementation
        protected void onResume() {
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onDestroy() {
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            callback.onMapReady(MapHost.newMap());
        }
    }
}
