/*
 * Shows the details of the invoice picked in ListInvoiceAct, read from its static selectedInvoice.
 * It shows the current user's phone, name and address, the package data and the paid status. The
 * how-to-pay button opens CaraPembayaran, and the confirm button opens BuktiTransfer only for an
 * unapproved invoice. selectedInvoice must be set before this activity starts.
 */
package com.cyrero.app.Model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Bayar.BuktiTransfer;
import com.cyrero.app.Model.Bayar.CaraPembayaran;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.R;

import java.util.HashMap;

public class InvoiceItem extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView nameText, itemText, priceText, amountText, viewsText, imageText, statusText;
    public Button howButton, confirmButton;

    public HashMap<String, String> colorMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_item);

        // This snapshot is taken once in onCreate; the confirm listener below decides from this
        // same object.
        Invoice invoice = ListInvoiceAct.selectedInvoice;

        // Colours for the status label: the "ijo" entry is used for paid and the "merah" entry for
        // unpaid.
        colorMap.put("ijo", "#00c853");
        colorMap.put("merah", "#d50000");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle(invoice.getNumber());

        nameText = findViewById(R.id.tvNama);
        statusText = findViewById(R.id.tvStatus);
        itemText = findViewById(R.id.tvItem);
        priceText = findViewById(R.id.tvHarga);
        amountText = findViewById(R.id.tvJumlah);
        viewsText = findViewById(R.id.tvViews);
        imageText = findViewById(R.id.tvImg);

        howButton = findViewById(R.id.btnHow);
        confirmButton = findViewById(R.id.btnConf);

        // An approved invoice shows "PAID" in the "ijo" colour; any other shows "UNPAID" in the
        // "merah" colour.
        statusText.setText(ListInvoiceAct.selectedInvoice.isApproved() ? "PAID" : "UNPAID");
        statusText.setTextColor(new Color().parseColor(ListInvoiceAct.selectedInvoice.isApproved() ? colorMap.get("ijo") : colorMap.get("merah")));

        User user = MainActivity.user;
        // Phone, name and address go on three lines of one text view.
        String namaLengkap = user.getTelp() + "\n" +
                        user.getNama() + "\n" +
                        user.getAlamat();

        nameText.setText(namaLengkap);
        itemText.setText("Paket" + invoice.getPackage().getName());
        // The price row shows the package's own price, while the amount row below shows the
        // invoice's price parsed from its string.
        priceText.setText(AppUtils.formatCurrency(invoice.getPackage().getPrice()));
        amountText.setText(AppUtils.formatCurrency(Long.parseLong(invoice.getPrice())));
        // getViewCount is called as an object here, so a null count throws NullPointerException.
        viewsText.setText(invoice.getPackage().getViewCount().toString());
        imageText.setText(String.valueOf(invoice.getPackage().getImageCount()));

        howButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvoiceItem.this, CaraPembayaran.class);
                startActivity(intent);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An approved invoice only gets a toast, so proof of transfer can be sent only
                // while it is unapproved.
                if (!invoice.isApproved()) {
                    Intent intent = new Intent(InvoiceItem.this, BuktiTransfer.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(InvoiceItem.this, "Invoice sudah terverifikasi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button closes this activity and returns to the screen below it.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
