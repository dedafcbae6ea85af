/*
 * Lists the items of one store, filtered by the category and brand chosen earlier, and keeps a
 * cart bar fragment in step with the shared cart. onCreate starts the item request and adds the
 * bar when ScreenPause.idMap already has entries. ItemAdapter then reports cart changes through
 * onStateChanged, and the reported state decides whether the bar is added, updated in place or
 * removed. The static instance lets CheckOut finish this screen after an order.
 */
package com.cyrero.app.Model.Belanja;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ui.CheckOutFragment;
import app.shopping.adapter.ItemAdapter;
import app.format.AppUtils;
import app.network.ApiClient;

import androidx.fragment.app.FragmentTransaction;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Item list for the store in the "wh" extra and the category and brand in ScreenPause. Whenever the cart is
 * non-empty, it shows a CheckOutFragment bar in R.id.llfrag.
 */
public class ItemAct extends AppCompatActivity implements CheckOutFragment.OnFragmentInteractionListener, ItemAdapter.CartStateListener {
    private ItemAdapter listAdapter;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Long warehouseId, merekId, kategoriId;
    ApiInterface apiService;
    /**
     * Points at the most recently created instance. CheckOut finishes it after an order when it is
     * non-null.
     */
    public static Activity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        instance = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        // A missing "judul" extra gives a null title.
        String judul = getIntent().getStringExtra("judul");
        getSupportActionBar().setTitle(judul);
        recyclerView= findViewById(R.id.rvItem);
        progressBar = findViewById(R.id.pBar);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        LinearLayout llFail = findViewById(R.id.llFail);
        progressBar = findViewById(R.id.pBar);
        LinearLayout llKosong = findViewById(R.id.llKosong);

        loadItems();
        // The bar's count is the number of distinct items in the map, not the sum of their
        // quantities.
        if (ScreenPause.idMap.size() > 0) {
            showFragment((long) ScreenPause.idMap.size(), ScreenPause.cartTotal, 1);
        }


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void loadItems() {

        // The filters are read from ScreenPause on each load, so the request reflects the latest
        // selection.
        // The store is the one browsed (the "wh" extra); ScreenPause.selectedWarehouseId is the
        // cart's store, which ItemAdapter compares it with.
        warehouseId = getIntent().getLongExtra("wh", 0L);
        kategoriId = ScreenPause.selectedCategoryId;
        merekId = ScreenPause.selectedBrandId;
        // A new client is built on each load.
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);



        // A missing "wh" extra sends store id 0.
        Call<Feedback<List<Item>>> call = apiService.getItem(warehouseId, kategoriId, merekId );
        call.enqueue(new Callback<Feedback<List<Item>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Item>>> call, Response<Feedback<List<Item>>> response) {

                if (response.isSuccessful()) {



                    if (response.body().isStatus()) {

                        // The progress bar is hidden only on success; errors and failures leave it
                        // showing behind the error message.
                        progressBar.setVisibility(View.GONE);
                        List<Item> list = response.body().getValue();
                        recyclerView.setLayoutManager(new LinearLayoutManager(ItemAct.this));
                        // ItemAdapter gets the browsed store id and this activity as its
                        // CartStateListener.
                        listAdapter = new ItemAdapter(list, warehouseId,  ItemAct.this);
                        recyclerView.setAdapter(listAdapter);



                    } else {
                        // status == false

                        AppUtils.showRequestError(ItemAct.this, response.body().getErrorMessage());




                    }

                }
                else {
                    // Api not success
                    AppUtils.showConnectionError(ItemAct.this);


                }

            }

            @Override
            public void onFailure(Call<Feedback<List<Item>>> call, Throwable t) {
                // request failed
                AppUtils.showConnectionErrorDialog(ItemAct.this);

            }
        });
    }


    /**
     * Action 1 replaces whatever is in R.id.llfrag with a new bar carrying the count and total.
     * Action 2 updates the bar already there, and action 3 removes it. Actions 2 and 3 expect a
     * CheckOutFragment to be in the container.
     */
    private void showFragment(Long jumlah, Long harga, int action) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

        // A new fragment and bundle are built for every action, but only action 1 puts them on
        // screen.
        Fragment fragment = CheckOutFragment.newInstance();
        Bundle bundle = new Bundle();

        // jumlah goes under "jumlah" and harga under "duit".
        bundle.putLong("jumlah", jumlah );
        bundle.putLong("duit", harga );
        fragment.setArguments(bundle);
        switch (action) {
            case 1:
                ft.replace(R.id.llfrag , fragment);
                break;
            case 2:

                ((CheckOutFragment) getSupportFragmentManager().findFragmentById(R.id.llfrag)).bindValues(jumlah, harga);
                break;
            case 3:

                ft.remove(((CheckOutFragment) getSupportFragmentManager().findFragmentById(R.id.llfrag)));
                break;

        }

        // only adding or removing the fragment needs a commit
        if (action == 1 || action == 3) {
            ft.commit();
        }

    }



    @Override
    public void onStateChanged(int newState) {
        // The state from ItemAdapter is passed on as the action, so only 1, 2 and 3 change the
        // bar; any other value leaves it as it is.
        showFragment((long) ScreenPause.idMap.size(), ScreenPause.cartTotal, newState);
    }
}
