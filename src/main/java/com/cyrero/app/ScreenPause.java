/*
 * Runs the app's startup gate: it requests a fixed set of runtime permissions and, once they are
 * granted, opens a local database session, seeds two user rows if the table is empty, registers a
 * token with the server, logs in a stored account, and then asks the server whether an app update
 * exists. The row with key 1 holds the saved login, and the row with key 2 holds the sync state in
 * its username and the token in its password. Registration changes that username to "Synced", so
 * later launches skip registration and only log in. Most paths end by finishing this activity, and
 * several also finish MainActivity.activity.
 */
package com.cyrero.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.Model.Belanja.anak;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;
import com.cyrero.app.Model.Versi;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.Rest.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ScreenPause extends AppCompatActivity {
    /**
     * Retrofit-backed client built in onCreate and used by the token, login and version requests;
     * it is null before onCreate runs.
     */
    public ApiInterface apiService;
    /**
     * Replaced with a new empty map on every onCreate, so entries put there by an earlier instance
     * are dropped.
     */
    public static Map<Long, Long> idMap;

    /**
     * Assigned only inside onPermissionGranted, so it stays null if permissions are refused.
     */
    public DaoSession daoSession;
    /**
     * These static lists and ids are initialised once per class load and are not read or changed
     * by any method of this class.
     */
    public static List<Itemjasa> itemJasaList = new ArrayList<>();
    public static List<anak> anakList = new ArrayList<>();
    public static Long selectedWarehouseId = 0L;
    public static Long selectedCategoryId = 0L;
    public static Long selectedBrandId = 0L;
    public static Long cartTotal = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_pause);
        idMap = new HashMap<>();

        apiService = ApiClient.createRetrofit().create(ApiInterface.class);

        // All work after the permission request runs only from onPermissionGranted() here. A refusal lands in onPermissionDenied(),
        // which closes this screen and MainActivity.activity.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                daoSession = DatabaseSessionFactory.createSession(ScreenPause.this);
                // loadAll is used only for its count, which decides whether seeding is needed. The
                // keyed loads pick the login row (1) and the sync/token row (2).
                List<com.cyrero.app.LocalData.database.User> storedUsers = daoSession.getUserDao().loadAll();
                com.cyrero.app.LocalData.database.User user = daoSession.getUserDao().load(1L);
                com.cyrero.app.LocalData.database.User client = daoSession.getUserDao().load(2L);

                Log.e("Database", "" + storedUsers.size());
                if (user != null) {
                    Log.e("User", user.toString());
                }

                if (user != null) Log.e("User", client.toString());

                // On an empty table, a placeholder login row and a sync row are created. The
                // locals are pointed at the new objects, so the rest of this method works without
                // reloading them.
                if (storedUsers.size() == 0) {
                    //add data
                    com.cyrero.app.LocalData.database.User seedUser = new com.cyrero.app.LocalData.database.User("username", "password");
                    // Any username other than exactly "Synced" makes the next block attempt token
                    // registration.
                    com.cyrero.app.LocalData.database.User seedClient = new com.cyrero.app.LocalData.database.User("Not Synced", "Token");

                    daoSession.getUserDao().insert(seedUser);
                    daoSession.getUserDao().insert(seedClient);
                    user = seedUser;
                    client = seedClient;
                }

                // Without usable Play Services, registration and login are both skipped, but the
                // update check below still runs.
                if (checkPlayServices()) {
                    if (!client.getUsername().equals("Synced")) {
                        // The token stored in the sync row's password field is sent along with
                        // this app's package name.
                        Call<Feedback<Void>> call = apiService.registerToken(client.getPassword(), getApplicationContext().getPackageName());
                        try {
                            // execute() is Retrofit's synchronous call. It blocks the calling
                            // thread until a response arrives or an exception is thrown.
                            Response<Feedback<Void>> response = call.execute();
                            Log.e("Response1", response.toString());
                            if (response.isSuccessful()) {
                                Feedback<Void> feedback = response.body();
                                // The body's status flag is checked separately from HTTP success.
                                // A 200 response can still carry a server-side failure.
                                if (feedback.isStatus()) {
                                    // The sync row is persisted as "Synced", so on the next launch
                                    // the else-if branch below runs instead of registering again.
                                    client.setUsername("Synced");
                                    daoSession.getUserDao().update(client);

                                    // Login happens only when the saved username is no longer the
                                    // seeded "username" placeholder, i.e. an account was stored
                                    // earlier.
                                    if (!user.getUsername().equals("username"))
                                        loginUser(user.getUsername(), user.getPassword(), client.getPassword());
                                } else {
                                    // A server-reported failure only shows the message; the method
                                    // still continues to the update check.
                                    AppUtils.showRequestError(ScreenPause.this, feedback.getErrorMessage());
                                }
                            } else {
                                // The HTTP error dialog finishes this screen when its button is
                                // pressed.
                                AppUtils.showConnectionErrorWithListener(ScreenPause.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception, such as a network failure or a null body, gets the
                            // same dialog as an HTTP error.
                            AppUtils.showConnectionErrorWithListener(ScreenPause.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }
                    } else if (client.getUsername().equals("Synced")) {
                        if (!user.getUsername().equals("username"))
                            loginUser(user.getUsername(), user.getPassword(), client.getPassword());
                    }
                }
                // Reached on every granted path, including after an error dialog has been shown
                // above.
                showUpdateDialog();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // The toast lists the refused permission names.
                Toast.makeText(ScreenPause.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                finish();
                MainActivity.activity.finish();
            }
        };


        TedPermission.Builder permissionRequest;
        // FOREGROUND_SERVICE exists only from API 28 (P), so only that list includes it. Both
        // lists are otherwise the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionRequest = TedPermission.with(ScreenPause.this)
                    .setPermissionListener(permissionListener)
                    .setRationaleTitle("Meminta Perizinan")
                    .setRationaleMessage("Izinkan akses layanan berikut untuk dapat menikmati aplikasi")
                    .setDeniedTitle("Permission ditolak")
                    .setDeniedMessage("Jika anda menolak perizinan berikut maka anda tidak dapat menggunakan aplikasi")
                    .setGotoSettingButton(true)
                    .setPermissions(
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,

                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.FOREGROUND_SERVICE,
                            Manifest.permission.CAMERA
                    );
        } else {
            permissionRequest = TedPermission.with(ScreenPause.this)
                    .setPermissionListener(permissionListener)
                    .setRationaleTitle("Meminta Perizinan")
                    .setRationaleMessage("Izinkan akses layanan berikut untuk dapat menikmati aplikasi")
                    .setDeniedTitle("Permission ditolak")
                    .setDeniedMessage("Jika anda menolak perizinan berikut maka anda tidak dapat menggunakan aplikasi")
                    .setGotoSettingButton(true)
                    .setPermissions(
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,

                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CAMERA
                    );
        }
        // Starts the request; the outcome arrives later through one of the two listener callbacks
        // above.
        permissionRequest.check();
    }

    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(ScreenPause.this);
        // 0 means Play Services are available
        if (resultCode != ConnectionResult.SUCCESS) {
            // 2 means Play Services must be updated
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                // Request code 1 is the value onActivityResult checks to re-run this test.
                apiAvailability.showErrorDialogFragment(ScreenPause.this, resultCode, 1);
            }
            // Any other non-success code returns false without showing a dialog.
            return false;
        }
        return true;
    }

    public void showUpdateDialog() {
        // Asks the server about this package, passing the fixed value 10L.
        Call<Feedback<Versi>> version = apiService.cekVersion("com.cyrero.app", 10L);
        try {
            Response<Feedback<Versi>> response = version.execute();
            if (response.isSuccessful()) {
                // Three checks run in turn: HTTP success, body status, and update availability. If
                // any fails, this screen simply finishes.
                if (response.body().isStatus()) {
                    if (response.body().getValue().isAvailable()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ScreenPause.this);
                        alert.setTitle("Update Tersedia");
                        alert.setMessage("Ada Update Baru di Google Play, Buruan Update untuk keamanan dan kenyamanan kamu menggunakan aplikasi kami");
                        // A required update makes the dialog non-cancelable. An optional one can
                        // be dismissed with back or an outside tap, and then nothing is finished.
                        alert.setCancelable(!response.body().getValue().isRequired());
                        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The market: URI opens the Play Store app. If no app handles
                                    // it, ActivityNotFoundException triggers the web URL instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.cyrero.app")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.cyrero.app")));
                                }
                                // For a required update, the main activity is also closed so the
                                // old version cannot keep running.
                                if (response.body().getValue().isRequired())
                                    MainActivity.activity.finish();
                                finish();
                            }
                        });
                        alert.setNegativeButton("Nanti", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The required flag is read before the dialog is cancelled, then
                                // used to decide whether the main activity closes too.
                                boolean required = response.body().getValue().isRequired();
                                dialog.cancel();
                                if (required)
                                    MainActivity.activity.finish();
                                finish();
                            }
                        });
                        alert.show();

                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            // A failed or thrown request, for example a null body, ends in the connection-error
            // dialog, which finishes this screen.
            AppUtils.showConnectionErrorWithListener(ScreenPause.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * Logs in as a buyer with the given token. On success the returned user goes into
     * MainActivity.user. On any failure an error is shown and both the static user and the
     * credentials stay as they were.
     */
    public void loginUser(String username, String password, String token) {
        // The server receives the encrypted password, while ApiClient keeps the plain one passed in.
        Call<Feedback<User>> call = apiService.login(username, AppUtils.encryptAes(password), "BUYER", token);
        try {
            Response<Feedback<User>> response = call.execute();
            Log.e("ResponseLogin", response.toString());
            if (response.isSuccessful()) {
                Feedback<User> feedback = response.body();
                if (feedback.isStatus()) {
                    MainActivity.user = feedback.getValue();
                    // Credentials are registered only after a successful login.
                    ApiClient.setCredentials(username, password);
                } else {
                    AppUtils.showRequestError(ScreenPause.this, feedback.getErrorMessage());
                }
            } else {
                AppUtils.showConnectionError(ScreenPause.this);
            }
        } catch (Exception e) {
            AppUtils.showConnectionError(ScreenPause.this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-runs the check after the Play Services dialog returns. If an update is still
        // required, the dialog is shown again.
        if (requestCode == 1 /*PLAY_SERVICES_REQUEST*/) {
            checkPlayServices();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on this screen exits both this activity and the main activity.
        super.onBackPressed();
        finish();
        MainActivity.activity.finish();
    }
}
