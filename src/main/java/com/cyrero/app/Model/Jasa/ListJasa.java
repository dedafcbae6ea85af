/*
 * Lists the current user's own services, fetched with getAllOwn, and lets the user open one, add a
 * new one or view invoices. loadJasa runs from onCreate and again whenever a started activity
 * returns result code 1. When the response status is successful it builds an ItemAdapter over the
 * returned list. Each row shows a name, a viewers count and a view total that depends on whether
 * the item's expiry date is still ahead.
 */
package com.cyrero.app.Model.Jasa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.ListInvoiceAct;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ListJasa extends AppCompatActivity {

    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public ProgressBar progressBar;

    public ApiInterface apiService;
    public ItemAdapter adapter;

    /**
     * Builds a new Retrofit service on every call and then enqueues the request. The callback
     * installs a new adapter, so a reload replaces the rows instead of appending to them. Failures
     * only show an error and leave any earlier list on screen.
     */
    public void loadJasa(){
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        Call<Feedback<List<Itemjasa>>> call = apiService
                .getAllOwn();
        call.enqueue(new retrofit2.Callback<Feedback<List<Itemjasa>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Itemjasa>>> call, Response<Feedback<List<Itemjasa>>> response) {
                if (!response.isSuccessful()){
                    AppUtils.showConnectionError(ListJasa.this);
                }else {
                    if (response.body().isStatus()){
                        List<Itemjasa> jasaList = new ArrayList<>();
                        jasaList= response.body().getValue();
                        adapter = new ListJasa.ItemAdapter(jasaList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ListJasa.this));
                        recyclerView.setAdapter(adapter);
                    }else {
                        AppUtils.showRequestError(ListJasa.this, response.body().getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Itemjasa>>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(ListJasa.this);
            }
        });
    }

    /**
     * This is an inner, non-static class so that row clicks can start activities from the
     * enclosing ListJasa. It keeps the list it was given and reads from it by position.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        public List<Itemjasa> items;
        public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView viewCountView;
        public TextView durationView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvJasaName);
            viewCountView = itemView.findViewById(R.id.tvView);
            durationView = itemView.findViewById(R.id.tvDurasi);
        }
        }
        public ItemAdapter(List<Itemjasa> items) {
            this.items = items;
        }
        @Override
        public ItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_jasa_item, parent, false);
            return new ItemAdapter.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemAdapter.ItemViewHolder h, int position) {
            Itemjasa item = items.get(position);
            h.nameView.setText(item.getNama());
            // viewCountView adds the subscription views only while the expiry exists and lies in
            // the future. For example, viewFree 3 and viewLangganan 5 show 8 before expiry, and 3
            // after it or when there is no expiry. durationView holds the viewers count.
            h.durationView.setText(String.valueOf(item.getViewers()));if (item.getExpire()!=null && AppUtils.isFutureDate(item.getExpire())) {
                h.viewCountView.setText(String.valueOf(item.getViewFree()+item.getViewLangganan()));
            }else {
                h.viewCountView.setText(String.valueOf(item.getViewFree()));
            }
            // Each bind sets a new listener that captures this row's item, so a recycled holder
            // always opens the item it currently shows.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListJasa.this, setJasa.class);
                    // The service id is sent as a string under the key "item".
                    intent.putExtra("item", item.getJasaId().toString());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1){
            loadJasa();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_jasa);
        MainActivity.permitAllThreadPolicy();
        recyclerView = findViewById(R.id.rvJasa);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Daftar Jasamu");

        progressBar = findViewById(R.id.pBar);
        Button refreshButton = findViewById(R.id.btnRefresh);
        LinearLayout failLayout = findViewById(R.id.llFail);
        LinearLayout emptyLayout = findViewById(R.id.llKosong);
        progressBar.setVisibility(View.GONE);;
        recyclerView.setVisibility(View.VISIBLE);
        loadJasa();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tagihan_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.add:
                Intent intent= new Intent(ListJasa.this, DaftarJasaAct.class);
                startActivityForResult(intent, 1);
                return true;
            case R.id.invoice:
                Intent intent1= new Intent(ListJasa.this, ListInvoiceAct.class);
                startActivity(intent1);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
