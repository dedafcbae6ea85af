/*
 * Checkout screen that prices the cart held in ScreenPause.idMap on the server and then places the
 * order. loadCheckOut sends the cart's item ids and amounts with the store id and the delivery
 * coordinates, fills the views from the returned CO, and wires the edit and order buttons. Picking
 * a new destination in Location2Point returns through onActivityResult, which loads again. The
 * order button leads to a PIN check whose onPinVerified calls placeOrder; a successful order
 * clears the shared cart, finishes the earlier shopping screens and opens StatusPage. The
 * processing flag and the button's enabled state keep a second order from starting while one is
 * pending.
 */
package com.cyrero.app.Model.Belanja;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ui.CancelClickListener;
import app.cart.ui.PinVerificationClickListener;
import app.format.AppUtils;
import app.format.LoginRegisterFragment;
import app.format.PinFragment;
import app.network.ApiClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.util.Strings;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.Location2Point;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.cyrero.app.SupportRes.SquareButtonWidth;
import com.cyrero.app.SupportRes.StatusPage;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckOut extends AppCompatActivity implements PinFragment.Listener {

    /**
     * True from the moment placeOrder sends its request until one of its callbacks runs; while it
     * is set, the order button only shows a toast.
     */
    boolean processing = false;
    /**
     * Payment picked in the spinner when the order button was tapped. It is kept in a field
     * because onPinVerified runs later, from the PIN dialog, and reads its id there.
     */
    MetodePembayaran selectedPayment;
    /**
     * Last successful checkout response. It is null until the first load succeeds, and the button
     * listeners that read it are attached only after that.
     */
    CO checkOutData;
    Toolbar toolbar;
    TextView totalText;
    TextView jumlahText;
    TextView namaAwalText;
    ItemListAdapter itemAdapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayout llFail;
    TextView alamatAwalText;
    Spinner methodSpinner;
    NestedScrollView scrollView;
    Button pesanButton;
    TextView duitText;
    List<Item> items = new ArrayList<>();
    /**
     * Destination address. placeOrder sends nothing while it is null; it is set from the checkout
     * response or from the Location2Point result.
     */
    String shippingAddress;
    TextView alamatKirimText;
    LatLng originLatLng;
    LatLng destinationLatLng;
    TextView jumlahItemText;
    SquareButtonWidth editButton;
    /**
     * Delivery coordinates sent with both the checkout and the order requests. They start as
     * LocationHelper's values and are replaced by the point chosen in Location2Point.
     */
    double latitude, longitude;
    ApiInterface apiService;
    @Override
    public void onPinVerified() {
        // Called through PinFragment.Listener once the PIN is accepted. It orders with the payment
        // that was selected when the button was tapped.
        placeOrder(checkOutData.getDistance(), selectedPayment.getId());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Result", "Result Received ");
        // Request code 1 is the one the edit button uses to start Location2Point. Only result code
        // 1 counts as a chosen point, so RESULT_OK, which is -1, would be ignored here.
        if (requestCode == 1) {

            // Make sure the request was successful
            if (resultCode == 1) {
                try {


                    // Missing extras fall back to 0.0, and those values would then be sent as real
                    // coordinates.
                    latitude =   data.getDoubleExtra("latitude_kirim", 0.0);
                    longitude =   data.getDoubleExtra("longitude_kirim", 0.0);
                    shippingAddress = data.getStringExtra("alamat_kirim");
                    alamatKirimText.setText(shippingAddress);
                    // The reload sends the new coordinates. Its success path then sets
                    // shippingAddress and the address text again from the server's value,
                    // replacing the address set just above.
                    loadCheckOut();


                }
                catch(Exception ex) {
                    // A null data intent fails inside the try as a NullPointerException; it is
                    // only logged, and the screen keeps its previous values.
                    Log.e("Result",  "Result Errorr " + ex.toString());
                }



            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);

        // Built once here for the checkout request; placeOrder builds a new client before
        // ordering.
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        editButton = findViewById(R.id.btnEdit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Check Out");
        recyclerView= findViewById(R.id.rvListItem);
        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.GONE);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        // Refresh in the fail layout repeats the same request with the current coordinates and
        // cart.
        btnRefresh.setOnClickListener(v -> loadCheckOut());

        llFail = findViewById(R.id.llFail);
        progressBar = findViewById(R.id.pBar);
        LinearLayout llKosong = findViewById(R.id.llKosong);
        totalText = findViewById(R.id.total);
        jumlahText = findViewById(R.id.jumlah);
        namaAwalText = findViewById(R.id.edtNamaAwal);
        alamatAwalText = findViewById(R.id.edtAlamatAwal);
        alamatKirimText = findViewById(R.id.edtAlamatKirim);
        methodSpinner = findViewById(R.id.spnMethodBayar);
        pesanButton = findViewById(R.id.btnPesan);
        scrollView = findViewById(R.id.llMain);
        jumlahItemText = findViewById(R.id.tvJumlahItem);
        duitText = findViewById(R.id.tvDuit);
        // These are whatever LocationHelper's static fields hold when the screen opens.
        latitude = LocationHelper.latitude;
        longitude = LocationHelper.longitude;
        loadCheckOut();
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


    /**
     * Read-only list of the priced items. items and quantities are parallel lists, where entry i
     * of one belongs to entry i of the other, so both must have the same length.
     */
    class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
        Picasso picasso;
        List<Item> items = new ArrayList<>();
        List<Long> quantities = new ArrayList<>();
        ItemListAdapter(List<Item> items, List<Long> quantities ) {
            this.items = items;
            this.quantities = quantities;

        }

        @Override
        public int getItemCount() {
            return  this.items.size();
        }

        @Override
        public ItemListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_barang, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemListAdapter.ItemViewHolder holder, int posisi) {

            // One Picasso instance per adapter, built on the first bind from the shared
            // ApiClient.httpClient, so image requests use the same OkHttp client as the API calls.
            Picasso.Builder builder =  new Picasso.Builder(holder.itemView.getContext());
            builder.downloader(new OkHttp3Downloader(ApiClient.httpClient));
            if (picasso == null)
                picasso = builder.build();
            Item item  = items.get(posisi);
            Long qty = quantities.get(posisi);
            // Same wholesale rule as calculateTotal. Example: grosir on, minGrosir 5, hargaJual
            // 12000, grosirDiskon 2000. A qty of 10 shows 10000 per unit, and a qty of 4 shows
            // 12000.
            Long finalPrice = item.getGrosir() && qty >= item.getMinGrosir() ? item.getHargaJual() - item.getGrosirDiskon()
                    : item.getHargaJual();
            holder.priceText.setText(AppUtils.formatCurrency(finalPrice));

            // The row shows the unit price and the quantity, not their product.
            holder.qtyText.setText("X" + qty);
            holder.nameText.setText(item.getItem().getName());
            RequestCreator rc = picasso.load(ApiClient.getBaseUrl() + "v1/list/item/image/" + item.getItem().getId());
            // NO_CACHE and NO_STORE skip reading from and writing to the disk cache, so a bind
            // goes to the network unless the memory cache already holds the image.
            rc.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
            rc.into(holder.photoImage);


        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView qtyText;
            TextView nameText;
            ImageView photoImage;
            TextView priceText;
            ItemViewHolder(View itemView) {
                super(itemView);
                qtyText = itemView.findViewById(R.id.tvJumlahItem);
                nameText = itemView.findViewById(R.id.tvNama);
                priceText = itemView.findViewById(R.id.tvDuit);
                photoImage = itemView.findViewById(R.id.imgPhoto);

            }
        }
    }

    // Sums price times quantity, using the wholesale price once the minimum quantity is reached
    private Long calculateTotal(List<Item> items, List<Long> quantities) {
        // Example: a wholesale item at 12000 with discount 2000, minimum 5 and qty 6 adds 60000; a
        // plain item at 5000 with qty 2 adds 10000; the total is 70000. Empty lists give 0.
        Long total = 0L;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            Long qty = quantities.get(i);

            Long finalPrice = item.getGrosir() && qty >= item.getMinGrosir() ? item.getHargaJual() - item.getGrosirDiskon()
                    : item.getHargaJual();
            total += finalPrice * qty;

        }
        return total;
    }

    /**
     * The content is hidden and the progress bar shown until a successful response. The error and
     * failure branches show the fail layout instead, whose refresh button loads again.
     */
    private void loadCheckOut() {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        llFail.setVisibility(View.GONE);

        // The cart map is flattened into two parallel lists in its iteration order, so ids.get(i)
        // pairs with amounts.get(i). An empty cart sends two empty lists.
        List<Long> ids = new ArrayList<>();
        List<Long> amounts = new ArrayList<>();


        Map<Long, Long> myMap = ScreenPause.idMap;
        for (Map.Entry<Long, Long> pair : myMap.entrySet()) {
            ids.add(pair.getKey());
            amounts.add(pair.getValue());
        }







        // selectedWarehouseId is the store the cart belongs to; the coordinates are the current
        // destination.
        Call<Feedback<CO>> call = apiService.checkOut(ids, amounts, ScreenPause.selectedWarehouseId,  latitude, longitude);
        call.enqueue(new Callback<Feedback<CO>>() {
            @Override
            public void onResponse(Call<Feedback<CO>> call, Response<Feedback<CO>> response) {

                Log.e("Response", String.valueOf(response.body()));
                // A 2xx response with status false is a refusal by the server and shows its
                // message. Any other HTTP code shows the generic connection error.
                if (response.isSuccessful()) {

                    if (response.body().isStatus()) {


                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                        checkOutData = response.body().getValue();
                        // The header total adds the shipping cost (ongkir) to the server's total.
                        totalText.setText(AppUtils.formatCurrency(checkOutData.getTotal() + checkOutData.getOngkir()));
                            itemAdapter = new ItemListAdapter(checkOutData.getItems(),  checkOutData.getQuantities() );

                            recyclerView.setLayoutManager(new LinearLayoutManager(CheckOut.this));
                            recyclerView.setAdapter(itemAdapter);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setHasFixedSize(true);
                            // The subtotal is computed on the device from the returned items and
                            // quantities, with the same wholesale rule as the list rows. The
                            // header total, by contrast, comes from the server.
                            jumlahText.setText(AppUtils.formatCurrency(calculateTotal(checkOutData.getItems(), checkOutData.getQuantities()) ));
                            namaAwalText.setText(checkOutData.getWarehouse().getName());
                            alamatAwalText.setText(checkOutData.getWarehouse().getAddress());
                            shippingAddress = checkOutData.getShippingAddress();
                            alamatKirimText.setText(checkOutData.getShippingAddress());
                            originLatLng = new LatLng(checkOutData.getWarehouse().getLatitude(), checkOutData.getWarehouse().getLongitude());
                            destinationLatLng = new LatLng(LocationHelper.latitude, LocationHelper.longitude);
                            // The listener is set again on each successful load, replacing the
                            // previous one. Location2Point gets the store's coordinates as its
                            // start point and replies to onActivityResult under request code 1.
                            editButton.setOnClickListener(view -> {
                                Intent i = new Intent(CheckOut.this, Location2Point.class);

                                i.putExtra("longitude_asal",  checkOutData.getWarehouse().getLongitude());
                                i.putExtra("latitude_asal",   checkOutData.getWarehouse().getLatitude());
                                startActivityForResult(i, 1);

                            });
                            duitText.setText(AppUtils.formatCurrency(checkOutData.getOngkir()));
                            jumlahItemText.setText(checkOutData.getDistanceText());
                            List<MetodePembayaran> list = checkOutData.getPaymentMethods();

                            // The spinner starts on the first method in the list. The choice is
                            // read only when the order button is tapped.
                            final MetodeSpinnerAdapter adapter = new MetodeSpinnerAdapter(CheckOut.this, R.layout.spinner_metode_kirim, list);
                            methodSpinner.setAdapter(adapter);

                            // Flow of the order button. While processing, it only shows a toast.
                            // With no user id, it opens the login/register dialog. Otherwise the
                            // selected payment's description is checked with Strings.isEmptyOrWhitespace. That either
                            // opens a notice dialog whose continue button uses
                            // PinVerificationClickListener, or opens PinFragment directly.
                            pesanButton.setOnClickListener(view -> {
                                if (!processing) {
                                    // A null id means no signed-in user. In that case the
                                    // login/register dialog opens and the button stays enabled for
                                    // another tap after signing in.
                                    if (MainActivity.user.getId() != null) {
                                        // The cast relies on the spinner holding the
                                        // MetodePembayaran list set through MetodeSpinnerAdapter
                                        // above.
                                        selectedPayment = (MetodePembayaran) methodSpinner.getSelectedItem();
                                        // A description that is null, empty or only whitespace
                                        // skips the notice and goes straight to the PIN dialog.
                                        if (!Strings.isEmptyOrWhitespace(selectedPayment.getDescription()) ) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckOut.this);

                                            alertDialogBuilder.setTitle("Pemberitahuan");
                                            alertDialogBuilder
                                                    .setMessage(selectedPayment.getDescription())
                                                    .setPositiveButton("Lanjutkan", new PinVerificationClickListener(CheckOut.this))
                                                    .setNegativeButton("Batalkan", new CancelClickListener(CheckOut.this));
                                            // closed with Back: the button takes taps again, as after Batalkan
                                            alertDialogBuilder.setOnCancelListener(dialog -> pesanButton.setEnabled(true));
                                            alertDialogBuilder.show();



                                        }
                                        else {
                                            // The activity implements PinFragment.Listener, and
                                            // its onPinVerified places the order.
                                            FragmentManager fm = getSupportFragmentManager();

                                            PinFragment alertDialog = new PinFragment();
                                            alertDialog.show(fm, "fragment_pin_verification");
                                        }
                                        // The button is disabled once a dialog opens. placeOrder's
                                        // callbacks enable it again after the request ends, and a
                                        // dialog closed without an order does too.
                                        pesanButton.setEnabled(false);
                                    }
                                    else {
                                        FragmentManager fm = getSupportFragmentManager();

                                        LoginRegisterFragment alertDialog = LoginRegisterFragment.newInstance("");
                                        alertDialog.show(fm, "fragment_login_register");
                                    }
                                }
                                else {
                                    // Shown for taps while placeOrder's request is still pending.
                                    Toast.makeText(CheckOut.this, "Sedang Memproses Permintaan....", Toast.LENGTH_LONG).show();
                                }

                            });







                    } else {
                        // status == false

                        AppUtils.showRequestError(CheckOut.this, response.body().getErrorMessage());
                        // The scroll view stays hidden, so only the fail layout with its refresh
                        // button remains.
                        llFail.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);



                    }

                }
                else {
                    // Api not success
                    AppUtils.showConnectionError(CheckOut.this);
                    llFail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);


                }

            }

            @Override
            public void onFailure(Call<Feedback<CO>> call, Throwable t) {
                // request failed
                AppUtils.showConnectionErrorDialog(CheckOut.this);
                // Retrofit also lands here when the response can't be read, and it gets the same
                // fail layout.
                llFail.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Spinner adapter that shows each payment method's name and an image loaded from the payment
     * image endpoint by the method's file name. The closed spinner and the drop-down rows are
     * bound the same way.
     */
    class MetodeSpinnerAdapter extends ArrayAdapter<MetodePembayaran> {

        private final Context context;
        private final List<MetodePembayaran> payments;
        int layoutResId;
        Picasso picasso;

        public MetodeSpinnerAdapter(Context context, int layoutResourceId, List<MetodePembayaran> payments) {
            super(context, layoutResourceId, payments);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.payments = payments;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // Picasso is built on first use with the shared ApiClient.httpClient, and later calls
            // reuse the stored instance.
            Picasso.Builder builder = new Picasso.Builder(context);



            builder.downloader(new OkHttp3Downloader(ApiClient.httpClient));
            if (picasso == null)
                picasso = builder.build();

            MetodeViewHolder holder = null;
            // A row is inflated only when no recycled view is passed in. Recycled rows carry their
            // holder in the tag set here, so the view lookups are done once per row.
            if (cnvtView == null) {
                LayoutInflater inflater = getLayoutInflater();
                cnvtView = inflater.inflate(R.layout.spinner_metode_kirim, prnt, false);

                holder = new MetodeViewHolder(cnvtView);
                cnvtView.setTag(holder);
            } else {
                holder = (MetodeViewHolder) cnvtView.getTag();
            }

            MetodePembayaran payment = payments.get(position);
            holder.nameText.setText(payment.getName());
            // Unlike the item images, these requests keep Picasso's default caching.
            RequestCreator rc = picasso.load(ApiClient.getBaseUrl() + "v1/payment/image/"+payment.getFile());

            rc.into(holder.image);

            return cnvtView;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            Picasso.Builder builder =  new Picasso.Builder(context);
            builder.downloader(new OkHttp3Downloader(ApiClient.httpClient));
            if (picasso == null)
                picasso = builder.build();


            MetodeViewHolder holder = null;
            if (cnvtView == null) {
                LayoutInflater inflater = getLayoutInflater();
                cnvtView = inflater.inflate(layoutResId, prnt, false);

                holder = new MetodeViewHolder(cnvtView);
                cnvtView.setTag(holder);
            } else {
                holder = (MetodeViewHolder) cnvtView.getTag();
            }

            MetodePembayaran payment = payments.get(position);
            holder.nameText.setText(payment.getName());
            RequestCreator rc = picasso.load(ApiClient.getBaseUrl() + "v1/payment/image/"+payment.getFile());
            rc.into(holder.image);



            return cnvtView;
        }



        /**
         * Keeps the two views of a payment row. It is used here only as the tag of a spinner row.
         */
        class MetodeViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView image;

            public MetodeViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.img);
                nameText = itemView.findViewById(R.id.tvName);

            }
        }


    }

    /**
     * Orders the current cart for the cart's store, the current coordinates and the given payment.
     * While shippingAddress is null it only shows a toast. A true status finishes the shopping
     * screens, clears the cart and opens StatusPage; every onResponse path and onFailure re-enable
     * the button and clear processing.
     */
    private void placeOrder(int distance, Long paymentId) {

        if (shippingAddress != null) {
            // Set before the request, so a tap while it runs only shows the busy toast.
            processing = true;



            pesanButton.setEnabled(false);

            List<Long> ids = new ArrayList<>();
            List<Long> amounts = new ArrayList<>();








            // Same flattening as in loadCheckOut: parallel lists in the map's iteration order,
            // built from the cart as it is now.
            Map<Long, Long> myMap = ScreenPause.idMap;
            for (Map.Entry<Long, Long> pair : myMap.entrySet()) {
                ids.add(pair.getKey());
                amounts.add(pair.getValue());
            }







            // A client built again, so a user who signed in from this screen's login prompt orders
            // with his credentials.
            apiService = ApiClient.createRetrofit().create(ApiInterface.class);
            Call<Feedback<String>> call = apiService.order(ids, amounts, ScreenPause.selectedWarehouseId,  latitude, longitude, paymentId);
            call.enqueue(new Callback<Feedback<String>>() {
                @Override
                public void onResponse(Call<Feedback<String>> call, Response<Feedback<String>> response) {

                    if (response.isSuccessful()) {



                        if (response.body().isStatus()) {



                            // A successful order returns its order number as the value, which is
                            // passed on to StatusPage.
                            String orderNumber = response.body().getValue();
                            Log.e("RESULT", orderNumber);
                            // Closes the earlier shopping screens so Back does not return into the
                            // finished cart flow. The brand and item screens may never have been
                            // opened, when the cart was filled from a promo of the category screen.
                            BelanjaHarian.currentActivity.finish();
                            KategoriAct.instance.finish();
                            if (ItemAct.instance != null)
                                ItemAct.instance.finish();
                            if (MerekAct.instance != null)
                                MerekAct.instance.finish();

                            // The shared cart is reset only after a successful order, so a refusal
                            // or a failure keeps it for another try.
                            ScreenPause.cartTotal = 0L;
                            ScreenPause.idMap.clear();
                            ScreenPause.anakList.clear();
                           // StatusPage gets the order number together with the service and status
                           // extras.
                           Intent i = new Intent(CheckOut.this, StatusPage.class);
                            i.putExtra("service", 1);
                            i.putExtra("status", true);
                            i.putExtra("order_number", orderNumber);
                            startActivity(i);

                            finish();






                        } else {
                            // status == false

                            AppUtils.showRequestError(CheckOut.this, response.body().getErrorMessage());



                        }

                    }
                    else {
                        // Api not success
                        AppUtils.showConnectionError(CheckOut.this);


                    }
                    // Reached on every onResponse path, including the successful one, which has
                    // already called finish().
                    pesanButton.setEnabled(true);
                    processing = false;

                }

                @Override
                public void onFailure(Call<Feedback<String>> call, Throwable t) {
                    // request failed
                    pesanButton.setEnabled(true);
                    // A network failure shows no message here. The flag and the button are reset
                    // so the user can tap again.
                    processing = false;

                }
            });

        }
        else {
            // No request was sent and processing was never set, so only the button needs enabling
            // again.
            Toast.makeText(this, "Harap tunggu semua form terisi", Toast.LENGTH_SHORT).show();
            pesanButton.setEnabled(true);
        }
    }
}
