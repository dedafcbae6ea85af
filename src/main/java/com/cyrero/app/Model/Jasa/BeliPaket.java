/*
 * Shows the packages of one service in a spinner and sends a purchase request for the one the user
 * picks. onCreate binds the views and creates the API client, starts the asynchronous loadPaket,
 * then sets the spinner and button listeners. loadPaket keeps a placeholder JasaSummary at
 * position 0 and appends the server's packages after it, which is why the selection listener skips
 * position 0. A pick copies the package into selectedPaket and shows its price, image count and
 * view count. The buy button sends setJasa.currentItem's id with selectedPaket's id and hands the
 * reply to BuyPackageCallback.
 */
package com.cyrero.app.Model.Jasa;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.jasa.BuyPackageCallback;
import app.jasa.JasaSummary;
import app.network.ApiClient;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick and buy a package for the service held in setJasa.currentItem. The id passed
 * as "extra" is used only to load the package list.
 */
public class BeliPaket extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView namaText, jmlViewText, jmlImgText, totalView;
    public Spinner paketSpinner;
    public Button buyButton;
    public ApiInterface api;
    public List<JasaSummary> paketList = new ArrayList<>();
    public int jasaId;
    /**
     * Price of the chosen package, shown through AppUtils.formatCurrency; it starts at 0 so the
     * total reads as zero until a package is picked.
     */
    public Long total = 0L;
    public JasaSummary selectedPaket = new JasaSummary();

    /**
     * Set true by the first buy tap; while it is true, later taps only show a toast instead of
     * sending another purchase.
     */
    public boolean requesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_paket);
        // Inisialisasi Komponen
        toolbar = findViewById(R.id.toolbar);
        // Created before loadPaket runs at the end of setup, because loadPaket calls api.getPaket.
        api = ApiClient.createRetrofit().create(ApiInterface.class);
        namaText = findViewById(R.id.tvNama);
        paketSpinner = findViewById(R.id.spnPaket);
        totalView = findViewById(R.id.tvTotal);
        buyButton = findViewById(R.id.btnPesan);
        jmlViewText = findViewById(R.id.jmlView);
        jmlImgText = findViewById(R.id.jmlImg);

        // Init Intent
        jasaId = getIntent().getIntExtra("extra", 0);
        // setJasa.currentItem is static state read here and again on buy, so it must be set before
        // this screen opens.
        namaText.setText(setJasa.currentItem.getNama());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Mulai Mendaftar");
        // Returns at once; the spinner gets its adapter only when the package reply arrives.
        loadPaket();

        /*Set Elemen*/
        totalView.setText(AppUtils.formatCurrency(total));
        jmlViewText.setText("0");
        jmlImgText.setText("0");
        buyButton.setEnabled(true);
        paketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder header, so picking it leaves the previous package,
                // total and counts on screen.
                if (i > 0) {
                    selectedPaket = (JasaSummary) paketSpinner.getSelectedItem();
                    total = selectedPaket.getPrice();
                    totalView.setText(AppUtils.formatCurrency(total));
                    jmlImgText.setText(String.valueOf(selectedPaket.getImageCount()));
                    jmlViewText.setText(String.valueOf(selectedPaket.getViewCount()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        buyButton.setOnClickListener(v -> {
            if (!requesting) {
                requesting = true;
                // A new ApiInterface is built for each purchase, replacing the one from onCreate.
                api = ApiClient.createRetrofit().create(ApiInterface.class);
                // The service id comes from setJasa.currentItem, not from jasaId. Before any
                // package is picked, selectedPaket is the empty JasaSummary created with the
                // field.
                api.beliPaket(setJasa.currentItem.getJasaId(),
                        selectedPaket.getId()).enqueue(new BuyPackageCallback(BeliPaket.this));
            } else
                Toast.makeText(BeliPaket.this,"Sedang Memproses Permintaan...", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar back arrow is delivered as android.R.id.home and just closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadPaket(){
        JasaSummary header = new JasaSummary();
        header.setName("--Pilih paket berlangganan--");

        // Example: with three entries left from a load, the list is cleared and a fresh header is
        // added; with exactly one entry, the old header is kept and this new one is dropped.
        if (paketList.size() > 1)
            paketList.clear();

        if (paketList.size()==0){
            paketList.add(header);
        }

        // jasaId is 0 when the intent had no "extra".
        Call<Feedback<List<JasaSummary>>> call = api.getPaket(jasaId);
        call.enqueue(new Callback<Feedback<List<JasaSummary>>>() {
            @Override
            public void onResponse(Call<Feedback<List<JasaSummary>>> call, Response<Feedback<List<JasaSummary>>> response) {
                if (response.isSuccessful()){
                    if (response.body().isStatus()){
                        // Sukses
                        paketList.addAll(response.body().getValue());
                        // The adapter wraps paketList itself, so the header stays at position 0
                        // ahead of the packages in server order, and each entry is shown by its
                        // toString().
                        ArrayAdapter<JasaSummary> adapter = new ArrayAdapter<>(BeliPaket.this,
                                R.layout.tv_layout,paketList);
                        paketSpinner.setAdapter(adapter);
                    }
                    else {
                        // Gagal Request
                        AppUtils.showRequestError(BeliPaket.this,response.body().getErrorMessage());
                    }
                }
                else {
                    // Gagal Koneksi
                    AppUtils.showConnectionError(BeliPaket.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<JasaSummary>>> call, Throwable e) {
                // Gagal Terhubung
                AppUtils.showConnectionErrorDialog(BeliPaket.this);
            }
        });
    }
}
