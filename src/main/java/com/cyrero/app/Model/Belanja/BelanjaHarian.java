/*
 * Shows a list of Wh entries fetched from the server for the device's position, and keeps the
 * location service running. onCreate wires the views, starts loadWarehouses and then calls
 * checkLocationService, so the first request uses whatever coordinates LocationHelper holds at
 * that moment. loadWarehouses switches between the progress bar, the main layout and the fail
 * layout, and the refresh button runs it again. When GPS is off, a dialog opens the system
 * location settings with request code 0. onActivityResult repeats that check on return, until GPS
 * is on or the user declines, which closes the screen.
 */
package com.cyrero.app.Model.Belanja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shopping.adapter.WarehouseAdapter;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.Services.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BelanjaHarian extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity currentActivity;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    /**
     * Replaced as a whole by the server's list on each successful response.
     */
    public List<Wh> whList = new ArrayList<>();
    public WarehouseAdapter adapter;
    public ProgressBar progressBar;
    public ApiInterface apiInterface;
    public LinearLayout mainLayout, failLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_belanja_harian);

        currentActivity = this;
        mainLayout = findViewById(R.id.llmain);

        toolbar     = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's action bar here because setSupportActionBar
        // was called just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Pilih Toko");

        recyclerView        = findViewById(R.id.rvWh);
        progressBar         = findViewById(R.id.pBar);
        Button btnRefresh   = findViewById(R.id.btnRefresh);
        // Retry hook: it sends the request again, which first resets the views to the loading
        // state.
        btnRefresh.setOnClickListener(v -> loadWarehouses());
        failLayout          = findViewById(R.id.llFail);
        progressBar         = findViewById(R.id.pBar);
        LinearLayout llKosong      = findViewById(R.id.llKosong);

        loadWarehouses();

        MainActivity.permitAllThreadPolicy();
        checkLocationService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts LocationHelper only when GPS is on and its static isRunning flag is false, so
     * startService is not called again while that flag is set. Otherwise it asks the user to
     * enable location: declining closes the activity, and accepting opens the location settings
     * under request code 0, whose return is handled in onActivityResult.
     */
    public final void checkLocationService() {
        final Intent locServ = new Intent(this, LocationHelper.class);
        if (AppUtils.isGpsEnabled(this)) {
            if(!LocationHelper.isRunning) startService(locServ);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BelanjaHarian.this);
            builder.setTitle("Nyalakan Lokasi");
            builder.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
            builder.setNegativeButton("Jangan Sekarang", (dialog, which) -> {
                dialog.cancel();
                finish();
            });
            builder.setPositiveButton("Aktifkan", (dialog, which) -> {
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(viewIntent, 0);
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the location settings screen, is handled; the result code is
        // ignored because the GPS state is read again directly.
        if (requestCode == 0) {
            final Intent locServ = new Intent(BelanjaHarian.this, LocationHelper.class);
            // GPS is still off, so the same dialog is shown again; the user can go back to
            // settings as often as needed, or decline and close the screen.
            if (!AppUtils.isGpsEnabled(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BelanjaHarian.this);
                builder.setTitle("Nyalakan Lokasi");
                builder.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
                builder.setNegativeButton("Jangan Sekarang", (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
                builder.setPositiveButton("Aktifkan", (dialog, which) -> {
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(viewIntent, 0);
                });
                builder.show();
            } else {
                // This path checks whether the service runs through AppUtils.isServiceRunning
                // rather than LocationHelper.isRunning.
                if(!AppUtils.isServiceRunning(LocationHelper.class, this)) startService(locServ);
            }
        }
    }

    /**
     * Asks for the Wh list near LocationHelper's static latitude and longitude as read at call
     * time. Retrofit's enqueue runs the call in the background and delivers the callbacks later on
     * Android's main thread, so the loading state set here stays visible until one of them runs.
     */
    public final void loadWarehouses() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        // A new Retrofit service is built on every call.
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        Call<Feedback<List<Wh>>> call = apiInterface.getWh(LocationHelper.latitude, LocationHelper.longitude);
        call.enqueue(new Callback<Feedback<List<Wh>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Wh>>> call, Response<Feedback<List<Wh>>> response) {
                // When the HTTP call succeeds, the body's status flag decides whether the list is
                // shown or the screen closes with the server's error message; an HTTP error status
                // shows a connection error and closes the screen.
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        mainLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        whList = response.body().getValue();
                        Log.e("Size", response.body().getValue().size() + " " + LocationHelper.latitude + " " + LocationHelper.longitude);
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(BelanjaHarian.this, LinearLayoutManager.VERTICAL);
                        recyclerView.addItemDecoration(dividerItemDecoration);
                        // The adapter wraps the list just stored in whList, so it shows exactly
                        // the returned warehouses.
                        adapter = new WarehouseAdapter(whList);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setLayoutManager(new LinearLayoutManager(BelanjaHarian.this));

                    } else {
                        // The server reported a failure in the body, so the screen closes and the
                        // message from getErrorMessage is shown.
                        finish();
                        AppUtils.showRequestError(BelanjaHarian.this, response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(BelanjaHarian.this);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Wh>>> call, Throwable t) {
                // No response arrived at all. Unlike with an HTTP error, the screen stays open and
                // shows the fail layout, whose refresh button retries the request.
                progressBar.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                Log.e("Trace", String.valueOf(t.getMessage()));
                AppUtils.showConnectionErrorDialog(BelanjaHarian.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow only closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
