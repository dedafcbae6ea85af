/*
 * Registers a new service under a category: the user types a name, picks a category from a spinner
 * filled from the server, and the save button sends both to api.saveJasa. onCreate creates the API
 * client before calling loadKategori, which fetches categories and puts a placeholder Katjasa in
 * front of them. The save handler reads the spinner's current item itself, checks the name and
 * category, and keeps the button disabled once a request is sent; DaftarJasaCallback gets the
 * activity to handle the reply. onActivityResult shows a toast when a started screen returns
 * result code 1.
 */
package com.cyrero.app.Model.Jasa;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.jasa.DaftarJasaCallback;
import app.jasa.Katjasa;
import app.network.ApiClient;
import com.google.android.gms.common.util.Strings;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DaftarJasaAct extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText namaInput;
    public Spinner kategoriSpinner;
    public ApiInterface api;
    public Button saveButton;
    /**
     * Holds only the header: fetched categories go into the adapter's own list, and loadKategori
     * reads the header from index 0.
     */
    public List<Katjasa> kategoriList = new ArrayList<>();
    public Katjasa selectedKategori = new Katjasa();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_jasa_act);
        //Custom Toolbar
        toolbar = findViewById(R.id.toolbar);
        //Inisialisasi Komponen
        api = ApiClient.createRetrofit().create(ApiInterface.class);
        namaInput = findViewById(R.id.edtNama);
        kategoriSpinner = findViewById(R.id.spnKat);
        saveButton = findViewById(R.id.btnPesan);
        //Set Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Mulai Mendaftar");
        //Set Komponen
        loadKategori();
        saveButton.setEnabled(true);
        kategoriSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so it is not stored; the save handler reads the
                // selection again in any case.
                if (i > 0) {
                    selectedKategori = (Katjasa) kategoriSpinner.getSelectedItem();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Resets to the header and an empty category, so a save made while nothing is
                // selected fails the check below.
                adapterView.setSelection(0);
                selectedKategori = new Katjasa();
            }
        });
        saveButton.setOnClickListener(v -> {
            // Disabled first so repeated taps cannot send the same save twice; only the validation
            // failure path below enables it again.
            saveButton.setEnabled(false);
            String namaStore = namaInput.getText().toString().trim();
            // getSelectedItem returns null before loadKategori has set an adapter, which is why
            // null is checked next; with the header selected, its id is what gets checked.
            selectedKategori = (Katjasa) kategoriSpinner.getSelectedItem();
            // A Katjasa whose id is null, such as the blank one created when nothing is
            // selected, counts as no category chosen and shows the toast.
            if (Strings.isEmptyOrWhitespace(namaStore) || selectedKategori == null || selectedKategori.getId() == null){
                Toast.makeText(DaftarJasaAct.this,"Harap isi semua form",Toast.LENGTH_LONG).show();
                saveButton.setEnabled(true);
            } else {
                // The category id comes first, then the trimmed name.
                api.saveJasa(selectedKategori.getId(),namaStore).enqueue(new DaftarJasaCallback(this));
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadKategori(){
        Katjasa header = new Katjasa();
        header.setName("--Pilih Kategori Jasa--");

        // A list with more than one entry is cleared; with exactly one entry the existing header
        // is kept and the new one is not added.
        if (kategoriList.size()>1)
            kategoriList.clear();

        if (kategoriList.size()==0){
            kategoriList.add(header);
        }

        Call<Feedback<List<Katjasa>>> call = api.getKatjasa();
        call.enqueue(new Callback<Feedback<List<Katjasa>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Katjasa>>> call, Response<Feedback<List<Katjasa>>> response) {
                if (response.isSuccessful()){
                    if (response.body().isStatus()){
                        // Sukses
                        ArrayAdapter<Katjasa> kategoriAdapter = new ArrayAdapter<>(DaftarJasaAct.this,
                                R.layout.tv_layout,response.body().getValue());
                        // The header goes first, so position 0 means no category chosen.
                        kategoriAdapter.insert(kategoriList.get(0), 0);
                        // Setting the adapter selects position 0, the header, until the user picks
                        // a category.
                        kategoriSpinner.setAdapter(kategoriAdapter);
                    }
                    else {
                        // Gagal Request
                        AppUtils.showRequestError(DaftarJasaAct.this,response.body().getErrorMessage());
                    }
                }
                else {
                    // Gagal Koneksi
                    AppUtils.showConnectionError(DaftarJasaAct.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Katjasa>>> call, Throwable e) {
                // Gagal Terhubung
                AppUtils.showConnectionErrorDialog(DaftarJasaAct.this);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 counts; Activity.RESULT_OK is -1, so a screen finishing with RESULT_OK shows
        // no toast here.
        if (resultCode == 1){
            Toast.makeText(this,"Sukses",Toast.LENGTH_LONG).show();
        }
    }
}
