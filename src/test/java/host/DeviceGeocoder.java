/*
 * getFromLocation ignores its coordinates and maxResults and returns the shared list itself, so a
 * run sets found before the app geocodes, and a list longer than maxResults is returned whole.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's geocoder backend (the platform's address lookup service): every Geocoder the app makes
 * answers from the one list a run sets in {@link #found} (Robolectric's ShadowGeocoder keeps its answer per
 * instance, and the app makes its own). By default it finds nothing, as ShadowGeocoder does; AppHost empties it
 * before each test. Installed as a Robolectric shadow (src/test/resources/robolectric.properties).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Static, so it outlives a test unless reset.
     */
    public static List<Address> found = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return found;
    }
}
