/*
 * Lists the payment types from PaymentData as expandable rows. Tapping a row flips its selected
 * flag and re-binds that row, so its payment methods appear or disappear with an animated
 * transition. The outer PaymentAdapter holds the TransferOption list. Each PaymentViewHolder fills
 * a nested RecyclerView with the methods PaymentData returns for that type's id. All nested lists
 * share one RecycledViewPool owned by the adapter.
 */
package com.cyrero.app.Model.Bayar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.payment.list.PaymentData;
import app.payment.list.PaymentMethodAdapter;
import app.payment.list.PaymentOption;
import app.payment.list.TransferOption;

import androidx.transition.TransitionManager;

import com.cyrero.app.R;

import java.util.List;

public class CaraPembayaran extends AppCompatActivity {
    public Toolbar toolbar;

    public RecyclerView recyclerView;
    /**
     * Fetched once in onCreate and handed to the adapter as the same list object, so the selection
     * flags set on its items are what the rows read when they re-bind.
     */
    public List<TransferOption> payments;
    public PaymentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cara_pembayaran);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        payments = PaymentData.getPaymentTypes();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Pilih cara pembayaran");

        recyclerView = findViewById(R.id.rvJenisPembayaran);

        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);

        adapter = new PaymentAdapter(payments);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {
        public List<TransferOption> items;
        /**
         * A single pool for every inner method list, so method rows dropped from one type can be
         * reused when another type expands.
         */
        public RecyclerView.RecycledViewPool viewPool;

        public PaymentAdapter(List<TransferOption> items) {
            this.items = items;
            this.viewPool = new RecyclerView.RecycledViewPool();
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pembayaran_collapse, parent, false);
            return new PaymentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, final int position) {
            // Expanded state lives on the option object rather than the holder, so it survives
            // view recycling; bindData reads it on every bind.
            final TransferOption option = items.get(position);
            holder.bindData(option);

            holder.title.setText(option.getTitle());

            //Events
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles expansion: a collapsed row (false) becomes true, and the re-bind
                    // then makes its container visible.
                    option.setSelected(!option.isSelected());

                    // Must run before notifyItemChanged so the visibility change made by the
                    // re-bind is animated instead of jumping.
                    TransitionManager.beginDelayedTransition(recyclerView);

                    // Re-binds only this row, which reruns bindData with the new flag.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PaymentViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public RecyclerView methodList;
            public LinearLayout container;
            public PaymentMethodAdapter methodAdapter;

            public List<PaymentOption> methods;

            public PaymentViewHolder(View view) {
                super(view);

                title = view.findViewById(R.id.tvPembayaran);
                methodList = view.findViewById(R.id.itemMetode);
                container = view.findViewById(R.id.rvMetodeView);
            }

            /**
             * Runs on every bind and rebuilds the method list from PaymentData, even when the row
             * stays collapsed.
             */
            public final void bindData(TransferOption option) {
                boolean selected = option.isSelected();

                //expand view
                container.setVisibility(selected ? View.VISIBLE : View.GONE);

                //load metode pembayaran
                methods = PaymentData.getMethodsByType(option.getId());

                DividerItemDecoration itemDecor = new DividerItemDecoration(CaraPembayaran.this, DividerItemDecoration.VERTICAL);
                // Holders are reused across binds, so the divider is added only while the inner
                // list has none; without this check each re-bind would stack another divider.
                if (methodList.getItemDecorationCount() == 0)
                    methodList.addItemDecoration(itemDecor);

                // A new adapter on each bind replaces whatever methods a recycled holder showed
                // for a previous type.
                methodAdapter = new PaymentMethodAdapter(methods);
                methodList.setAdapter(methodAdapter);
                methodList.setLayoutManager(new LinearLayoutManager(CaraPembayaran.this));
                methodList.setNestedScrollingEnabled(false);
                // Points the inner list at the adapter's shared pool.
                methodList.setRecycledViewPool(viewPool);
            }
        }
    }
}
