package com.cyrero.app.Profil.Changer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ApiClient;
import app.callback.ForgetPasswordCallback;
import com.google.android.gms.common.util.Strings;

import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

/**
 * Takes a phone number, normalizes it and sends it to cek. currentActivity holds the most recently
 * created instance.
 */
public class ForgetPassword extends AppCompatActivity {
    public static Activity currentActivity;
    public Toolbar toolbar;
    public EditText phoneInput;
    public Button nextButton;
    public String phoneNumber;
    public String normalizedPhone;

    public ApiInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);

        toolbar = findViewById(R.id.toolbar);
        phoneInput = findViewById(R.id.edtTelp);
        nextButton = findViewById(R.id.btnNext);

        currentActivity = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Lupa Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        String phone = getIntent().getStringExtra("phone");
        if (!Strings.isEmptyOrWhitespace(phone)) {
            phoneInput.setText(phone);
        }

        nextButton.setOnClickListener(view -> {
            // Disabled until a response is handled. Nothing in this class re-enables it.
            // ForgetPasswordCallback enables it after the answer.
            nextButton.setEnabled(false);
            normalizedPhone = phoneInput.getText().toString().trim();
            // Convert the +62 country prefix to the local leading-zero form
            if (normalizedPhone.startsWith("+62"))
                normalizedPhone = normalizedPhone.subSequence(3, normalizedPhone.length()).toString();
            // Examples: "+628123" becomes "8123", then "08123". "8123" becomes "08123". "08123"
            // stays unchanged.
            if (!normalizedPhone.startsWith("0"))
                normalizedPhone = "0" + normalizedPhone;
            // The callback gets this activity. phoneNumber is set only through ForgetPasswordCallback,
            // when this class gets its answer.
            apiInterface.cek(normalizedPhone, (byte) 0, null).enqueue(new ForgetPasswordCallback(this));
        });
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK moves on. phoneNumber is passed as "id", and it is
        // null if cek returned no number.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent changeForgetPassword = new Intent(ForgetPassword.this, ChangeForgetPassword.class);
            changeForgetPassword.putExtra("id", phoneNumber);
            startActivity(changeForgetPassword);
            finish();
        }
    }
}
