/*
 * Activity that shows the brands for one store and category in a two-column grid. onCreate sets up
 * the toolbar with the title from the "judul" extra, starts loadMerek, and places a checkout bar
 * in R.id.llfrag when the shared cart in ScreenPause has entries. loadMerek reads both ids from
 * the intent, sends one Retrofit request and passes the resulting brands, along with both ids, to
 * a BrandAdapter.
 */
package com.cyrero.app.Model.Belanja;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ui.CheckOutFragment;
import app.shopping.adapter.BrandAdapter;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MerekAct extends AppCompatActivity implements CheckOutFragment.OnFragmentInteractionListener{

    public RecyclerView merekList;
    public ProgressBar progressBar;
    public ApiInterface apiService;
    public BrandAdapter merekAdapter;
    public Long whId, katId;
    public Toolbar toolbar;
    /**
     * Brand image URL prefix, set on every loadMerek call from the API base plus
     * "v1/list/merek/image/"; being static, it is shared by every instance.
     */
    public static String imageBaseUrl;

    /**
     * Assigned the activity itself in onCreate, so the latest created MerekAct can be reached
     * statically.
     */
    public static Activity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merek);
        instance =this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // The title comes from the launching intent's "judul" extra.
        String judul = getIntent().getStringExtra("judul");
        getSupportActionBar().setTitle(judul);
        merekList = findViewById(R.id.rvMerek);

        progressBar = findViewById(R.id.pBar);

        Button btnRefresh = findViewById(R.id.btnRefresh);
        LinearLayout failLayout = findViewById(R.id.llFail);
        progressBar = findViewById(R.id.pBar);
        LinearLayout kosong = findViewById(R.id.llKosong);
        loadMerek();
        // Builds the same bar as mode 1 in KategoriAct: the count is the number of idMap entries
        // and the total is cartTotal. For example, 2 entries and 30000 give jumlah=2 and
        // duit=30000.
        if (ScreenPause.idMap.size() > 0) {
            Long jumlah = (long) ScreenPause.idMap.size();
            Long duit = ScreenPause.cartTotal;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            CheckOutFragment fragment = CheckOutFragment.newInstance();

            Bundle bundle = new Bundle();
            bundle.putLong("jumlah", jumlah);
            bundle.putLong("duit", duit);

            fragment.setArguments(bundle);

            transaction.replace(R.id.llfrag, fragment);
            transaction.commit();


        }

    }

    public final void loadMerek() {
        // Both ids default to 0 when their extra is missing, and that 0 is sent to the server
        // unchanged.
        whId = getIntent().getLongExtra("wh",0L);
        katId = getIntent().getLongExtra("kat",0L);
        imageBaseUrl = ApiClient.getBaseUrl() + "v1/list/merek/image/";

        apiService = ApiClient.createRetrofit()
                .create(ApiInterface.class);

        apiService.getMerek(whId, katId)
                .enqueue(new Callback<Feedback<List<Merek>>>() {
                    @Override
                    public void onResponse(@NonNull Call<Feedback<List<Merek>>> call, @NonNull Response<Feedback<List<Merek>>> response) {
                        if (response.isSuccessful()) {
                            if(response.body().isStatus()){
                                // Only this path hides the progress bar; on the error paths below
                                // it stays visible behind the message.
                                progressBar.setVisibility(View.GONE);
                                List<Merek> merekItems = response.body().getValue();
                                // Two columns; the layout manager and adapter are replaced on
                                // every load.
                                merekList.setLayoutManager(new GridLayoutManager(MerekAct.this, 2));
                                merekAdapter = new BrandAdapter(merekItems, whId, katId);
                                merekList.setAdapter(merekAdapter);
                            } else {
                                AppUtils.showRequestError(
                                        MerekAct.this,
                                        response.body().getErrorMessage()
                                );
                            }
                        } else {
                            AppUtils.showConnectionError(MerekAct.this);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Feedback<List<Merek>>> call, Throwable t) {
                        // A transport failure only shows the dialog, and the screen stays open.
                        AppUtils.showConnectionErrorDialog(MerekAct.this);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
