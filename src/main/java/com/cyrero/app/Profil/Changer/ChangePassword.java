/*
 * Changes the logged-in user's password from a new-password field and a confirmation field, each
 * with its own show/hide toggle. Save compares the trimmed entries and sends only the encrypted
 * password through editPass. The submitting flag keeps repeated taps from sending more than one
 * request, and ChangePasswordCallback receives this activity to handle the reply.
 */
package com.cyrero.app.Profil.Changer;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.network.ApiClient;
import app.callback.ChangePasswordCallback;

import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;

public class ChangePassword extends AppCompatActivity {


    public Toolbar toolbar;
    public Button btnSave;
    public EditText edtPass;
    public ApiInterface apiInterface;
    public String password;
    public String confirmPassword;
    public SquareButtonHeight btnShowPass;
    public boolean passwordVisible = false;
    public EditText edtConfPass;
    public SquareButtonHeight btnShowConfPass;
    public boolean confirmPasswordVisible = false;
    /**
     * Set when editPass is sent; while it is true, matching entries only produce a busy toast.
     * Nothing in this class resets it.
     */
    public boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password2);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Ubah Password");

        btnSave=findViewById(R.id.btnSave);
        edtPass=findViewById(R.id.edtPass);
        btnShowPass=findViewById(R.id.btnShowPass);
        btnShowConfPass=findViewById(R.id.btnShowConfPass);
        edtConfPass=findViewById(R.id.edtConfPass);
        // Each eye button flips its own flag and switches its field between plain and masked text,
        // swapping the icon to match.
        btnShowPass.setOnClickListener(vw -> {
            password = edtPass.getText().toString();
            if(password.equals(null)){
                edtPass.setText("");
            }
            if(!passwordVisible){
                passwordVisible = true;
                edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowPass.setImageResource(R.drawable.ic_visibility_off_hiden);
            }else {
                passwordVisible=false;
                edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowPass.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        btnShowConfPass.setOnClickListener(vw -> {
            confirmPassword = edtConfPass.getText().toString();
            if(confirmPassword.equals(null)){
                edtPass.setText("");
            }
            if(!confirmPasswordVisible){
                confirmPasswordVisible = true;
                edtConfPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowConfPass.setImageResource(R.drawable.ic_visibility_off_hiden);
            }else {
                confirmPasswordVisible=false;
                edtConfPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowConfPass.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        btnSave.setOnClickListener(view -> {
            password = edtPass.getText().toString().trim();
            // A new Retrofit service is built on every Save tap.
            apiInterface=ApiClient.createRetrofit().create(ApiInterface.class);
            confirmPassword=edtConfPass.getText().toString().trim();
            String message;
            // The match check comes first, so mismatched entries show the mismatch message even
            // while a request is pending. Matching entries during a pending request show the busy
            // message instead.
            if (password.equals(confirmPassword)){
                if (!submitting){
                    submitting = true;
                    apiInterface.editPass(AppUtils.encryptAes(password)).enqueue(new ChangePasswordCallback(this));
                    // Returning here skips the toast, so a sent request shows no message from this
                    // class.
                    return;
                }
                message="Sedang Memproses Permintaan...";
            } else {
                message="Password tidak sesuai";
            }
            // One toast serves both the mismatch message and the busy message.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
    }
}
