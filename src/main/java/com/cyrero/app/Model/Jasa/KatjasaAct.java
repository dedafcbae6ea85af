/*
 * Shows a list of service categories fetched from the server and opens the item list for the
 * chosen category. onCreate binds the views, builds the Retrofit service, starts the first load
 * and then checks location. loadKatjasa switches between the progress bar, the failure panel and
 * the empty panel depending on the response, and the refresh button runs it again. When GPS is
 * off, a dialog sends the user to the system location settings with request code 0.
 * onActivityResult checks again on return, so the prompt repeats until location is on or the user
 * declines, which closes the screen.
 */
package com.cyrero.app.Model.Jasa;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.jasa.Katjasa;
import app.jasa.KategoriAdapter;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.Services.LocationHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class KatjasaAct extends AppCompatActivity {
    public Button refreshButton;
    public LinearLayout failLayout;
    public KategoriAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Holds the categories from the last non-empty successful load, and the adapter is built over
     * this same list.
     */
    public List<Katjasa> items;
    /**
     * This is created once in onCreate and must be set before loadKatjasa runs.
     */
    public ApiInterface apiService;
    public Toolbar toolbar;
    public TextView nullText;
    public LinearLayout emptyLayout;

    /**
     * Starts LocationHelper only when GPS is on and the service's isRunning flag is not set, so
     * calling this again does not start it twice. With GPS off it asks the user instead, and the
     * positive choice opens the location settings with request code 0 for onActivityResult.
     */
    public final void requestLocation(){
        Intent intent = new Intent(KatjasaAct.this, LocationHelper.class);
        boolean gps_enabled;
        gps_enabled = AppUtils.isGpsEnabled(this);
        if (gps_enabled){
            if (!LocationHelper.isRunning)
                startService(intent);
        }else {
            AlertDialog.Builder locationRequestDialog = new AlertDialog.Builder(this);
            locationRequestDialog.setTitle("Nyalakan Lokasi");
            locationRequestDialog.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
            // Declining closes the whole screen, not just the dialog.
            locationRequestDialog.setNegativeButton("Jangan Sekarang", (dialog, id) -> {
                dialog.cancel();
                finish();
            });
            locationRequestDialog.setPositiveButton("Aktifkan", (dialog, id) -> {
                Intent intents = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intents, 0);
            });
            locationRequestDialog.show();
        }
    }

    /**
     * Enqueues the request and returns at once, and the callbacks update the views later. The
     * failure panel is hidden first so that a retry clears the previous failure while the progress
     * bar shows.
     */
    public final void loadKatjasa(){
        progressBar.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        Call<Feedback<List<Katjasa>>> call = apiService.getKatjasa();
        call.enqueue(new retrofit2.Callback<Feedback<List<Katjasa>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Katjasa>>> call, Response<Feedback<List<Katjasa>>> response) {
                // A non-2xx response shows the connection error and the failure panel, whose
                // refresh button retries, and returns.
                if (!response.isSuccessful()){
                    AppUtils.showConnectionError(KatjasaAct.this);
                    progressBar.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // The HTTP call succeeded, and the body's status flag decides whether the server
                // accepted it. A false status shows the server's error message and the failure
                // panel.
                if(response.body().isStatus()){
                    // A non-empty list gets a fresh adapter and layout manager over the new list,
                    // so each reload shows the server's current data.
                    if (response.body().getValue().size()>0){
                        DividerItemDecoration itemDecoration = new DividerItemDecoration(KatjasaAct.this, DividerItemDecoration.VERTICAL);
                        recyclerView.addItemDecoration(itemDecoration);
                        progressBar.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        items = response.body().getValue();
                        adapter = new KategoriAdapter(items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(KatjasaAct.this));
                        adapter.setListener(new KategoriAdapter.OnKategoriClickListener() {
                            @Override
                            public void onKategoriSelected(Katjasa kategori) {
                                // The chosen category's id is passed under the key "kat".
                                Intent intent = new Intent(KatjasaAct.this, ItemjasaAct.class);
                                intent.putExtra("kat", kategori.getId());
                                startActivity(intent);
                            }
                        });
                    }else if (response.body().getValue().size()<=0){
                        progressBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        nullText.setText("Yaahh, Apa yang kamu inginkan Belum tersedia\n silahkan memilih layanan lain dari kami yaa...");
                    }
                } else {
                    AppUtils.showRequestError(KatjasaAct.this, response.body().getErrorMessage());
                    progressBar.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Katjasa>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                AppUtils.showConnectionErrorDialog(KatjasaAct.this);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                Intent intent = new Intent(KatjasaAct.this, LocationHelper.class);
                boolean gps_enabled;
                gps_enabled = AppUtils.isGpsEnabled(this);
                if (gps_enabled){
                    if (!AppUtils.isServiceRunning(LocationHelper.class, this)) {
                        startService(intent);
                    }
                }else {
                    AlertDialog.Builder locationRequestDialog = new AlertDialog.Builder(this);
                    locationRequestDialog.setTitle("Nyalakan Lokasi");
                    locationRequestDialog.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
                    locationRequestDialog.setNegativeButton("Jangan Sekarang", (dialog, id) -> {
                        dialog.cancel();
                        finish();
                    });
                    locationRequestDialog.setPositiveButton("Aktifkan", (dialog, id) -> {
                        Intent intents = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intents, 0);
                    });
                    locationRequestDialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kat_jasa);
        toolbar = findViewById(R.id.toolbar_katjasa);
        setSupportActionBar(toolbar);
        refreshButton = findViewById(R.id.btnRefresh);
        failLayout = findViewById(R.id.llFail);
        progressBar = findViewById(R.id.pBarKatjasa);
        emptyLayout = findViewById(R.id.llKosong);
        nullText = findViewById(R.id.tvNull);
        recyclerView = findViewById(R.id.rvKatjasa);

        MainActivity.permitAllThreadPolicy();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Daftar Kategori");

        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        loadKatjasa();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadKatjasa();
            }
        });
        requestLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
