/*
 * Changes the user's PIN. The current password and the new PIN are typed in, and the PIN is typed
 * twice to confirm it. Each field has a show/hide toggle; Save validates the PIN and then sends it
 * and the password through editPin, each encrypted by a different AppUtils helper. The submitting
 * flag blocks repeat sends, and ChangePinCallback receives this activity to handle the reply.
 */
package com.cyrero.app.Profil.Changer;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.network.ApiClient;
import app.callback.ChangePinCallback;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;

public class ChangePin extends AppCompatActivity {

    public Toolbar toolbar;
    public Button btnSave;
    public EditText edtPass;
    public EditText edtPin;
    public EditText edtConfPin;
    public boolean passVisible = false;
    public boolean confirmPinVisible = false;
    public boolean pinVisible = false;
    public SquareButtonHeight btnShowPass;
    public SquareButtonHeight btnShowPin;
    public SquareButtonHeight btnShowConfPin;
    public String password;
    public ApiInterface apiInterface;
    public String confirmPin;
    public String pin;
    /**
     * Set before validation and cleared again only when validation fails, so only an actual send
     * leaves it true. This class never clears it after a send.
     */
    public boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // A process-wide static switch that lets vector drawables be loaded from resources on
        // older platforms; it is set before the eye icons are used.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Ubah Pin");


        btnSave=findViewById(R.id.btnSave);
        edtPass=findViewById(R.id.edtPass);
        btnShowPass=findViewById(R.id.btnShowPass);
        btnShowConfPin=findViewById(R.id.btnShowConfPin);
        edtConfPin=findViewById(R.id.edtConfPin);
        btnShowPin=findViewById(R.id.btnShowPin);
        edtPin=findViewById(R.id.edtPin);
        // Each toggle flips its own flag and switches its field between plain and masked text
        // along with the icon.
        btnShowPass.setOnClickListener(vw -> {
            password = edtPass.getText().toString();
            if (password.equals(null)) {
                edtPass.setText("");
            }
            if(!passVisible){
                passVisible = true;
                edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowPass.setImageResource(R.drawable.ic_visibility_off_hiden);
            }else {
                passVisible=false;
                edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowPass.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        btnShowPin.setOnClickListener(vw -> {
            pin = edtPin.getText().toString();
            if (pin.equals(null)) {
                edtPin.setText("");
            }
            if(!pinVisible){
                pinVisible = true;
                edtPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowPin.setImageResource(R.drawable.ic_visibility_off_hiden);
            }else {
                pinVisible=false;
                edtPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowPin.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        btnShowConfPin.setOnClickListener(vw -> {
            confirmPin = edtConfPin.getText().toString();
            if(confirmPin.equals(null)){
                edtPin.setText("");
            }
            if(!confirmPinVisible){
                confirmPinVisible = true;
                edtConfPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowConfPin.setImageResource(R.drawable.ic_visibility_off_hiden);
            }else {
                confirmPinVisible=false;
                edtConfPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowConfPin.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        btnSave.setOnClickListener(view -> {
            int duration;
            String message;
            // The pending check runs before the fields are read, so any tap during a request only
            // shows the short busy toast.
            if (!submitting) {
                duration = Toast.LENGTH_LONG;
                submitting = true;
                password = edtPass.getText().toString().trim();
                apiInterface=ApiClient.createRetrofit().create(ApiInterface.class);
                confirmPin=edtConfPin.getText().toString().trim();
                pin=edtPin.getText().toString().trim();
                Log.i("INFO", MainActivity.user.getTelp());

                // After trimming, "1234"/"1234" is sent, while "123"/"123" and "12345"/"12345"
                // fail the length test. Only the character count is checked here, not that the
                // characters are digits.
                if (pin.equals(confirmPin) && pin.length() == 4){
                    // The PIN goes through encryptAesSecondary and the password through
                    // encryptAes.
                    apiInterface.editPin(AppUtils.encryptAesSecondary(pin), AppUtils.encryptAes(password)).enqueue(new ChangePinCallback(this));
                    return;
                }
                submitting = false;
                message = "Pin tidak sesuai atau panjang tidak sama dengan 4";
            } else {
                duration = Toast.LENGTH_SHORT;
                message="Sedang Memproses Permintaan...";
            }
            // A failed validation shows a long toast and a busy tap shows a short one.
            Toast.makeText(this, message, duration).show();
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow closes this screen; other items use the default handling.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
