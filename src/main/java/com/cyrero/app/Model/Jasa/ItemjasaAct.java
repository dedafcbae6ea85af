/*
 * Lists the services of one category, first by the coordinates held in LocationHelper and then,
 * once the user picks an area from the autocomplete field, by that area. onCreate reads the
 * category id from the "kat" extra, builds the API client and calls loadItems, which sends the
 * area-name request and the nearby-items request together. Each items reply moves the screen
 * between four states: progressBar while loading, the RecyclerView with results, emptyLayout for
 * an empty list and failLayout with its refresh button on an error. setupRecycler binds each
 * non-empty result, and the refresh button reruns loadItems with the same category.
 */
package com.cyrero.app.Model.Jasa;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.jasa.JasaAdapter;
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

public class ItemjasaAct extends AppCompatActivity {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public LinearLayout failLayout, emptyLayout;
    public AutoCompleteTextView areaInput;
    public Button refreshButton;
    public RecyclerView recyclerView;
    /**
     * Replaced by every non-empty items reply, from either the location query or the area query.
     */
    public List<Itemjasa> itemList;
    public JasaAdapter itemAdapter;
    public ApiInterface api;
    /**
     * Filled by the area reply in loadItems and shown as autocomplete suggestions.
     */
    public List<String> areaList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemjasa);
        MainActivity.permitAllThreadPolicy();
        recyclerView = findViewById(R.id.rvItemJasa);
        toolbar = findViewById(R.id.toolbar_itemjasa);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.pBarItemJasa);
        refreshButton = findViewById(R.id.btnRefresh);
        failLayout = findViewById(R.id.llFail);
        emptyLayout = findViewById(R.id.llKosong);
        areaInput = findViewById(R.id.acArea);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("");

        // 0 when the extra is missing; both listeners below reuse this value for every reload.
        Long kategoriId = getIntent().getLongExtra("kat",0);

        api = ApiClient.createRetrofit().create(ApiInterface.class);

        // Runs before any listener is set, so the first list appears without user input.
        loadItems(kategoriId);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadItems(kategoriId);
            }
        });

        // Keeps the suggestion popup closed when the screen opens.
        areaInput.dismissDropDown();
        areaInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only progressBar and recyclerView change here; emptyLayout and failLayout keep
                // the state the last load left them in.
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // Sends the picked area name with null coordinates, the reverse of loadItems,
                // which sends coordinates with a null area.
                api.getItemJasa(kategoriId, null, null,
                        (String) adapterView.getItemAtPosition(i)).enqueue(new Callback<Feedback<List<Itemjasa>>>() {
                    @Override
                    public void onResponse(Call<Feedback<List<Itemjasa>>> call, Response<Feedback<List<Itemjasa>>> response) {
                        if (response.isSuccessful()){
                            if (response.body().isStatus()){
                                if (response.body().getValue().size()>0){
                                    // recyclerView was hidden when the area was picked, so it must
                                    // be shown again here.
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    itemList = response.body().getValue();
                                    setupRecycler(itemList);
                                }
                                else {
                                    // recyclerView stays hidden from the pick, so only emptyLayout
                                    // shows.
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                // Gagal Request
                                AppUtils.showRequestError(ItemjasaAct.this,response.body().getErrorMessage());
                                progressBar.setVisibility(View.GONE);
                                failLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // Gagal Koneksi
                            AppUtils.showConnectionError(ItemjasaAct.this);
                            progressBar.setVisibility(View.GONE);
                            failLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Feedback<List<Itemjasa>>> call, Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        failLayout.setVisibility(View.VISIBLE);
                        // Gagal Terhubung
                        AppUtils.showConnectionErrorDialog(ItemjasaAct.this);
                    }
                });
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

    /**
     * Called for every non-empty reply; it rebuilds the adapter and the layout manager each time
     * instead of updating the old ones.
     */
    public final void setupRecycler(List<Itemjasa> itemList){
        //Membuat recyclerView dengan custom adapter
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // Adds the divider only once, so repeated loads do not stack dividers between rows.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(dividerItemDecoration);
        // The activity is passed both as the context and as the third argument.
        itemAdapter = new JasaAdapter(ItemjasaAct.this,itemList, ItemjasaAct.this);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ItemjasaAct.this));
    }

    /**
     * Resets the screen to loading, then starts two requests that do not wait on each other, so
     * the area list and the items can arrive in either order.
     */
    public final void loadItems(Long kategoriId){
        progressBar.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The list stays visible while loading, so results from an earlier load remain on screen
        // until they are replaced.
        recyclerView.setVisibility(View.VISIBLE);
        api.getArea().enqueue(new Callback<Feedback<List<String>>>() {
            @Override
            public void onResponse(Call<Feedback<List<String>>> call, Response<Feedback<List<String>>> response) {
                // Logs every area reply, successful or not, at error level under the tag Response.
                Log.e("Response",response.toString());
                if (response.isSuccessful()){
                    if (response.body().isStatus()){
                        areaList = response.body().getValue();
                        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(ItemjasaAct.this, android.R.layout.simple_list_item_1, areaList);
                        areaInput.setAdapter(areaAdapter);
                        // Suggestions appear after the first typed character.
                        areaInput.setThreshold(1);
                    }
                    else {
                        // Gagal Request
                        AppUtils.showRequestError(ItemjasaAct.this,response.body().getErrorMessage());
                    }
                }
                else {
                    // Gagal Koneksi
                    AppUtils.showConnectionError(ItemjasaAct.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<String>>> call, Throwable e) {
                // Gagal Terhubung
                AppUtils.showConnectionErrorDialog(ItemjasaAct.this);
            }
        });

        // The coordinates come from LocationHelper's static fields at call time; the area is null.
        api.getItemJasa(kategoriId, LocationHelper.latitude, LocationHelper.longitude,null)
                .enqueue(new Callback<Feedback<List<Itemjasa>>>() {
                    @Override
                    public void onResponse(Call<Feedback<List<Itemjasa>>> call, Response<Feedback<List<Itemjasa>>> response) {
                        if (response.isSuccessful()){
                            if (response.body().isStatus()){
                                if (response.body().getValue().size()>0){
                                    // recyclerView is already visible from the start of loadItems,
                                    // so only the progress bar is hidden.
                                    progressBar.setVisibility(View.GONE);
                                    itemList = response.body().getValue();
                                    setupRecycler(itemList);
                                }
                                else {
                                    // Unlike the area path, recyclerView is left visible beside
                                    // emptyLayout.
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                // Gagal Request
                                AppUtils.showRequestError(ItemjasaAct.this,response.body().getErrorMessage());
                                // Only this items call switches to failLayout; a failed area call
                                // just reports the error and leaves the views as they are.
                                progressBar.setVisibility(View.GONE);
                                failLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // Gagal Koneksi
                            AppUtils.showConnectionError(ItemjasaAct.this);
                            progressBar.setVisibility(View.GONE);
                            failLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // A failed items call shows failLayout with its refresh button. loadItems
                    // hides it again when it starts.
                    @Override
                    public void onFailure(Call<Feedback<List<Itemjasa>>> call, Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        failLayout.setVisibility(View.VISIBLE);
                        // Gagal Terhubung
                        AppUtils.showConnectionErrorDialog(ItemjasaAct.this);
                    }
                });
    }
}
