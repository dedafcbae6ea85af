/*
 * Lets the user pick a point on a map and hands it back to the caller. onCreate sets up the
 * toolbar and asks the map fragment for its GoogleMap asynchronously. Only once the map is ready
 * does it centre the camera on LocationHelper's coordinates and connect the send button. Send
 * reads the camera target, returns it with RESULT_OK and finishes. The back arrow finishes without
 * setting a result.
 */
package com.cyrero.app.SupportRes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrero.app.R;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Started for a result by ShareDialogFragment. The map opens at the last known location, and the
 * point under the centre pin is returned as "coordinate" in the form "lat,lng".
 */
public class LocationShare extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Stays null until onMapReady runs. The click listener that reads it is only attached after it
     * is set.
     */
    public GoogleMap map;
    public Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_share);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Bagikan Lokasi");

        sendButton = findViewById(R.id.btnKirim);

        // The cast requires the layout's R.id.map to hold a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // LocationHelper's static latitude and longitude are read once, when the map
                // becomes ready, and are not followed later; 15f is the zoom level.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationHelper.latitude, LocationHelper.longitude), 15f));

                // The listener is attached inside onMapReady, so a tap before the map loads does
                // nothing instead of reading a null map.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatLng center = map.getCameraPosition().target;
                        Intent iResult = new Intent();
                        // Concatenating doubles uses Double.toString, so the decimal separator is
                        // always a dot, whatever the locale. For example, -5.15 and 119.44 give
                        // "-5.15,119.44".
                        iResult.putExtra("coordinate", center.latitude + "," + center.longitude);
                        setResult(RESULT_OK, iResult);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaves without calling setResult, so the caller receives RESULT_CANCELED and no
            // "coordinate" extra.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
