/*
 * Changes the account's phone number in two steps. First the new number is checked with
 * cekWithoutPassword, and a true value opens ValidatePhone for a result. When that screen returns
 * RESULT_OK, editUserTelp is sent; on success the number is copied into MainActivity.user, the
 * ApiClient credentials and local row 1 before the screen finishes. The newPhone field carries the
 * number across both steps, and busy guards the second request.
 */
package com.cyrero.app.Profil.Changer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ValidatePhone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhone extends AppCompatActivity {

    public Button btnSave;
    public EditText edtTelp;
    public EditText edtTelpBaru;
    public ApiInterface apiInterface;
    /**
     * Read when Save is tapped and reused by the ValidatePhone extra and by editUserTelp, so the
     * number that was checked is the number that gets saved.
     */
    public String newPhone;
    public Toolbar toolbar;
    /**
     * Set when editUserTelp is sent and cleared in both of its callbacks, so a failed request can
     * be retried.
     */
    public boolean busy = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Ubah Nomor");

        edtTelp =findViewById(R.id.edtTelp);
        edtTelpBaru = findViewById(R.id.edtTelpBaru);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> {
            // Turned off until the check answers; both check callbacks turn it back on whatever
            // the outcome.
            btnSave.setEnabled(false);
            edtTelp.getText().toString().trim();
            newPhone = edtTelpBaru.getText().toString().trim();
            checkPhone();
        });

    }

    /**
     * Outcomes: HTTP success with status true and value true opens validation, and status true
     * with value false does nothing beyond re-enabling Save. Status false shows the server's error
     * message, a non-2xx reply shows a connection error, and a network failure shows a dialog.
     */
    public final void checkPhone() {
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        apiInterface.cekWithoutPassword(newPhone, (byte) 0, null).enqueue(new Callback<Feedback<Boolean>>() {
            @Override
            public void onResponse(Call<Feedback<Boolean>> call, Response<Feedback<Boolean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        if (response.body().getValue()) {
                            Intent intent = new Intent(ChangePhone.this, ValidatePhone.class);
                            intent.putExtra("telp", newPhone);
                            // Request code 1 is used, but onActivityResult checks only the result
                            // code.
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        AppUtils.showRequestError(ChangePhone.this, response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(ChangePhone.this);
                }
                btnSave.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Feedback<Boolean>> call, Throwable throwable) {
                AppUtils.showConnectionErrorDialog(ChangePhone.this);
                btnSave.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of validation, leaves the number
        // unchanged.
        if (resultCode == RESULT_OK) {
            // A second RESULT_OK that arrives while a request is pending only shows a busy toast.
            if (!busy) {
                busy = true;
                apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
                apiInterface.editUserTelp(newPhone).enqueue(new Callback<Feedback<Void>>() {
                    @Override
                    public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isStatus()) {
                                MainActivity.user.setTelp(newPhone);
                                // the new number signs the next calls and, in row 1 as Login keeps it, the next start
                                ApiClient.setCredentials(newPhone, ApiClient.password);
                                DaoSession daoSession = DatabaseSessionFactory.createSession(ChangePhone.this);
                                // Only the username column of row 1 is replaced; the stored
                                // password stays as it was.
                                User login = daoSession.getUserDao().load(1L);
                                login.setUsername(newPhone);
                                daoSession.getUserDao().update(login);
                                Intent intent = new Intent();
                                // The caller receives the value 1 rather than RESULT_OK (which is
                                // -1), so it must test for 1.
                                setResult(1, intent);
                                finish();
                            } else {
                                AppUtils.showRequestError(ChangePhone.this, response.body().getErrorMessage());
                            }
                        } else {
                            AppUtils.showConnectionError(ChangePhone.this);
                        }
                        busy = false;
                    }

                    @Override
                    public void onFailure(Call<Feedback<Void>> call, Throwable throwable) {
                        AppUtils.showConnectionErrorDialog(ChangePhone.this);
                        busy = false;
                    }
                });
            } else {
                Toast.makeText(this, "Sedang Memproses Permintaan...", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes this screen without changing anything.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
