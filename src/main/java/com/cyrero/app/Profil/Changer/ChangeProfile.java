/*
 * Lets the signed-in user edit their name and address, and send a password, then pushes the change
 * to the server and updates the shared MainActivity.user when it succeeds. onCreate fills the name
 * field from MainActivity.user and fetches provinces. Picking a real province shows the regency
 * spinner and fetches that province's regencies, and the spinner listeners record provinceName and
 * regencyName. On save, validateInput reads every field, builds one address string and sets
 * formInvalid. Only when formInvalid is false does submitProfile send address, name and the
 * encrypted password. A success returns result code 1 and closes the screen.
 */
package com.cyrero.app.Profil.Changer;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Area;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeProfile extends AppCompatActivity {
    public Toolbar toolbar;
    public EditText nameInput, addressInput, rtInput, rwInput, kelurahanInput, kecamatanInput, passwordInput;
    public Spinner regencySpinner, provinceSpinner;
    public Button saveButton;
    public SquareButtonHeight showPasswordButton;
    /**
     * validateInput fills these on every save tap, except regencyName and provinceName, which the
     * spinner listeners set; submitProfile sends only address and userName.
     */
    public String kecamatan, kelurahan, rw, rt, address, userName, regencyName, provinceName;

    public ApiInterface apiInterface;
    /**
     * Index 0 holds the placeholder Area and fetched Areas are appended after it, which is why
     * both listeners treat position 0 as nothing chosen.
     */
    public List<Area> provinceList = new ArrayList<>();
    public List<Area> regencyList = new ArrayList<>();
    public Area defaultRegency = new Area();
    public Area defaultProvince = new Area();
    /**
     * validateInput sets this on every save tap, before the click handler reads it.
     */
    public boolean formInvalid = true;
    public String passwordText;
    public boolean passwordVisible = false;
    /**
     * True while an editProfil call is in flight; both of its callbacks set it back to false.
     */
    public boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);

        // loadRegencies and submitProfile use this shared field; loadProvinces and the save
        // handler replace it with a fresh client first.
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Ubah Profil");

        // Placeholder entries shown as the first item of each spinner
        defaultRegency.setId(0L);
        defaultRegency.setName("Pilih Kabupaten");
        defaultProvince.setId(0L);
        defaultProvince.setName("Pilih Provinsi");

        nameInput = findViewById(R.id.edtNama);
        nameInput.setText(MainActivity.user.getNama());
        addressInput = findViewById(R.id.edtAlamat);
        rtInput = findViewById(R.id.edtRt);
        rwInput = findViewById(R.id.edtRw);
        kecamatanInput = findViewById(R.id.edtKec);
        kelurahanInput = findViewById(R.id.edtKel);
        regencySpinner = findViewById(R.id.spnKab);
        provinceSpinner = findViewById(R.id.spnProv);
        saveButton = findViewById(R.id.btnSave);
        passwordInput = findViewById(R.id.edtPass);
        showPasswordButton = findViewById(R.id.btnShowPass);
        // Each tap flips passwordVisible. The first tap shows plain text with the visibility-off
        // icon, the second masks it again with the show icon.
        showPasswordButton.setOnClickListener(view -> {
            passwordText = passwordInput.getText().toString();

            if (passwordText.equals(null)) {
                passwordInput.setText("");
            }

            int image;
            if (!passwordVisible) {
                passwordVisible = true;
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                image = R.drawable.ic_visibility_off_hiden;
                showPasswordButton.setImageResource(image);
            } else {
                passwordVisible = false;
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                image = R.drawable.ic_visibility_show;
                showPasswordButton.setImageResource(image);
            }
        });

        // The fetch is asynchronous, so the regency spinner stays hidden until a province other
        // than the placeholder is picked.
        loadProvinces();
        regencySpinner.setVisibility(View.GONE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must run before the check because it also builds address and userName,
                // which submitProfile sends.
                validateInput();
                if (formInvalid) {
                    Snackbar.make(view, "Data Harus Terisi Semua", Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
                    submitProfile();
                }
            }
        });

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Pilih Provinsi" placeholder. Any later position reveals the
                // regency spinner and fetches regencies for that Area's id.
                if (i > 0) {
                    regencySpinner.setVisibility(View.VISIBLE);
                    Area area = (Area) provinceSpinner.getSelectedItem();
                    loadRegencies(area.getId());
                    provinceName = area.getName();
                } else {
                    provinceName = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                regencyName = null;
            }
        });

        regencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a real regency sets regencyName. Picking the placeholder keeps the old
                // value, but validateInput still rejects position 0.
                if (i > 0) {
                    Area area = (Area) regencySpinner.getSelectedItem();
                    regencyName = area.getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                regencyName = null;
            }
        });
    }

    /**
     * Snapshots all text fields and merges them into one address string. For example, street
     * "Street 5", rt "01", rw "02", kelurahan "A", kecamatan "B", regency "C" and province "D"
     * give "Street 5 Rt. 01 Rw. 02, Kelurahan A, Kecamatan B, Kabupaten C, Provinsi D".
     */
    public final void validateInput() {
        kelurahan = kelurahanInput.getText().toString();
        kecamatan = kecamatanInput.getText().toString();
        rw = rwInput.getText().toString();
        rt = rtInput.getText().toString();
        address = addressInput.getText().toString();
        userName = nameInput.getText().toString().trim();
        // address is overwritten here, so the emptiness check below reads the raw street text from
        // addressInput again.
        address = address + " Rt. " + rt + " Rw. " + rw + ", Kelurahan " + kelurahan + ", Kecamatan " + kecamatan + ", Kabupaten " + regencyName + ", Provinsi " + provinceName;

        // The form is invalid if any field is empty (only the name is trimmed) or either spinner
        // is still at position 0. The combined address always contains the fixed labels, so that
        // test alone never fails.
        if (kelurahan.isEmpty() || kecamatan.isEmpty() || rw.isEmpty() || rt.isEmpty() || addressInput.getText().toString().isEmpty() || userName.isEmpty() || provinceSpinner.getSelectedItemPosition() < 1 || regencySpinner.getSelectedItemPosition() < 1 || kelurahan.equals("") || kecamatan.equals("") || rw.equals("") || rt.equals("") || address.equals("") || userName.equals("")) {
            formInvalid = true;
        } else {
            formInvalid = false;
        }
    }

    /**
     * Cuts regencyList back to just the placeholder, then fetches the regencies of the given
     * province asynchronously.
     */
    public final void loadRegencies(Long provinceId) {
        if (regencyList.size() > 1) {
            regencyList.clear();
        }

        // After the clear above, the list is either empty or holds only the placeholder, so this
        // leaves exactly one placeholder.
        if (regencyList.size() == 0) {
            regencyList.add(defaultRegency);
        }

        apiInterface.getByProv(provinceId).enqueue(new Callback<Feedback<List<Area>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Area>>> call, Response<Feedback<List<Area>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // An answer for a province no longer selected is dropped; the one selected
                        // replaces whatever an earlier answer put in the list.
                        if (!provinceId.equals(((Area) provinceSpinner.getSelectedItem()).getId())) return;
                        // Keeps the placeholder at index 0 and drops any regencies that are
                        // already listed before appending the new ones.
                        regencyList.subList(1, regencyList.size()).clear();

                        regencyList.addAll(response.body().getValue());
                        ArrayAdapter<Area> regencyAdapter
                                = new ArrayAdapter<Area>(ChangeProfile.this, R.layout.tv_layout, regencyList);
                        // A new adapter is set on each answer, so the spinner starts again at the
                        // placeholder and the user must pick a regency again.
                        regencySpinner.setAdapter(regencyAdapter);
                    } else {
                        // The request got through but the server's status was false; its error
                        // message is shown.
                        AppUtils.showRequestError(ChangeProfile.this, response.body().getErrorMessage());
                    }
                } else {
                    // Non-success HTTP status; a connection error is shown instead.
                    AppUtils.showConnectionError(ChangeProfile.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable t) {
                // A network or conversion failure shows a dialog instead of the lighter error used
                // above.
                AppUtils.showConnectionErrorDialog(ChangeProfile.this);
            }
        });

    }

    /**
     * Follows the same placeholder-first list pattern as loadRegencies, but it runs once from
     * onCreate and has no selection check.
     */
    public final void loadProvinces() {
        if (provinceList.size() > 1) provinceList.clear();
        if (provinceList.size() == 0) provinceList.add(defaultProvince);

        // Replaces the shared client that the later regency fetches will also use.
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
        apiInterface.getProv().enqueue(new Callback<Feedback<List<Area>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Area>>> call, Response<Feedback<List<Area>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {

                        provinceList.addAll(response.body().getValue());
                        ArrayAdapter<Area> provincesAdapter
                                = new ArrayAdapter<Area>(ChangeProfile.this, R.layout.tv_layout, provinceList);
                        provinceSpinner.setAdapter(provincesAdapter);
                    } else {
                        AppUtils.showRequestError(ChangeProfile.this, response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(ChangeProfile.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(ChangeProfile.this);
            }
        });
    }

    /**
     * The submitting flag lets only one edit request run at a time. Further taps while it runs
     * show a toast instead.
     */
    public final void submitProfile() {
        if (!submitting) {
            submitting = true;
            // The trimmed password is sent through AppUtils.encryptAes as it is, even when the
            // field is left empty.
            passwordText = passwordInput.getText().toString().trim();
            apiInterface.editProfil(address, userName, AppUtils.encryptAes(passwordText)).enqueue(new Callback<Feedback<Void>>() {
                @Override
                public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            // Updating the shared user lets UserProfile show the new values when
                            // it refreshes.
                            MainActivity.user.setAlamat(address);
                            MainActivity.user.setNama(userName);

                            Intent intent = new Intent();
                            // UserProfile refreshes its views only on request code 1 with this
                            // result code of 1.
                            setResult(1, intent);
                            finish();
                        } else {
                            AppUtils.showRequestError(ChangeProfile.this, response.body().getErrorMessage());
                        }
                    } else {
                        AppUtils.showConnectionError(ChangeProfile.this);
                    }
                    // Reset after every response, success or not, so a failed save can be retried;
                    // onFailure resets it too.
                    submitting = false;
                }

                @Override
                public void onFailure(Call<Feedback<Void>> call, Throwable t) {
                    AppUtils.showConnectionErrorDialog(ChangeProfile.this);
                    submitting = false;
                }
            });
        } else {
            Toast.makeText(this, "Sedang Memproses Permintaan...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
