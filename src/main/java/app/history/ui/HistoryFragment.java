/*
 * Shows order history as five horizontal status tabs above a list of orders. Tapping a tab marks
 * it, fetches that status's orders through the Retrofit ApiInterface and puts a fresh adapter on
 * the list. Status 4 uses a separate endpoint whose rows are ShippedOrder entries wrapping an
 * OrderKat. The field selectedTab is shared: the tab adapter updates it on a switch, and both
 * order adapters read it when a row is tapped to pass the status to DetailsPage. onCreateView must
 * set up api and the views before loadOrders runs, since loadOrders uses them.
 */
package app.history.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.network.ApiClient;
import app.payment.PaymentChannel;

import com.cyrero.app.History.DetailsPage;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment {
    public ProgressBar progressBar;
    public RecyclerView menuRecycler;
    public RecyclerView itemRecycler;
    public MenuAdapter menuAdapter;
    /**
     * Rebuilt on every load; each field holds the most recent adapter of its kind.
     */
    public OrderAdapter orderAdapter;
    public DikirimAdapter dikirimAdapter;
    /**
     * Index into menuItems of the marked tab; the status it stands for is one higher.
     */
    public int selectedTab;
    /**
     * Given by reference to MenuAdapter, which flips the enabled flags in place, so this list
     * reflects the marked tab.
     */
    public List<PaymentChannel> menuItems = new ArrayList<>();
    /**
     * Set in onCreateView; loadOrders needs it before any call.
     */
    public ApiInterface api;

    /**
     * Starts on the first tab, matching the tab that onCreateView creates enabled.
     */
    public HistoryFragment() {
        selectedTab = 0;
    }

    /**
     * Shows the progress bar, hides the list, then enqueues one of two calls by status. The raw
     * Call and Callback types let either typed pair go through the single enqueue at the end. Only
     * a successful response with status true hides the spinner and shows the list again; an error
     * status or a failed call leaves the spinner up and the list hidden. Example: tapping "Dalam
     * Perjalanan" (index 3) passes 4 and goes to getOrderDikirim.
     */
    public final void loadOrders(int status) {
        progressBar.setVisibility(View.VISIBLE);
        itemRecycler.setVisibility(View.GONE);
        Call call;
        Callback callback;
        // Status 4 gets its own endpoint and row type, since its rows are ShippedOrder entries
        // rather than bare OrderKat.
        if (status != 4) {
            call = api.getOrderWH(status);
            callback = new Callback<Feedback<List<OrderKat>>>() {
                @Override
                public void onResponse(Call<Feedback<List<OrderKat>>> call, Response<Feedback<List<OrderKat>>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            progressBar.setVisibility(View.GONE);
                            itemRecycler.setVisibility(View.VISIBLE);
                            // Each load makes a new adapter and sets a new layout manager rather
                            // than updating the old list.
                            orderAdapter = new OrderAdapter(response.body().getValue());
                            itemRecycler.setAdapter(orderAdapter);
                            itemRecycler.setLayoutManager(new LinearLayoutManager(HistoryFragment.this.getContext()));
                        } else {
                            AppUtils.showRequestError(HistoryFragment.this.getContext(), response.body().getErrorMessage());
                        }
                    } else {
                        AppUtils.showConnectionError(HistoryFragment.this.getContext());
                    }
                }

                @Override
                public void onFailure(Call<Feedback<List<OrderKat>>> call, Throwable t) {
                    AppUtils.showConnectionErrorDialog(HistoryFragment.this.getContext());
                }
            };
        } else {
            call = api.getOrderDikirim(status);
            callback = new Callback<Feedback<List<ShippedOrder>>>() {
                @Override
                public void onResponse(Call<Feedback<List<ShippedOrder>>> call, Response<Feedback<List<ShippedOrder>>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            progressBar.setVisibility(View.GONE);
                            itemRecycler.setVisibility(View.VISIBLE);
                            dikirimAdapter = new DikirimAdapter(response.body().getValue());
                            itemRecycler.setAdapter(dikirimAdapter);
                            itemRecycler.setLayoutManager(new LinearLayoutManager(HistoryFragment.this.getContext()));
                        } else {
                            AppUtils.showRequestError(HistoryFragment.this.getContext(), response.body().getErrorMessage());
                        }
                    } else {
                        // Logs only the HTTP code before showing the generic error.
                        Log.e("response", "" + response.code());
                        AppUtils.showConnectionError(HistoryFragment.this.getContext());
                    }
                }

                @Override
                public void onFailure(Call<Feedback<List<ShippedOrder>>> call, Throwable t) {
                    // This branch calls showConnectionError, where the other branch calls the
                    // dialog variant.
                    AppUtils.showConnectionError(HistoryFragment.this.getContext());
                }
            };
        }
        call.enqueue(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        api = ApiClient.createRetrofit().create(ApiInterface.class);
        // attachToRoot is false because the view is returned and the framework adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // List order defines the tab index, so status code = index + 1; only the first tab starts
        // enabled.
        // A view made again (the fragment back from the back stack) starts from the same five tabs,
        // the first one selected.
        menuItems.clear();
        selectedTab = 0;
        // PaymentChannel serves as a tab here: a label, a status code read back through
        // getPosition, and an enabled flag that marks the selected tab.
        menuItems.add(new PaymentChannel("Dalam Antrian", 1, true));
        menuItems.add(new PaymentChannel("Sedang Diproses", 2, false));
        menuItems.add(new PaymentChannel("Menunggu Kurir", 3, false));
        menuItems.add(new PaymentChannel("Dalam Perjalanan", 4, false));
        menuItems.add(new PaymentChannel("Selesai", 5, false));
        menuRecycler = view.findViewById(R.id.rvMenu);
        itemRecycler = view.findViewById(R.id.rvItem);
        progressBar = view.findViewById(R.id.pBar);
        // Tabs scroll horizontally; the vertical manager for the order list is set on each load.
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter(menuItems);
        menuRecycler.setAdapter(menuAdapter);
        // Must stay in step with the tab created enabled (index 0) and selectedTab = 0.
        loadOrders(1);
        return view;
    }

    /**
     * Binds the tabs, choosing the selected or unselected look from each item's enabled flag. The
     * click handler moves that flag, so one tab at a time is marked.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        public List<PaymentChannel> menus;

        public MenuAdapter(List<PaymentChannel> paymentChannels) {
            menus = paymentChannels;
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            PaymentChannel menuItem = menus.get(position);
            holder.judulView.setText(menuItem.getLabel());
            if (menuItem.isEnabled()) {
                holder.judulView.setTextColor(new Color().parseColor("#ffffff"));
                holder.judulView.setBackgroundResource(R.drawable.menu_selected);
            } else {
                holder.judulView.setTextColor(new Color().parseColor("#dd2c00"));
                holder.judulView.setBackgroundResource(R.drawable.menu_unselected);
            }
            // Colours the tapped view at once, then acts only if the tab is not already marked: it
            // marks it, loads its status, unmarks and redraws the old tab, and records the new
            // index. Example: from tab 0, tapping index 2 loads status 3, unmarks index 0 and sets
            // selectedTab to 2. Tapping the marked tab again changes nothing.
            holder.itemView.setOnClickListener(v -> {
                holder.judulView.setTextColor(new Color().parseColor("#ffffff"));
                holder.judulView.setBackgroundResource(R.drawable.menu_selected);
                if (!menuItem.isEnabled()) {
                    menuItem.setEnabled(true);
                    loadOrders(menuItem.getPosition());
                    // selectedTab must still hold the previous tab here; it is overwritten only
                    // after the redraw below.
                    menus.get(selectedTab).setEnabled(false);
                    notifyItemChanged(selectedTab);
                    selectedTab = position;
                }
            });
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_layout, parent, false);
            return new MenuViewHolder(view);
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            public TextView judulView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                judulView = itemView.findViewById(R.id.tvJudul);
            }
        }
    }

    /**
     * Lists the status 4 entries; each row shows the wrapped OrderKat's date and number.
     */
    public class DikirimAdapter extends RecyclerView.Adapter<DikirimAdapter.DikirimViewHolder> {
        public List<ShippedOrder> items = new ArrayList<>();

        public DikirimAdapter(List<ShippedOrder> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(DikirimViewHolder holder, int position) {
            ShippedOrder order = items.get(position);
            // Reads lastModify with the pattern yyyy/MM/dd HH:mm:ss and shows it as day, full
            // Indonesian month name, year and hours:minutes.
            Locale locale = new Locale("in", "ID");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm", locale);
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // A value that fails to parse throws and is caught here, and the date view keeps
            // whatever text it already had.
            try {
                Date date = dbFormat.parse(order.getOrderKat().getLastModify());
                holder.tanggalView.setText(formatter.format(date));
            } catch (Exception ignore) {
            }
            holder.nomorView.setText("#" + order.getOrderKat().getNoOrder());
            // Opens DetailsPage with the order's address, id and number taken from the nested
            // OrderKat.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(HistoryFragment.this.getActivity(), DetailsPage.class);
                intent.putExtra("alamat_tujuan", order.getOrderKat().getAlamat());
                intent.putExtra("order_kat", order.getOrderKat().getId());
                intent.putExtra("nomor_order", order.getOrderKat().getNoOrder());
                // Read when the row is tapped: the status code of the tab selected at that moment
                // (tab index + 1).
                intent.putExtra("status_order", selectedTab + 1);
                // Only this row type passes the recipient phone, taken from the ShippedOrder's
                // user.
                intent.putExtra("telp_penerima", order.getUser().getTelp());
                HistoryFragment.this.startActivity(intent);
            });
        }

        @Override
        public DikirimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same row layout as OrderAdapter.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_layout, parent, false);
            return new DikirimViewHolder(view);
        }

        public class DikirimViewHolder extends RecyclerView.ViewHolder {
            public TextView tanggalView;
            public TextView nomorView;

            public DikirimViewHolder(View itemView) {
                super(itemView);
                nomorView = itemView.findViewById(R.id.tvNomor);
                tanggalView = itemView.findViewById(R.id.tvTanggal);
            }
        }

    }

    /**
     * Lists orders for every status except 4, with the same row binding as DikirimAdapter but
     * reading OrderKat directly.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
        public List<OrderKat> orders = new ArrayList<>();

        public OrderAdapter(List<OrderKat> orders) {
            this.orders = orders;
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            OrderKat order = orders.get(position);
            Locale locale = new Locale("in", "ID");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm", locale);
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {
                Date date = dbFormat.parse(order.getLastModify());
                holder.tanggalView.setText(formatter.format(date));
            } catch (Exception ignore) {
            }
            holder.nomorView.setText("#" + order.getNoOrder());
            // Sends the same extras as the shipped rows except the recipient phone.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(HistoryFragment.this.getActivity(), DetailsPage.class);
                intent.putExtra("alamat_tujuan", order.getAlamat());
                intent.putExtra("order_kat", order.getId());
                intent.putExtra("nomor_order", order.getNoOrder());
                intent.putExtra("status_order", selectedTab + 1);
                HistoryFragment.this.startActivity(intent);
            });
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_layout, parent, false);
            return new OrderViewHolder(view);
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            public TextView tanggalView;
            public TextView nomorView;

            public OrderViewHolder(View itemView) {
                super(itemView);
                nomorView = itemView.findViewById(R.id.tvNomor);
                tanggalView = itemView.findViewById(R.id.tvTanggal);
            }
        }
    }
}
