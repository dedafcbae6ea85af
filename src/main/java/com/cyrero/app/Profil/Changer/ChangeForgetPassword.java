/*
 * Lets a user who forgot their password choose a new one: both fields can be shown or masked, and
 * Save sends the password only when the two trimmed entries match. The target user id comes from
 * the launching intent, and a device token is added when local row 2 is marked "Synced". The
 * request is encrypted, sent through resetPassword, and its outcome is handled by
 * ChangeForgetPasswordCallback, which receives this activity.
 */
package com.cyrero.app.Profil.Changer;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.database.DatabaseSessionFactory;
import app.network.ApiClient;
import app.callback.ChangeForgetPasswordCallback;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonWidth;
import com.google.android.material.snackbar.Snackbar;

public class ChangeForgetPassword extends AppCompatActivity {

    public EditText edtPass;
    public EditText edtConfPass;
    public String password;
    public Button btnSave;
    public ApiInterface apiInterface;
    public String confirmPassword;
    public SquareButtonWidth btnShowPass;
    public SquareButtonWidth btnShowConfPass;
    /**
     * Starts false, so the first tap on the eye button reveals the text and the next one masks it
     * again.
     */
    public boolean passwordVisible;
    public boolean confirmPasswordVisible;
    /**
     * Filled from the intent extra "id" in onCreate; if the caller omits it, null is sent as is.
     */
    public String userId = null;
    /**
     * Stays null unless row 2 is marked "Synced", in which case resetPassword receives that row's
     * stored value.
     */
    public String deviceToken=null;

    public Toolbar toolbar;


    /**
     * Opened in onCreate and read on each Save to look up local row 2.
     */
    public DaoSession daoSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Retrofit service is built per activity and reused by every Save tap.
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        setContentView(R.layout.activity_change_forget_password);
        toolbar=findViewById(R.id.toolbar);
        edtPass = findViewById(R.id.edtPass);
        edtConfPass = findViewById(R.id.edtConfPass);
        btnShowPass=findViewById(R.id.btnShowPass);
        btnShowConfPass=findViewById(R.id.btnShowConfPass);
        btnSave=findViewById(R.id.btnSave);
        daoSession = DatabaseSessionFactory.createSession(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Buat Password Baru");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        userId=getIntent().getStringExtra("id");
        // HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks
        // it; the flag and the icon are swapped together so they stay in step.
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
        // The confirm field keeps its own flag, so the two fields toggle independently.
        btnShowConfPass.setOnClickListener(vw -> {
            confirmPassword = edtConfPass.getText().toString();
            if(confirmPassword.equals(null)){
                edtConfPass.setText("");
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
            // Disabled first so a second tap cannot queue a second reset; only the mismatch branch
            // below turns it back on.
            btnSave.setEnabled(false);
            // Both entries are trimmed before comparing, so "abc " and "abc" match and "abc" is
            // what gets sent.
            password = edtPass.getText().toString().trim();
            confirmPassword=edtConfPass.getText().toString().trim();
            if (password.equals(confirmPassword)){
                // pass the device token when the local record is marked as synced
                User client=daoSession.getUserDao().load(2L);
                // Row 2 is separate from row 1, which holds the login name; here its username
                // column carries the marker and its password column the token.
                if (client.getUsername().equals("Synced")){
                    deviceToken=client.getPassword();
                }
                // The password leaves the device only as the output of AppUtils.encryptAes.
                apiInterface.resetPassword(userId,AppUtils.encryptAes(password),deviceToken).enqueue(new ChangeForgetPasswordCallback(ChangeForgetPassword.this));
            }else {
                Snackbar.make(view,"Password tidak sesuai",Snackbar.LENGTH_LONG).show();
                btnSave.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow closes this screen; other menu items fall through to the default
        // handling.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
