/*
 * Runs the sign-up screen: it loads the province list when created, loads the regencies of
 * whichever province is picked, and checks the typed form when the register button is pressed. A
 * complete form with a phone of at least 10 characters is checked against the server, and if the
 * number is free the entered data is parked in the static newUser and ValidatePhone is started
 * with request code 1. When that screen returns RESULT_OK, onActivityResult sends the
 * registration, stores the phone and hashed password in local record 1, sets the client
 * credentials and closes the screen. The registering flag blocks a second submission while that
 * request is running.
 */
package com.cyrero.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;

import androidx.appcompat.app.AppCompatDelegate;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.Model.Area;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends AppCompatActivity {

    /**
     * Replaced with a fresh Retrofit interface before each fetch and before the phone check;
     * onActivityResult sends the registration through whichever instance was assigned last.
     */
    public ApiInterface apiInterface;
    /**
     * Set to the newest instance in onCreate and finished together with this one after a
     * successful registration.
     */
    public static Activity activity;

    public EditText etNama, etTelp, etPassword, etConfirmPassword, etAlamat, etPin, etRt, etRw, etKecamatan, etKelurahan;
    public Spinner spnKabupaten, spnProvinsi;
    public SquareButtonHeight btnShowPass;
    public SquareButtonHeight btnShowConfPass, btnShowPin;
    public Button btnRegister;
    public TextView tvError, tvDigitPin;

    /**
     * Filled from the inputs by validateForm and by the listeners; namaProvinsi and namaKabupaten
     * come from the spinners and are used in the composed address.
     */
    public String nama, telp, password, confirmPassword, alamat, kelurahan, kecamatan, rt, rw, pin, namaProvinsi, namaKabupaten;

    public boolean passwordVisible = false;
    public boolean confPasswordVisible = false;
    public boolean pinVisible = false;
    /**
     * Result of the last validateForm call, starting true; true if any field is empty, a spinner
     * is on its placeholder, the PIN is not 4 characters, or the passwords differ.
     */
    public boolean formIncomplete = true;
    /**
     * True only while the final registration request is in flight; the register button then shows
     * a busy message instead of submitting.
     */
    public boolean registering = false;

    public DaoSession daoSession;
    /**
     * Index 0 of each list is its placeholder, so a spinner position above 0 is a real area.
     */
    public List<Area> provinces = new ArrayList<>(), kabupatens = new ArrayList<>();
    /**
     * Both get id 0 and a prompt name in onCreate and head their spinner lists.
     */
    public Area kabupatenPlaceholder = new Area(), provinsiPlaceholder = new Area();
    /**
     * Static so the entered data is still there when ValidatePhone returns and onActivityResult
     * sends it.
     */
    public static User newUser = new User();

    /**
     * Reads every input into the fields and sets formIncomplete; the register click calls it
     * before any network check and reads nama, telp, password, alamat and pin afterwards.
     */
    public final void validateForm(){
        kelurahan = etKelurahan.getText().toString();
        kecamatan = etKecamatan.getText().toString();
        rw = etRw.getText().toString();
        rt = etRt.getText().toString();
        alamat = etAlamat.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();
        telp = etTelp.getText().toString();
        nama = etNama.getText().toString().trim();
        password = etPassword.getText().toString();
        // Builds the full address before the checks below. For example, alamat "Jl. A 5", rt "3",
        // rw "7", kelurahan "K", kecamatan "C", kabupaten "B" and provinsi "P" give "Jl. A 5 Rt. 3
        // Rw. 7, Kelurahan K, Kecamatan C, Kabupaten B, Provinsi P". The composed text always
        // contains these labels, so the street itself is checked in etAlamat.
        alamat = alamat + " Rt. " + rt + " Rw. " + rw + ", Kelurahan " + kelurahan + ", Kecamatan " + kecamatan + ", Kabupaten " + namaKabupaten + ", Provinsi " + namaProvinsi;
        pin = etPin.getText().toString();

        // Only nama is trimmed, so a name of spaces counts as empty while other fields of spaces
        // pass. Example: pin "123" has length 3, so the form is incomplete even with all else
        // filled; password "abc" with confirmation "abd" also fails.
        formIncomplete = kelurahan.isEmpty() || kecamatan.isEmpty() || rw.isEmpty() || rt.isEmpty() || etAlamat.getText().toString().isEmpty() ||
            confirmPassword.isEmpty() || telp.isEmpty() || nama.isEmpty() || password.isEmpty() || pin.isEmpty() ||
            spnProvinsi.getSelectedItemPosition() < 1 || spnKabupaten.getSelectedItemPosition() < 1 || pin.length() != 4 ||
            kelurahan.equals("") || kecamatan.equals("") || rw.equals("") || rt.equals("") || alamat.equals("") ||
            confirmPassword.equals("") || telp.equals("") || nama.equals("") || password.equals("") || pin.equals("") ||
            !password.equals(confirmPassword);
    }

    /**
     * Resets the regency list to the placeholder alone, then asks the server for the regencies of
     * province id and fills the spinner when the answer is for the province still selected.
     */
    public final void fetchKabupatens(Long id){
        // Two steps leave exactly one placeholder: a list longer than 1 is emptied, then an empty
        // list gets the placeholder; a list holding only the placeholder is left as is.
        if (kabupatens.size() > 1){
            kabupatens.clear();
        }
        if (kabupatens.size() == 0){
            kabupatens.add(kabupatenPlaceholder);
        }
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        apiInterface.getByProv(id).enqueue(new Callback<Feedback<List<Area>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Area>>> call, Response<Feedback<List<Area>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // An answer for a province no longer selected is dropped; the one selected
                        // replaces whatever an earlier answer put in the list.
                        if (!id.equals(((Area) spnProvinsi.getSelectedItem()).getId())) return;
                        // Keeps index 0, the placeholder, and drops anything a previous answer
                        // added, so repeated answers do not pile up entries.
                        kabupatens.subList(1, kabupatens.size()).clear();

                        kabupatens.addAll(response.body().getValue());
                        // A new adapter over the same list makes the spinner show the new entries
                        // with the placeholder first.
                        ArrayAdapter locationAdapter = new ArrayAdapter<>(Register.this, R.layout.tv_layout, kabupatens);
                        spnKabupaten.setAdapter(locationAdapter);
                        spnKabupaten.requestFocus();

                    } else {
                        AppUtils.showRequestError(Register.this,response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(Register.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable t) {
                // A network failure closes the screen and shows the connection error dialog.
                finish();
                AppUtils.showConnectionErrorDialog(Register.this);
            }
        });
    }

    /**
     * Same pattern as fetchKabupatens for the province list, without a staleness check; it is
     * called once from onCreate.
     */
    public final void fetchProvinces(){
        // Leaves only the placeholder in the list before the answer is appended.
        if (provinces.size() > 1){
            provinces.clear();
        }
        if (provinces.size() == 0){
            provinces.add(provinsiPlaceholder);
        }
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        apiInterface.getProv().enqueue(new Callback<Feedback<List<Area>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Area>>> call, Response<Feedback<List<Area>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {

                        // Server entries follow the placeholder, so the first real province is at
                        // position 1.
                        provinces.addAll(response.body().getValue());
                        ArrayAdapter locationAdapter = new ArrayAdapter<>(Register.this, R.layout.tv_layout, provinces);
                        spnProvinsi.setAdapter(locationAdapter);

                    } else {
                        AppUtils.showRequestError(Register.this,response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(Register.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable t) {
                // As with regencies, a failed request closes the screen before the dialog is
                // shown.
                finish();
                AppUtils.showConnectionErrorDialog(Register.this);
            }
        });
    }

    /**
     * Handles the return from ValidatePhone; any other request code or a cancelled result is
     * ignored and nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone validation started from the register button
        if (requestCode == 1 && resultCode == RESULT_OK){
            // Set before sending so that further register clicks only show the busy message; it is
            // cleared in both callbacks.
            registering = true;
            // Local record 2 is read and its stored password passed as the last argument of the
            // registration; the call needs that record to exist.
            com.cyrero.app.LocalData.database.User client = daoSession.getUserDao().load(2L);
            // Password and PIN are sent through separate AES helpers, while the address is the
            // composed text from validateForm.
            apiInterface.register(newUser.getTelp(), newUser.getNama(), AppUtils.encryptAes(newUser.getPass()), newUser.getAlamat(), AppUtils.encryptAesSecondary(newUser.getPin()), client.getPassword()).enqueue(new Callback<Feedback<User>>() {
                @Override
                public void onResponse(Call<Feedback<User>> call, Response<Feedback<User>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            MainActivity.user = response.body().getValue();

                            // Record 1 holds the logged-in phone and hashed password: it is
                            // created the first time and overwritten after.
                            com.cyrero.app.LocalData.database.User apiUser = daoSession.getUserDao().load(1L);
                            if (apiUser == null)
                            {
                                apiUser = new com.cyrero.app.LocalData.database.User(newUser.getTelp(), AppUtils.hashPassword(newUser.getPass()));
                                daoSession.insert(apiUser);
                            }
                            else
                            {
                                apiUser.setUsername(newUser.getTelp());
                                apiUser.setPassword(AppUtils.hashPassword(newUser.getPass()));
                                daoSession.getUserDao().update(apiUser);
                            }

                            // The client gets the plain password, while only its hash is written
                            // to the local database.
                            ApiClient.setCredentials(newUser.getTelp(), newUser.getPass());
                            finish();
                            // Also finishes the instance held in the static activity field, which
                            // is this one unless another Register was created later.
                            activity.finish();
                        } else {
                            AppUtils.showRequestError(Register.this,response.body().getErrorMessage());
                        }
                    } else {
                        AppUtils.showConnectionError(Register.this);
                    }

                    // Reached after any answer, success or not, so a failed registration can be
                    // retried.
                    registering = false;
                }

                @Override
                public void onFailure(Call<Feedback<User>> call, Throwable t) {
                    AppUtils.showConnectionErrorDialog(Register.this);
                    registering = false;
                }
            });
        }
    }

    /**
     * Wires the views, starts the province request and attaches all listeners; the province
     * request is queued before its spinner listener exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance so the registration callback can finish it.
        activity = this;

        daoSession = DatabaseSessionFactory.createSession(this);

        setContentView(R.layout.activity_register);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Id 0 and a prompt name mark the entry shown before any choice; validateForm rejects
        // position 0 through the spinner index, not this id.
        kabupatenPlaceholder.setId(0l);
        kabupatenPlaceholder.setName("Pilih Kabupaten");
        provinsiPlaceholder.setId(0l);
        provinsiPlaceholder.setName("Pilih Provinsi");

        etNama = findViewById(R.id.edtNama);
        etTelp = findViewById(R.id.edtTelp);
        etPassword = findViewById(R.id.edtPassword);
        etConfirmPassword = findViewById(R.id.edtConfirmPassword);
        etAlamat = findViewById(R.id.edtAlamat);
        etPin = findViewById(R.id.edtPin);
        etRt = findViewById(R.id.edtRt);
        etRw = findViewById(R.id.edtRw);
        etKecamatan = findViewById(R.id.edtKec);
        etKelurahan = findViewById(R.id.edtKel);
        spnKabupaten = findViewById(R.id.spnKab);
        spnProvinsi = findViewById(R.id.spnProv);
        btnRegister = findViewById(R.id.btnRegister);
        btnShowPass = findViewById(R.id.btnShowPass);
        btnShowConfPass = findViewById(R.id.btnShowConfPass);
        btnShowPin = findViewById(R.id.btnShowPin);
        tvError = findViewById(R.id.tvError);
        tvDigitPin = findViewById(R.id.tvDigitPin);

        // The answer arrives asynchronously and sets the province adapter, so the listener
        // attached below is in place to react to selections.
        fetchProvinces();

        // The regency spinner stays hidden until a real province is picked.
        spnKabupaten.setVisibility(View.GONE);

        // Each press flips passwordVisible and switches between plain and masked text, with the
        // icon matching the new state; the PIN and confirmation buttons below work the same way
        // with their own flags.
        btnShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = etPassword.getText().toString();

                if(password.equals(null)) {
                    etPassword.setText("");
                }

                if (!passwordVisible) {
                    passwordVisible = true;
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnShowPass.setImageResource(R.drawable.ic_visibility_off_hiden);
                } else {
                    passwordVisible = false;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnShowPass.setImageResource(R.drawable.ic_visibility_show);
                }
            }
        });

        btnShowPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin = etPin.getText().toString();

                if(pin.equals(null)) {
                    etPin.setText("");
                }

                if (!pinVisible) {
                    pinVisible = true;
                    etPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnShowPin.setImageResource(R.drawable.ic_visibility_off_hiden);
                } else {
                    pinVisible = false;
                    etPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnShowPin.setImageResource(R.drawable.ic_visibility_show);
                }
            }
        });

        btnShowConfPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPassword = etConfirmPassword.getText().toString();

                if(confirmPassword.equals(null)) {
                    etConfirmPassword.setText("");
                }

                if (!confPasswordVisible) {
                    confPasswordVisible = true;
                    etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnShowConfPass.setImageResource(R.drawable.ic_visibility_off_hiden);
                } else {
                    confPasswordVisible = false;
                    etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnShowConfPass.setImageResource(R.drawable.ic_visibility_show);
                }
            }
        });

        btnShowConfPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPassword = etConfirmPassword.getText().toString();

                if(confirmPassword.equals(null)) {
                    etConfirmPassword.setText("");
                }

                if (!confPasswordVisible) {
                    confPasswordVisible = true;
                    etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnShowConfPass.setImageResource(R.drawable.ic_visibility_off_hiden);
                } else {
                    confPasswordVisible = false;
                    etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnShowConfPass.setImageResource(R.drawable.ic_visibility_show);
                }
            }
        });

        // Compares the confirmation with the password on every edit of the confirmation and shows
        // tvError while they differ; edits to the password field alone do not update it, but
        // validateForm still compares both at submit time.
        etConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = etPassword.getText().toString();

                if (!password.equals(s.toString())) {
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    tvError.setVisibility(View.GONE);
                }
            }
        });

        // Shows the 4-digit hint while the trimmed PIN length is anything other than 4, including
        // empty.
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pin = etPin.getText().toString().trim();

                if (pin.length() != 4) {
                    tvDigitPin.setVisibility(View.VISIBLE);
                } else {
                    tvDigitPin.setVisibility(View.GONE);
                }
            }
        });

        // Submission runs in stages: local validation, phone length check, server availability
        // check, then phone validation through another screen.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the final registration sets registering; during the availability check
                // double presses are stopped by disabling the button instead.
                if (!registering) {
                    btnRegister.setEnabled(false);
                    validateForm();

                    if (!formIncomplete) {
                        // Counts characters, not digits: "0812345678" has 10 and passes,
                        // "081234567" has 9 and shows the invalid number message.
                        if (telp.length() >= 10) {
                            apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
                            // The server answer's value is true when the number may be used; only
                            // then are the details copied to newUser and validation started.
                            apiInterface.cekWithoutPassword(telp, (byte) 0, null).enqueue(new Callback<Feedback<Boolean>>() {
                                @Override
                                public void onResponse(Call<Feedback<Boolean>> call, Response<Feedback<Boolean>> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body().isStatus()) {

                                            if (response.body().getValue()) {
                                                newUser.setAlamat(alamat);
                                                newUser.setNama(nama);
                                                newUser.setPass(password);
                                                newUser.setTelp(telp);
                                                newUser.setPin(pin);

                                                // Request code 1 is the one onActivityResult acts
                                                // on; the phone is passed so the next screen knows
                                                // which number to validate.
                                                Intent i = new Intent(Register.this, ValidatePhone.class);
                                                i.putExtra("telp", telp);
                                                startActivityForResult(i,1);
                                            } else {
                                                Snackbar.make(view, "Nomor sudah terdaftar", Snackbar.LENGTH_LONG).show();
                                            }

                                        } else {
                                            AppUtils.showRequestError(Register.this, response.body().getErrorMessage());
                                        }
                                    } else {
                                        AppUtils.showConnectionError(Register.this);
                                    }
                                    // Re-enabled after every answer, including after ValidatePhone
                                    // has been started.
                                    btnRegister.setEnabled(true);
                                }

                                @Override
                                public void onFailure(Call<Feedback<Boolean>> call, Throwable t) {
                                    AppUtils.showConnectionErrorDialog(Register.this);
                                    btnRegister.setEnabled(true);
                                }
                            });
                        } else {
                            Snackbar.make(view, "Masukkan nomor telepon yang valid", Snackbar.LENGTH_LONG).show();
                            btnRegister.setEnabled(true);
                            etTelp.requestFocus();
                        }
                    } else {
                        btnRegister.setEnabled(true);
                        Snackbar.make(view, "Data Harus Terisi Semua", Snackbar.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Snackbar.make(view, "Sedang Memproses Data...", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Picking a real province shows the regency spinner, loads its regencies and records its
        // name; picking the placeholder clears the name but leaves the regency spinner as it is.
        spnProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position > 0) {
                    spnKabupaten.setVisibility(View.VISIBLE);
                    Area selected = (Area) spnProvinsi.getSelectedItem();
                    // Each pick starts a request; fetchKabupatens drops answers for a province
                    // that is no longer selected.
                    fetchKabupatens(selected.getId());
                    namaProvinsi = selected.getName();
                } else {
                    namaProvinsi = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Records the name of the chosen regency; choosing the placeholder keeps the earlier name,
        // but validateForm then fails on the spinner position anyway.
        spnKabupaten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position > 0) {
                    Area selected = (Area) spnKabupaten.getSelectedItem();
                    namaKabupaten = selected.getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
}
