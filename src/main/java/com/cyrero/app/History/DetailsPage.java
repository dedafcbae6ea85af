/*
 * Shows the values passed in the launching intent right away: status, address, order number and
 * phone. It then requests getOrderDetails for the order id and fills the item text when the reply
 * arrives. The cancel button opens a confirm dialog whose buttons are handled by
 * CancelOrderListener and DismissDialogListener, both given this activity. The intent keys read
 * are "order_kat", "status_order", "alamat_tujuan", "nomor_order" and "telp_penerima".
 */
package com.cyrero.app.History;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.format.AppUtils;
import app.history.ui.CancelOrderListener;
import app.history.ui.DismissDialogListener;
import app.network.ApiClient;

import com.cyrero.app.Model.Belanja.Item;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order details opened from HistoryFragment: destination, order number, status and the items of
 * getOrderDetails. The cancel button shows only while the order is queued (status 1).
 */
public class DetailsPage extends AppCompatActivity {

    public TextView addressText, orderNumberText, statusText, phoneText, itemText;
    public Button cancelButton;
    public ApiInterface apiInterface;
    /**
     * Read from "order_kat" and used as the argument of getOrderDetails.
     */
    public Long orderId;

    // Indexed by the status code 1..5, the same labels as the HistoryFragment tabs.
    public String[] statusNames = {"", "Dalam Antrian", "Sedang Diproses", "Menunggu Kurir", "Dalam Perjalanan", "Selesai"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_page);

        addressText = findViewById(R.id.tvAlamat);
        orderNumberText = findViewById(R.id.tvNomor);
        statusText = findViewById(R.id.tvStatus);
        phoneText = findViewById(R.id.tvTelp);
        itemText = findViewById(R.id.tvItem);
        cancelButton = findViewById(R.id.btnBatal);

        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        // Missing extras default to 0L here and 0 for the status below.
        orderId = getIntent().getLongExtra("order_kat", 0L);
        // A missing status gives 0, which selects the empty label and hides the cancel button.
        int status = getIntent().getIntExtra("status_order", 0);

        addressText.setText(getIntent().getStringExtra("alamat_tujuan"));
        // Example: an order number "A17" is shown as "#A17".
        orderNumberText.setText("#" + getIntent().getStringExtra("nomor_order"));
        statusText.setText(statusNames[status]);
        // Only the "Dalam Perjalanan" rows pass the phone.
        phoneText.setText(getIntent().getStringExtra("telp_penerima"));

        // Any status other than 1 hides the button, so only queued orders can be cancelled from
        // this screen.
        cancelButton.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsPage.this);
            builder.setTitle("Batalkan Pesanan");
            builder.setMessage("Apakah anda yakin ingin membatalkan pesanan ini?");
            // Both listeners receive this activity, so they can act on it when a dialog button is
            // pressed.
            builder.setPositiveButton("Ya", new CancelOrderListener(this));
            builder.setNegativeButton("Tidak", new DismissDialogListener(this));
            builder.show();
        });

        apiInterface.getOrderDetails(orderId).enqueue(new Callback<Feedback<OrderItem>>() {
            @Override
            public void onResponse(Call<Feedback<OrderItem>> call, Response<Feedback<OrderItem>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        OrderItem order = response.body().getValue();
                        // One line per item: "<name> X<quantity>".
                        StringBuilder lines = new StringBuilder();
                        // Walks items by index and takes the quantity at the same position, so the
                        // two lists must be parallel.
                        for (int i = 0; i < order.getItems().size(); i++) {
                            Item item = order.getItems().get(i);
                            // Example: an item named "Beras" with quantity 2 adds the line "Beras
                            // X2".
                            lines.append(item.getItem().getName()).append(" X").append(order.getQuantities().get(i)).append("\n");
                        }
                        // trim removes the newline after the last line; an empty list shows an
                        // empty text.
                        itemText.setText(lines.toString().trim());
                    } else {
                        // The server answered but reported failure; its message is shown.
                        AppUtils.showRequestError(DetailsPage.this, response.body().getErrorMessage());
                    }
                } else {
                    // Non-2xx replies and network failures (below) both show the same connection
                    // error.
                    AppUtils.showConnectionError(DetailsPage.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<OrderItem>> call, Throwable t) {
                AppUtils.showConnectionError(DetailsPage.this);
            }
        });
    }
}
