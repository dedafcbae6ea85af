/*
 * Fetches the user's invoices through Retrofit and lists them, with each row's status label worked
 * out from expiry date, uploaded photo, approval and rejection. Tapping a row stores that invoice
 * in the static selectedInvoice and then starts InvoiceItem, which reads it. The list, its divider
 * and its adapter are set up only in the successful branch of the asynchronous callback.
 */
package com.cyrero.app.Model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import androidx.recyclerview.widget.DividerItemDecoration;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListInvoiceAct extends AppCompatActivity {

    public ApiInterface apiService;

    public Toolbar toolbar;
    public RecyclerView invoiceList;
    public ProgressBar progressBar;
    public InvoiceAdapter adapter;

    /**
     * Shared with InvoiceItem. It starts as an empty Invoice, so it is not null before the first
     * selection.
     */
    public static Invoice selectedInvoice = new Invoice();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        MainActivity.permitAllThreadPolicy();

        invoiceList = findViewById(R.id.rvInvoice);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Daftar Tagihanmu");

        progressBar = findViewById(R.id.pBar);
        Button refreshButton = findViewById(R.id.btnRefresh);
        LinearLayout fail = findViewById(R.id.llFail);
        LinearLayout emptyInvoice = findViewById(R.id.llKosong);

        // The progress bar is hidden and the list shown before the request has returned.
        progressBar.setVisibility(View.GONE);
        invoiceList.setVisibility(View.VISIBLE);

        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        // There are three failure paths. When response.isSuccessful() is false, a connection error is shown.
        // When the feedback status is false, the server's message is shown. onFailure shows a
        // connection error dialog.
        apiService.getListInvoice().enqueue(new Callback<Feedback<List<Invoice>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Invoice>>> call, Response<Feedback<List<Invoice>>> response) {
                if (response.isSuccessful()) {
                    // Assumes a non-null body on a successful response; status false routes the
                    // server's errorMessage to the error display.
                    if (response.body().isStatus()) {
                        List<Invoice> invoices = response.body().getValue();
                        adapter = new InvoiceAdapter(invoices);

                        DividerItemDecoration decoration = new DividerItemDecoration(
                                ListInvoiceAct.this, DividerItemDecoration.VERTICAL);
                        // onResponse runs once per onCreate, so exactly one divider is added here.
                        invoiceList.addItemDecoration(decoration);

                        invoiceList.setLayoutManager(new LinearLayoutManager(ListInvoiceAct.this));
                        invoiceList.setAdapter(adapter);
                    } else {
                        AppUtils.showRequestError(ListInvoiceAct.this, response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(ListInvoiceAct.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Invoice>>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(ListInvoiceAct.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

        public List<Invoice> invoices = new ArrayList<>();

        /**
         * Filled in each InvoiceViewHolder constructor, so the keys exist before any bind;
         * repeated puts of the same keys change nothing.
         */
        public HashMap<String, String> colors = new HashMap<>();

        public InvoiceAdapter(List<Invoice> items) {
            invoices = items;
        }

        @Override
        public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ListInvoiceAct.this).inflate(R.layout.list_invoice, parent, false);
            return new InvoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InvoiceViewHolder holder, int position) {
            final Invoice invoice = invoices.get(position);
            holder.numberText.setText(invoice.getNumber());
            // Same as Invoice.toString: a non-numeric price throws NumberFormatException.
            holder.totalText.setText(AppUtils.formatCurrency(Long.parseLong(invoice.getPrice())));
            holder.expiredText.setText(AppUtils.formatDayDate(invoice.getExpiredDate()));

            // Order decides the label. Example: an expired, unapproved invoice that was rejected
            // shows "Kadaluarsa", because that check comes before the rejected check. getRejected
            // is unboxed only where it is reached, and a null value there throws
            // NullPointerException.
            if (AppUtils.isFutureDate(invoice.getExpiredDate()) && invoice.getPhoto() != null && !invoice.isApproved() && !invoice.getRejected()) {
                holder.statusText.setText("Menunggu Verifikasi");
                holder.statusText.setTextColor(new Color().parseColor(colors.get("oren")));
            } else if (!AppUtils.isFutureDate(invoice.getExpiredDate()) && !invoice.isApproved()) {
                holder.statusText.setText("Kadaluarsa");
                holder.statusText.setTextColor(new Color().parseColor(colors.get("merah")));
            } else if (invoice.isApproved()) {
                holder.statusText.setText("Terverifikasi");
                holder.statusText.setTextColor(new Color().parseColor(colors.get("ijo")));
            } else if (!invoice.isApproved()) {
                if (AppUtils.isFutureDate(invoice.getExpiredDate()) && invoice.getPhoto() == null && !invoice.getRejected()) {
                    holder.statusText.setTextColor(new Color().parseColor(colors.get("oren")));
                    holder.statusText.setText("Menunggu Pembayaran");
                } else if (invoice.getRejected()) {
                    holder.statusText.setTextColor(new Color().parseColor(colors.get("merah")));
                    holder.statusText.setText("Ditolak \n(Gambar Kurang jelas atau tidak valid)");
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static must be set before starting InvoiceItem, since that activity
                    // reads it in its onCreate.
                    selectedInvoice = invoice;
                    Intent intent = new Intent(ListInvoiceAct.this, InvoiceItem.class);
                    startActivityForResult(intent, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return invoices.size();
        }

        public class InvoiceViewHolder extends RecyclerView.ViewHolder {

            public TextView numberText;
            public TextView totalText;
            public TextView expiredText;
            public TextView statusText;

            public InvoiceViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.tvNomor);
                expiredText = itemView.findViewById(R.id.tvExpired);
                totalText = itemView.findViewById(R.id.tvTotal);
                statusText = itemView.findViewById(R.id.tvStatus);

                colors.put("ijo", "#00c853");
                colors.put("merah", "#d50000");
                colors.put("oren", "#ff6d00");
            }
        }
    }

}
