/*
 * Activity that lists one store's categories above a horizontal strip of promo items, loaded by
 * two Retrofit requests for the store id passed in the launching intent. Each successful response
 * sets its own loaded flag and calls showContentIfReady, so the lists appear only after both have
 * answered; errors show the fail layout, whose refresh button reruns loadKategoriAndPromo. A
 * checkout bar in R.id.llfrag reflects the shared cart in ScreenPause, and ItemFragment reports
 * cart changes through onStateChanged, which shows, updates or removes that bar. Tapping a promo
 * opens an ItemFragment dialog for that entry and store.
 */
package com.cyrero.app.Model.Belanja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ui.CheckOutFragment;
import app.cart.ui.ItemFragment;
import app.shopping.adapter.CategoryAdapter;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KategoriAct extends AppCompatActivity implements CheckOutFragment.OnFragmentInteractionListener, ItemFragment.CartStateListener {
    public RecyclerView kategoriList;
    public ProgressBar progressBar;
    public ApiInterface apiService;
    public List<Kategori> kategoriItems;
    public CategoryAdapter kategoriAdapter;
    /**
     * Store id read from the intent on each load and passed to both requests, the category adapter
     * and every promo item dialog.
     */
    public Long warehouseId;
    public Toolbar toolbar;
    /**
     * Assigned the activity itself in onCreate, so the latest created KategoriAct can be reached
     * statically.
     */
    public static Activity instance;

    public RecyclerView promoList;
    public PromoAdapter promoAdapter;
    /**
     * Each flag is set true by its first successful response and is never cleared, so on a refresh
     * a flag left by an earlier load still counts as ready.
     */
    public boolean promoLoaded = false;
    public boolean kategoriLoaded = false;
    /**
     * Taken from the "wh_open" extra; false when the extra is absent, which brings up the offline
     * notice.
     */
    public boolean whOpen = false;
    public LinearLayout failLayout;

    // Shows the lists only once both the categories and the promos have loaded
    public final void showContentIfReady(){
        if(kategoriLoaded && promoLoaded){
            promoList.setVisibility(View.VISIBLE);
            kategoriList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress bar, hides the fail layout and the category list, then sends both
     * requests without waiting on either; their callbacks run on the main thread in whatever order
     * the responses arrive.
     */
    public final void loadKategoriAndPromo() {
        progressBar.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        kategoriList.setVisibility(View.GONE);

        // The store id is read from the extra keyed "0L". It is 0 when that extra is absent.
        warehouseId = getIntent().getLongExtra(0+"L",0L);
        // A new Retrofit service is created on every load, including each refresh.
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        apiService.getKat(warehouseId)
                .enqueue(new Callback<Feedback<List<Kategori>>>() {
                    @Override
                    public void onResponse(@NonNull Call<Feedback<List<Kategori>>> call, @NonNull Response<Feedback<List<Kategori>>> response) {
                        Log.e("Response", response.toString() + " " + response.body());
                        if (response.isSuccessful()) {
                            // A 2xx reply still carries an application status, and only a true
                            // status counts as loaded.
                            if (response.body().isStatus()) {
                                kategoriLoaded = true;
                                kategoriItems = response.body().getValue();
                                // A new adapter is built on each load, so a refresh replaces the
                                // list contents instead of appending to them.
                                kategoriAdapter = new CategoryAdapter(kategoriItems, warehouseId);

                                DividerItemDecoration divider = new DividerItemDecoration(KategoriAct.this, DividerItemDecoration.VERTICAL);
                                // once, though a refresh loads the categories again
                                if (kategoriList.getItemDecorationCount() == 0)
                                    kategoriList.addItemDecoration(divider);
                                kategoriList.setAdapter(kategoriAdapter);

                                kategoriList.setNestedScrollingEnabled(false);

                                // The layout manager is likewise replaced on every successful
                                // load.
                                kategoriList.setLayoutManager(new LinearLayoutManager(KategoriAct.this));
                                showContentIfReady();
                            } else {
                                // A false status shows the server's message and then closes the
                                // screen, unlike a promo error, which keeps the screen open for a
                                // retry.
                                AppUtils.showRequestError(
                                        KategoriAct.this,
                                        response.body().getErrorMessage()
                                );
                                finish();
                            }
                        } else {
                            // A non-2xx reply closes the screen as well.
                            AppUtils.showConnectionError(KategoriAct.this);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Feedback<List<Kategori>>> call, Throwable t) {
                        // A transport failure keeps the screen open and shows the retry layout
                        // together with a connection dialog.
                        failLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showConnectionErrorDialog(KategoriAct.this);
                    }
                });

        // Sent straight after the category request, not after its response, so the two requests
        // run side by side.
        apiService.getPromo(warehouseId).enqueue(new Callback<Feedback<List<Item>>>() {
            @Override
            public void onResponse(@NonNull Call<Feedback<List<Item>>> call, @NonNull Response<Feedback<List<Item>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        promoLoaded = true;
                        Log.e("Promo", response.body().toString());

                        // An empty promo list only hides the strip; promoLoaded is still set, so
                        // the categories can appear.
                        if(response.body().getValue().size() > 0){
                            promoAdapter = new PromoAdapter(response.body().getValue());
                            // Horizontal and not reversed, so the promos scroll sideways from the
                            // first entry.
                            promoList.setLayoutManager(new LinearLayoutManager(KategoriAct.this, RecyclerView.HORIZONTAL, false));
                            promoList.setAdapter(promoAdapter);
                        }else{
                            promoList.setVisibility(View.GONE);
                        }
                        showContentIfReady();
                    } else {
                        // promoLoaded is left unchanged here, so the content waits for a later
                        // successful promo load unless an earlier load already set the flag.
                        AppUtils.showRequestError(
                                KategoriAct.this,
                                response.body().getErrorMessage()
                        );
                        failLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showConnectionError(KategoriAct.this);
                    failLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Feedback<List<Item>>> call, Throwable t) {
                // Without the promos the content stays hidden: the fail layout offers a retry.
                failLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                AppUtils.showConnectionError(KategoriAct.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kategori);
        // Publishes this activity through the static instance field.
        instance =this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);


        getSupportActionBar().setTitle("Pilih Kategori");

        kategoriList = findViewById(R.id.rvkategori);
        promoList = findViewById(R.id.rvPromo);
        progressBar = findViewById(R.id.pBar);

        // When the store is closed the notice is shown first, but loading continues behind it
        // until the user cancels or continues.
        whOpen = getIntent().getBooleanExtra("wh_open", false);
        if(!whOpen){
            showOfflineDialog();
        }

        Button btnRefresh = findViewById(R.id.btnRefresh);
        // The retry button reruns the whole load, so both requests are sent again.
        btnRefresh.setOnClickListener(v -> loadKategoriAndPromo());
        failLayout = findViewById(R.id.llFail);
        progressBar = findViewById(R.id.pBar);
        LinearLayout kosong = findViewById(R.id.llKosong);

        // Runs only after failLayout and progressBar are bound, because the load touches both at
        // once.
        loadKategoriAndPromo();

        // A non-empty cart shows the checkout bar straight away; the count is the number of idMap
        // entries. For example, 3 entries and a cartTotal of 45000 call showOrderFragment(3,
        // 45000, 1).
        if (ScreenPause.idMap.size() > 0) {
            Long jumlah = (long) ScreenPause.idMap.size();
            Long duit = ScreenPause.cartTotal;
            showOrderFragment(jumlah, duit, 1);
        }
    }

    // mode 1 shows the order bar, 2 updates its values, 3 removes it
    public final void showOrderFragment(Long jumlah, Long duit, int mode) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The slide animations apply only to the replace and remove commits.
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        CheckOutFragment fragment = CheckOutFragment.newInstance();

        Bundle bundle = new Bundle();
        // The count and total reach the fragment as arguments under "jumlah" and "duit".
        bundle.putLong("jumlah", jumlah);
        bundle.putLong("duit", duit);

        fragment.setArguments(bundle);

        // A fresh fragment and transaction are built on every call, but only mode 1 commits that
        // fragment. Mode 2 needs a CheckOutFragment already in R.id.llfrag, mode 3 removes
        // whatever is there, and any other mode changes nothing.
        switch (mode) {
            case 1:
                transaction.replace(R.id.llfrag, fragment);
                transaction.commit();
                break;
            case 2:
                CheckOutFragment of = (CheckOutFragment) getSupportFragmentManager().findFragmentById(R.id.llfrag);
                // Updates the existing bar in place, so no transaction is committed and no
                // animation runs.
                of.bindValues(jumlah, duit);
                break;
            case 3:
                of = (CheckOutFragment) getSupportFragmentManager().findFragmentById(R.id.llfrag);
                transaction.remove(of);
                transaction.commit();
                break;
        }
    }

    /**
     * Cancel closes this screen; continue only dismisses the notice and leaves the user browsing a
     * closed store.
     */
    public final void showOfflineDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Pemberitahuan")
                .setMessage("Untuk saat ini, Toko kami sedang Offline, Pesananmu akan " +
                        "kami proses setelah kami kembali online")
                .setNegativeButton("Batalkan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("Lanjutkan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onStateChanged(int state) {
        // The cart state code is passed straight through as the showOrderFragment mode, with the
        // count and total read from ScreenPause at that moment.
        showOrderFragment((long) ScreenPause.idMap.size(), ScreenPause.cartTotal, state);
    }

    /**
     * Horizontal promo strip. Tapping an entry opens its item dialog for the current store.
     */
    public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {

        public List<Item> items;
        public Picasso picasso;

        /**
         * Keeps the given list, and getItemCount and binding read it directly.
         */
        public PromoAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout_promo, parent, false);
            return new PromoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PromoViewHolder holder, int position) {
            // Reads the entry at this position from the list given at construction.
            final Item item = items.get(position);
            // One Picasso instance per adapter, built on the first bind, using ApiClient's OkHttp
            // client for the downloads.
            Picasso.Builder builder = new Picasso.Builder(holder.itemView.getContext());
            builder.downloader(new OkHttp3Downloader(ApiClient.httpClient));

            if (picasso == null)
                picasso = builder.build();
            RequestCreator creator = picasso
                    .load(ApiClient.getBaseUrl() + "v1/list/item/image/" + item.getItem().getId());
            // These memory policies skip the memory cache on load and don't store the result, so
            // each bind fetches the image again.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(holder.imageView);

            holder.nameView.setText(item.getItem().getName());
            // Selecting the view is what starts marquee scrolling when the layout uses marquee
            // ellipsizing for long names.
            holder.nameView.setSelected(true);
            // Shows the entry's selling price formatted as currency.
            holder.priceView.setText(AppUtils.formatCurrency(item.getHargaJual()));
            holder.itemView.setOnClickListener(view -> {
                FragmentManager fm = getSupportFragmentManager();
                // The dialog receives the promo entry's own id together with the current store
                // id.
                ItemFragment itemFragment = new ItemFragment(item.getId(), warehouseId);
                itemFragment.show(fm, "fragment_promo");
            });
        }

        public class PromoViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView, priceView;
            public ImageView imageView;

            public PromoViewHolder(View itemView) {
                super(itemView);

                // The three views are looked up once per holder so that every later bind reuses
                // them.
                nameView = itemView.findViewById(R.id.tvNamaItem);
                priceView = itemView.findViewById(R.id.tvHargaItem);
                imageView = itemView.findViewById(R.id.imgFoto);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow just closes this activity and doesn't navigate to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
