/*
 * Shows an order's outcome and order number from the launching intent, then closes when the button
 * is pressed. onCreate binds the three views, fills them once from the extras and sets the button
 * to finish.
 */
package com.cyrero.app.SupportRes;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrero.app.R;

/**
 * Shown by CheckOut after an order is accepted. It reads the "status" and "order_number" extras
 * and closes on the button.
 */
public class StatusPage extends AppCompatActivity {

    public TextView statusText, orderNumberText;
    public Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_page);

        statusText = findViewById(R.id.tvStatus);
        orderNumberText = findViewById(R.id.tvNomor);
        closeButton = findViewById(R.id.btnTutup);

        // If the "status" extra is missing it defaults to false, so the failure text is shown.
        statusText.setText(getIntent().getBooleanExtra("status", false) ? "Pesanan Berhasil" : "Pesanan Gagal");
        // getStringExtra returns null when the extra is missing, and setText(null) shows empty
        // text.
        orderNumberText.setText(getIntent().getStringExtra("order_number"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
