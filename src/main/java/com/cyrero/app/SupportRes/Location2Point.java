/*
 * Map screen where the user picks a delivery point and gets it back as the activity result. The
 * origin coordinates arrive in the intent and are marked on the map, while the camera starts at
 * the coordinates held in LocationHelper. The user moves the map under a fixed centre pin: the
 * camera-move listener switches the pin to a "moving" look, and the camera-idle listener takes the
 * map centre, reverse-geocodes it for the address label and rebinds the save button. Saving
 * returns latitude_kirim, longitude_kirim and alamat_kirim with result code 1. The cameraMoving
 * flag and the chosen point are fields shared by these listeners.
 */
package com.cyrero.app.SupportRes;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import com.cyrero.app.R;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Location2Point extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView alamatBeliView, alamatKirimView;
    public GoogleMap map;
    public List<Address> addresses = new ArrayList<>();
    public Geocoder geocoder;
    /**
     * Chosen delivery point; they stay 0 until the camera first comes to rest, because only the
     * idle listener writes them.
     */
    public double latitudeKirim, longitudeKirim;
    public String alamatKirim;
    public ImageView basketImage;
    /**
     * Set true by the move listener and false by the idle listener, which only updates the chosen
     * point while it is false.
     */
    public boolean cameraMoving = false;
    /**
     * Measured width of the pin circle, written by the one-shot layout listener that setPinLayout
     * registers.
     */
    public int viewWidth;
    public ProgressBar progressBar;
    public FrameLayout pinViewCircle;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location2_point);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Pilih Lokasi");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        alamatBeliView = findViewById(R.id.tvAlamatBeli);
        alamatKirimView = findViewById(R.id.tvAlamatKirim);
        progressBar = findViewById(R.id.profile_loader);
        pinViewCircle = findViewById(R.id.pin_view_circle);
        basketImage = findViewById(R.id.imgBasket);
        saveButton = findViewById(R.id.btnSimpan);
        final SquareImage markerAsal = findViewById(R.id.imgAsal);

        // getDoubleExtra falls back to 0 when an extra is missing, so a missing origin becomes
        // latitude 0, longitude 0 rather than null.
        final Double latitudeAsal = getIntent().getDoubleExtra("latitude_asal", 0);
        final Double longitudeAsal = getIntent().getDoubleExtra("longitude_asal", 0);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All map setup waits for this callback, so map and geocoder stay null until the map is
        // ready.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Enabling the my-location layer needs location permission to have been granted
                // before this screen opens.
                map.setMyLocationEnabled(true);
                Log.e("Kordinat", String.valueOf(latitudeAsal) + " " + String.valueOf(longitudeAsal));
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                MapsInitializer.initialize(Location2Point.this);

                geocoder = new Geocoder(Location2Point.this, Locale.getDefault());
                // Each lookup asks for at most one result and reads entry 0; an empty result or a
                // geocoder error jumps to the empty catch, leaving the labels as they were. Both
                // lookups share this try, so a failed origin lookup also skips the delivery label.
                try {
                    List<Address> alamatBeli = geocoder.getFromLocation(latitudeAsal, longitudeAsal, 1);
                    alamatBeliView.setText(alamatBeli.get(0).getAddressLine(0));
                    // The starting delivery address is looked up from LocationHelper's static
                    // coordinates, the same point the camera starts on.
                    addresses = geocoder.getFromLocation(LocationHelper.latitude, LocationHelper.longitude, 1);
                    alamatKirimView.setText(addresses.get(0).getAddressLine(0));
                } catch (Exception e) {
                }

                // Markers and camera moves wait until the map has finished loading and rendering.
                map.setOnMapLoadedCallback(() -> {
                    LatLng asalLoc = new LatLng(latitudeAsal, longitudeAsal);
                    // IconGenerator draws the background_asal drawable into a bitmap, and its
                    // anchor values place that bubble's tip exactly on the origin point.
                    IconGenerator asalMarker = new IconGenerator(Location2Point.this);
                    asalMarker.setBackground(getResources().getDrawable(R.drawable.background_asal));
                    MarkerOptions asalMarkerOption = new MarkerOptions();
                    asalMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(asalMarker.makeIcon()));
                    asalMarkerOption.position(asalLoc);
                    asalMarkerOption.anchor(asalMarker.getAnchorU(), asalMarker.getAnchorV());

                    map.addMarker(asalMarkerOption);
                    // A second, default marker at the same origin point carries the title shown
                    // when it is tapped.
                    map.addMarker(new MarkerOptions().position(asalLoc).title("Warehouse"));
                    // The camera jumps at once to the buyer's coordinates, then animates the zoom
                    // to level 20.
                    CameraUpdate buyerLoc = CameraUpdateFactory.newLatLng(new LatLng(LocationHelper.latitude, LocationHelper.longitude));
                    CameraUpdate mapZoom = CameraUpdateFactory.zoomTo(20f);
                    map.moveCamera(buyerLoc);
                    map.animateCamera(mapZoom);
                    // Runs repeatedly while the map moves: shows the spinner, hides the basket
                    // icon, swaps in the "moving" circle and resets the pin layout.
                    map.setOnCameraMoveListener(() -> {
                        cameraMoving = true;
                        progressBar.setVisibility(View.VISIBLE);
                        basketImage.setVisibility(View.GONE);

                        Drawable pinCircleBg;
                        // getDrawable with a Theme argument exists only from API 21 (Lollipop);
                        // older devices use the one-argument overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            pinCircleBg = getApplicationContext().getResources().getDrawable(R.drawable.circle_background_moving, null);
                        } else {
                            pinCircleBg = getApplicationContext().getResources().getDrawable(R.drawable.circle_background_moving);
                        }
                        pinViewCircle.setBackground(pinCircleBg);
                        setPinLayout(false);
                    });
                    // Runs once the camera stops: restores the pin, then takes the screen centre
                    // (the camera target) as the candidate delivery point.
                    map.setOnCameraIdleListener(() -> {
                        cameraMoving = false;
                        progressBar.setVisibility(View.VISIBLE);

                        setPinLayout(true);

                        LatLng center = map.getCameraPosition().target;
                        if (center != null) {
                            Drawable pinCircleBg;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                pinCircleBg = getApplicationContext().getResources().getDrawable(R.drawable.circle_background_kirim, null);
                            } else {
                                pinCircleBg = getApplicationContext().getResources().getDrawable(R.drawable.circle_background_kirim);
                            }
                            pinViewCircle.setBackground(pinCircleBg);
                            if (!cameraMoving) {
                                latitudeKirim = center.latitude;
                                longitudeKirim = center.longitude;
                                progressBar.setVisibility(View.GONE);
                                basketImage.setVisibility(View.VISIBLE);
                                // Reverse-geocodes the resting centre; e.g. resting at -6.2, 106.8
                                // stores those coordinates and shows the first address line the
                                // geocoder returns for them.
                                try {
                                    List<Address> kirimAddresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
                                    alamatKirim = kirimAddresses.get(0).getAddressLine(0);
                                    alamatKirimView.setText(kirimAddresses.get(0).getAddressLine(0));
                                } catch (Exception e) {
                                    // no address found for this point: none of the previous point stays
                                    alamatKirim = null;
                                    alamatKirimView.setText(null);
                                }
                                // The listener is set again on every idle, and it reads the fields
                                // when clicked, so saving always returns the last resting point;
                                // before the first idle this code has set no listener on the
                                // button.
                                saveButton.setOnClickListener(v -> {
                                    Intent iResult = new Intent();
                                    iResult.putExtra("latitude_kirim", latitudeKirim);
                                    iResult.putExtra("longitude_kirim", longitudeKirim);
                                    iResult.putExtra("alamat_kirim", alamatKirim);
                                    // Result code 1 is not Activity.RESULT_OK (-1), so the caller
                                    // has to test for 1 to read these extras.
                                    setResult(1, iResult);
                                    finish();
                                });
                            }
                        }
                    });
                });
            }
        });
    }

    // Resets the pin circle to wrap its content and records its measured width after layout.
    public final void setPinLayout(boolean addArrowIcon) {
        // The pin's layout params are edited in place and applied again below, which triggers the
        // new layout pass.
        FrameLayout.LayoutParams animPinViewParams = (FrameLayout.LayoutParams) pinViewCircle.getLayoutParams();
        ViewTreeObserver pinViewTreeObserver = pinViewCircle.getViewTreeObserver();
        // A new listener is registered on every call; removing itself on its first run makes each
        // one fire exactly once.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pinViewCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = pinViewCircle.getMeasuredWidth();
            }
        };
        pinViewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        // Clears the top margin and wraps both sizes to the content; setLayoutParams requests a
        // layout, which then fires the listener above.
        animPinViewParams.topMargin = 0;
        animPinViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animPinViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        pinViewCircle.setLayoutParams(animPinViewParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen, setting no result, so the caller sees a
        // cancel.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
