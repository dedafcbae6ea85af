/*
 * Signs a buyer in with a phone number and password, using two server steps. The login button
 * normalizes the phone and checks the pair with the cek call. On a true answer it opens
 * ValidatePhone for result, and only when that returns RESULT_OK does onActivityResult send the
 * real login request. The telp and pass fields carry the entered values across that round trip. A
 * successful login publishes the user through MainActivity.user, saves the credentials in local
 * User row 1, hands them to ApiClient and closes the screen.
 */
package com.cyrero.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.format.AppUtils;
import app.database.DatabaseSessionFactory;
import app.network.ApiClient;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ForgetPassword;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    public EditText edtTelp;
    public EditText edtPass;
    public TextView tvRegister;
    public Button btnLogin;
    public LinearLayout llNotFound;
    public SquareButtonHeight btnShowPassLogin;
    public RelativeLayout form;
    public ProgressBar pBarLogin;
    public TextView tvForget;
    /**
     * Local database session opened in onCreate; used for User row 1 (saved login) and row 2
     * (whose password goes into the login request).
     */
    public DaoSession daoSession;

    /**
     * Phone and password as last read from the form; set by the login click handler and read again
     * in onActivityResult after ValidatePhone returns, so they must not change in between.
     */
    public String telp;
    public String pass;
    /**
     * Built when the activity object is constructed, before onCreate runs.
     */
    public ApiInterface apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
    /**
     * False while the password field is masked; flipped by the show-password button.
     */
    public boolean passwordShown = false;
    /**
     * Holds the most recently created Login instance; the login success path finishes it as well
     * as the current one.
     */
    public static Activity activity;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the ValidatePhone screen started after a successful check; any other
        // code, or a result other than RESULT_OK, does nothing here.
        if (requestCode == 1)
            if (resultCode == RESULT_OK) {
                // Expects a stored User with key 2; its password field is passed as the fourth
                // login argument, while the entered password is sent AES-encrypted by AppUtils.
                User client = daoSession.getUserDao().load(2L);
                apiInterface.login(telp, AppUtils.encryptAes(pass), "buyer", client.getPassword()).enqueue(new Callback<Feedback<com.cyrero.app.Model.user.User>>() {
                    @Override
                    public void onResponse(Call<Feedback<com.cyrero.app.Model.user.User>> call, Response<Feedback<com.cyrero.app.Model.user.User>> response) {
                        if (response.isSuccessful()) {
                            // An HTTP success can still carry a failed status; then the server's
                            // error message is shown instead.
                            if (response.body().isStatus()) {
                                MainActivity.user = response.body().getValue();
                                // Row 1 holds the saved login: it is updated in place if present,
                                // otherwise a new User with these credentials is inserted.
                                User login = daoSession.getUserDao().load(1L);
                                if (login == null) {
                                    User newLogin = new User(telp, pass);
                                    daoSession.insert(newLogin);
                                } else {
                                    login.setUsername(telp);
                                    login.setPassword(pass);
                                    daoSession.getUserDao().update(login);
                                }
                                // Registers the phone and password with ApiClient for later
                                // requests.
                                ApiClient.setCredentials(telp, pass);
                                // Finishes the Login stored in the static field, then this
                                // instance; they are the same object unless another Login was
                                // created after this one.
                                activity.finish();
                                finish();
                            } else {
                                AppUtils.showRequestError(Login.this, response.body().getErrorMessage());
                            }
                        } else {
                            AppUtils.showConnectionError(Login.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<Feedback<com.cyrero.app.Model.user.User>> call, Throwable t) {
                        // A network or parsing failure logs the stack trace and shows a dialog,
                        // rather than the inline error used for HTTP failures.
                        t.printStackTrace();
                        AppUtils.showConnectionErrorDialog(Login.this);
                    }
                });
            }
    }

    /**
     * method onCreate adalah method yang pertama kali dipanggil ketika aktivitas pertama kali dibuat
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        activity = this;
        daoSession = DatabaseSessionFactory.createSession(this);
        edtTelp = findViewById(R.id.edtTelp);
        edtPass = findViewById(R.id.edtPassLogin);
        tvRegister = findViewById(R.id.tvRegister);
        btnLogin = findViewById(R.id.btnLogin);
        llNotFound = findViewById(R.id.llNotFound);
        llNotFound.setVisibility(View.GONE);
        btnShowPassLogin = findViewById(R.id.btnShowPassLogin);
        form = findViewById(R.id.form);
        pBarLogin = findViewById(R.id.pBarLogin);
        pBarLogin.setVisibility(View.GONE);
        tvForget = findViewById(R.id.tvForget);

        // Reads the fields once at creation; the login handler reads them again on every click, so
        // these values only matter until the first click.
        telp = edtTelp.getText().toString().trim();
        pass = edtPass.getText().toString();

        form.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        //jika teks register di klik
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pindah ke aktivitas Register
                Intent intent = new Intent(Login.this, Register.class);
                startActivity(intent);
                // Login is finished so that going back from Register does not return here.
                finish();
            }
        });
        btnShowPassLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes pass from the field; the visibility toggle below does not depend on
                // it.
                pass = edtPass.getText().toString();
                if (pass.equals(null)) {
                    edtPass.setText("");
                }
                // Switches the field between plain and masked text and swaps the icon so it
                // matches passwordShown.
                if (!passwordShown) {
                    passwordShown = true;
                    edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnShowPassLogin.setImageResource(R.drawable.ic_visibility_off_hiden);
                } else {
                    passwordShown = false;
                    edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnShowPassLogin.setImageResource(R.drawable.ic_visibility_show);
                }
            }
        });
        tvForget.setOnClickListener(v -> {
            // The link is disabled only while startActivity is called and is re-enabled right
            // after, so it does not stay off while ForgetPassword is open.
            tvForget.setEnabled(false);
            // Sends the trimmed phone as typed, without the leading 0 that the login handler adds.
            String phone = edtTelp.getText().toString().trim();
            Intent intent = new Intent(this, ForgetPassword.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
            tvForget.setEnabled(true);
        });
        //jika tombol login di klik
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button and hides the form behind the progress bar; every outcome
                // below restores both, so a second request cannot start while one is pending.
                btnLogin.setEnabled(false);
                AppUtils.hideKeyboard(Login.this);
                form.startAnimation(AnimationUtils.loadAnimation(Login.this, R.anim.fade_out));
                form.setVisibility(View.GONE);
                pBarLogin.startAnimation(AnimationUtils.loadAnimation(Login.this, R.anim.fade_in));

                //menyimpan teks yang ada pada EditTexttelp ke variabel telp
                telp = edtTelp.getText().toString().trim();

                // Numbers typed without the leading zero get a prefix, e.g. 8123456 becomes
                // 08123456; other forms are sent unchanged.
                if (telp.startsWith("8")) {
                    telp = "0" + telp;
                }
                pass = edtPass.getText().toString();

                //cek apakah semua data sudah diisi
                if (!telp.isEmpty() && !pass.isEmpty() && !telp.equals("") && !pass.equals("")) {
                    // The check call sends the normalized phone, a fixed byte flag of 1 and the
                    // AES-encrypted password.
                    apiInterface.cek(telp, (byte) 1, AppUtils.encryptAes(pass)).enqueue(new Callback<Feedback>() {
                        @Override
                        public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    // The response value is read as a boolean: false shows the
                                    // not-found message and restores the form, true moves on to
                                    // phone validation.
                                    if (!(boolean) response.body().getValue()) {
                                        llNotFound.setVisibility(View.VISIBLE);
                                        form.setVisibility(View.VISIBLE);
                                        pBarLogin.setVisibility(View.GONE);
                                        btnLogin.setEnabled(true);
                                    } else {
                                        // ValidatePhone gets the normalized phone; its RESULT_OK
                                        // under request code 1 triggers the login in
                                        // onActivityResult.
                                        Intent intent = new Intent(Login.this, ValidatePhone.class);
                                        intent.putExtra("telp", telp);
                                        startActivityForResult(intent, 1);
                                        form.setVisibility(View.VISIBLE);
                                        pBarLogin.setVisibility(View.GONE);
                                    }
                                } else {
                                    AppUtils.showRequestError(Login.this, response.body().getErrorMessage());
                                    form.setVisibility(View.VISIBLE);
                                    pBarLogin.setVisibility(View.GONE);
                                }
                            } else {
                                AppUtils.showConnectionError(Login.this);
                                form.setVisibility(View.VISIBLE);
                                pBarLogin.setVisibility(View.GONE);
                            }
                            // Runs after every branch above, so the button is usable again
                            // whatever the response was.
                            btnLogin.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Call<Feedback> call, Throwable t) {
                            t.printStackTrace();
                            AppUtils.showConnectionErrorDialog(Login.this);
                            form.setVisibility(View.VISIBLE);
                            pBarLogin.setVisibility(View.GONE);
                            btnLogin.setEnabled(true);
                        }
                    });
                } else {
                    // Empty input never reaches the server: a toast is shown and the form fades
                    // back in.
                    btnLogin.setEnabled(true);
                    Toast.makeText(Login.this, "Harap isi semua data data yang dibutuhkan", Toast.LENGTH_SHORT).show();

                    form.startAnimation(AnimationUtils.loadAnimation(Login.this, R.anim.fade_in));
                    form.setVisibility(View.VISIBLE);
                    pBarLogin.startAnimation(AnimationUtils.loadAnimation(Login.this, R.anim.fade_out));
                    pBarLogin.setVisibility(View.GONE);
                }
            }
        });
    }
}
