/*
 * A started service that tracks the device location in static fields other code can read. On start
 * it seeds latitude and longitude from the last known fix. It then registers a high-accuracy
 * update callback that overwrites them on each result. isRunning follows the service lifecycle,
 * and onDestroy unregisters the callback.
 */
package com.cyrero.app.SupportRes.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper extends Service {



    // declare Location Provider Utama
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    public FusedLocationProviderClient lastLocationClient;

    /* ini merupakan variabel yang akan digunakan untuk menguji seberapa sering GPS berfungsi.
    * */
    public long interval = 3000, fastestInterval = interval * 2;
    /**
     * Static so any component can read the latest fix without binding. Both stay 0.0 until a first
     * fix arrives.
     */
    public static double longitude, latitude;

    /**
     * Set true in onStartCommand and false in onDestroy.
     */
    public static boolean isRunning = false;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service must be started with startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Removes the callback registered in onStartCommand, which stops the updates.
        locationClient.removeLocationUpdates(locationCallback);
    }

    @SuppressLint("MissingPermission")
    @Override // ini hampir sama dengan onCreate, tapi dipanggil ketika servis di start dengan fungsi startService()
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.isRunning = true;
        lastLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Asynchronous. It may finish after the first update, and it gives null when no cached fix
        // exists, in which case the fields are left alone.
        lastLocationClient.getLastLocation().addOnSuccessListener(location -> {
            if(location != null){
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("Loc1", latitude + "\n" + longitude);
            }
        });

        // konten yang dilakukan untuk mendapatkan update lokasi
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();
                double lat = location.getLatitude(), long_ = location.getLongitude();

                // uji perubahan lokasi
                if(latitude == lat && longitude == long_){

                    /* jika lokasi tidak berubah maka merupakan event diam.
                     *  jumlah permintaan GPS akan dikurangi jika tidak ada perubahan lokasi
                     * */
                    interval = 10000;
                    fastestInterval = 15000;

                }

                // Stored after the comparison, so the next result is compared against this one.
                latitude = lat; longitude = long_;
            }

        };

        // pengaturan locationRequest & premision
        LocationRequest locationRequest;

        // With the defaults, fastest interval gets 3000 ms and interval gets 6000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setFastestInterval(interval);
        locationRequest.setInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // A null looper means callbacks run on the calling thread's looper, here the main thread.
        locationClient.requestLocationUpdates(locationRequest,locationCallback, null);



        // If the system kills the service, it restarts it with a null intent, which this method
        // never reads.
        return START_STICKY;
    }

}
