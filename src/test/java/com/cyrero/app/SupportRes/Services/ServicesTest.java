/*
 * Runs the app's location, geocoding and notification services inside Robolectric, on the device
 * AppHost prepares before each test: the fused provider starts at one fixed point and the geocoder
 * finds nothing. The tracking test follows MainActivity starting LocationHelper, fixes from
 * PlayServicesHost reaching LocationHelper's static coordinates, and teardown dropping every
 * location request. The geocoder tests drive GeocoderIntentService through geocode, which collects
 * the result code and message.
 */
package com.cyrero.app.SupportRes.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.cyrero.app.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import host.AppHost;
import host.DeviceGeocoder;
import host.PlayServicesHost;

public class ServicesTest extends AppHost {

    @Test
    public void mainTracksTheDeviceUntilItIsDestroyed() {
        // LocationHelper keeps its state in statics that can outlive a test, so they are cleared
        // first; zeroed coordinates also make the later asserts prove that a fix really arrived.
        LocationHelper.isRunning = false;
        LocationHelper.latitude = LocationHelper.longitude = 0;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the service MainActivity asks for without running it, so the test
        // builds LocationHelper from that very intent.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<LocationHelper> helper = Robolectric.buildService(LocationHelper.class, started).create().startCommand(0, 1);
        settle();
        // These are the coordinates AppHost.device hands the fused provider, delivered when
        // LocationHelper registers its request.
        assertEquals(-7.2575, LocationHelper.latitude, 1e-9);
        assertEquals(112.7521, LocationHelper.longitude, 1e-9);
        // setLocation calls every registered callback on this thread, so the new fix is visible
        // without waiting.
        PlayServicesHost.setLocation(-6.2, 106.8);
        assertEquals(-6.2, LocationHelper.latitude, 1e-9);
        assertEquals(106.8, LocationHelper.longitude, 1e-9);

        main.destroy();
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // Stopping is only recorded, so the test destroys the service itself; a request count of 0
        // then shows each registered callback was removed.
        helper.destroy();
        assertFalse(LocationHelper.isRunning);
        assertEquals(0, PlayServicesHost.requestCount());
    }

    @Test
    public void geocoderAnswersTheAddressLine() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Jl. Tunjungan 1, Surabaya");
        DeviceGeocoder.found = Collections.singletonList(address);
        Location at = new Location("fused");
        at.setLatitude(-7.2575);
        at.setLongitude(112.7521);
        assertEquals(Arrays.asList(0, "Jl. Tunjungan 1, Surabaya"), geocode(at));
    }

    @Test
    public void geocoderAnswersWhyNot() {
        // A null location and a location the geocoder finds nothing for (found stays empty from
        // AppHost.device) both answer code 1, each with its own message.
        assertEquals(Arrays.asList(1, "Location tidak ditemukan"), geocode(null));
        Location sea = new Location("fused");
        assertEquals(Arrays.asList(1, "Alamat tidak ditemukan"), geocode(sea)); // the device's geocoder finds nothing
    }

    List<Object> geocode(Location location) {
        // The receiver has no handler, so its result can arrive on the service's worker thread;
        // the list is synchronized and until polls for its two entries.
        List<Object> answer = Collections.synchronizedList(new ArrayList<>());
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Takes the bundle's first key, so the answer is [code, the one string the service
                // put in].
                answer.addAll(Arrays.asList(code, data.getString(data.keySet().iterator().next())));
            }
        };
        // the extras under the service's own keys (…RECEIVER, …LOCATION_DATA_EXTRA)
        Intent intent = new Intent(app, GeocoderIntentService.class) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                // Extras are matched by key suffix, so the test works without the service's full
                // key names; any other key gives null.
                return (T) (name.endsWith(".RECEIVER") ? receiver : name.endsWith(".LOCATION_DATA_EXTRA") ? location : null);
            }
        };
        Robolectric.buildService(GeocoderIntentService.class, intent).create().startCommand(0, 1);
        until(() -> answer.size() == 2);
        return answer;
    }

    @Test
    public void runningNoticeOpensMain() throws Exception {
        NotificationHelper helper = Robolectric.buildService(NotificationHelper.class).create().startCommand(0, 1).get();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Notification_Helper"));
        Notification notice = shadowOf(helper).getLastForegroundNotification();
        assertEquals("COD Market Sedang Berjalan....", shadowOf(notice).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
