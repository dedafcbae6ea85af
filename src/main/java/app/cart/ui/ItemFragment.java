/*
 * Requests the promo list of warehouseId and keeps the entry whose id equals itemId, then shows
 * its name, price and stock. "Beli" stays disabled until such an entry is found, and it stays
 * disabled if the product is already in the cart. A tap adds the item at once when the cart
 * belongs to this warehouse or no warehouse is chosen yet (0). Otherwise the user is asked first,
 * and "Yakin" empties the cart before adding. addToCart changes the shared cart fields of
 * ScreenPause and tells the host activity, which must implement CartStateListener.
 */
package app.cart.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.Model.Belanja.Item;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Promo item dialog of KategoriAct. The item is looked up by id in the warehouse's promo list, and
 * "Beli" puts it into the cart held in ScreenPause under the same rules as ItemAdapter.addToCart.
 */
public class ItemFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The promo entry id to find in the getPromo reply; it is matched with equals, so boxed Long
     * values compare by value.
     */
    public Long itemId;
    public Long warehouseId;
    /**
     * Null until the reply holds a matching entry; addToCart reads it, which is why the buy button
     * starts disabled.
     */
    public Item item;

    public TextView nameView;
    public TextView priceView;
    public TextView stockView;
    public Button buyButton;
    public ProgressBar progressBar;

    public ApiInterface apiService;
    /**
     * Set in onAttach by casting the host context; a host that does not implement
     * CartStateListener throws ClassCastException there.
     */
    public CartStateListener listener;

    /**
     * Receives the cart state computed in addToCart: 1 or 2.
     */
    public interface CartStateListener {
        void onStateChanged(int cartState);
    }

    public ItemFragment(Long itemId, Long warehouseId) {
        this.itemId = itemId;
        this.warehouseId = warehouseId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (CartStateListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = view.findViewById(R.id.tvNama);
        priceView = view.findViewById(R.id.tvHarga);
        stockView = view.findViewById(R.id.tvStok);
        buyButton = view.findViewById(R.id.btnBeli);
        progressBar = view.findViewById(R.id.pBar);

        // Kept off until the reply has set item, because addToCart dereferences it.
        buyButton.setEnabled(false);
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        apiService.getPromo(warehouseId).enqueue(new Callback<Feedback<List<Item>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Item>>> call, Response<Feedback<List<Item>>> response) {
                // The progress bar is hidden on every outcome, so it never stays on after an
                // error.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // The loop does not stop at the first match, so with duplicate ids the
                        // last matching entry wins.
                        for (Item i : response.body().getValue()) {
                            if (i.getId().equals(itemId)) {
                                item = i;
                            }
                        }
                        // With no match, the views stay unfilled and the button stays disabled.
                        if (item != null) {
                            nameView.setText(item.getItem().getName());
                            priceView.setText(AppUtils.formatCurrency(item.getHargaJual()));
                            stockView.setText("Stok : " + item.getStok());
                            // An item already in the cart is changed on the item list, not here.
                            buyButton.setEnabled(!ScreenPause.idMap.containsKey(item.getItem().getId()));
                        }
                    } else {
                        // The server answered but reported failure; its own message is shown.
                        AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                    }
                } else {
                    // A non-2xx HTTP reply is treated as a connection problem.
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Item>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Network failures use the dialog form of the connection error rather than the one
                // used for HTTP errors.
                AppUtils.showConnectionErrorDialog(getContext());
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with selectedWarehouseId 0 (empty cart) or 5, and warehouseId 5, the
                // item is added directly. With selectedWarehouseId 5 and warehouseId 7, the
                // confirm dialog appears first.
                if (ScreenPause.selectedWarehouseId.equals(warehouseId) || ScreenPause.selectedWarehouseId.equals(0L)) {
                    addToCart();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(true);
                    builder.setTitle("Pemberitahuan");
                    builder.setMessage("Tempat pemesanan barang anda berbeda dari sebelumnya. Apakah anda yakin untuk melanjutkan?");
                    builder.setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // switch to this warehouse and clear the cart, then add
                            ScreenPause.cartTotal = 0L;
                            ScreenPause.idMap.clear();
                            ScreenPause.anakList.clear();
                            // The cart was just emptied, so addToCart reports 1, the same as for a
                            // first item.
                            addToCart();
                        }
                    });
                    builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining leaves the cart, total and selected warehouse unchanged.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * A first add of one unit at hargaJual. The listener gets 1 when the cart was empty (the bar
     * is shown) and 2 otherwise (the bar is updated).
     */
    public final void addToCart() {
        // Computed before the put below; after that put idMap is never empty, so reading it later
        // would always give 2.
        int cartState = ScreenPause.idMap.isEmpty() ? 1 : 2;
        // Each add binds the cart to this warehouse, and the next tap compares against this value.
        ScreenPause.selectedWarehouseId = warehouseId;
        // Example: a cartTotal of 20000 and a hargaJual of 5000 give 25000.
        ScreenPause.cartTotal += item.getHargaJual();
        ScreenPause.anakList.add(item.getItem());
        // Stores quantity 1 under the product id. This entry is what keeps "Beli" disabled the
        // next time this product's dialog opens.
        ScreenPause.idMap.put(item.getItem().getId(), 1L);
        listener.onStateChanged(cartState);
        // Closing right after the add means one dialog adds the item only once.
        dismiss();
    }
}
