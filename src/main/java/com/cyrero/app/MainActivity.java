/*
 * Swaps the home, history, chat and profile fragments in one container, driven by a bottom
 * navigation bar. Tabs other than home need the static user, filled by Login, to have an id and a
 * name; otherwise a login dialog opens and the tab is not selected. On creation it opens
 * ScreenPause, starts location or asks the user to enable it, and shows the page named by the
 * "page" extra, falling back to home. The location service it starts is stopped when the activity
 * is destroyed.
 */
package com.cyrero.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.HomeFragment;
import app.format.AppUtils;
import app.format.LoginRegisterFragment;
import app.history.ui.HistoryFragment;
import app.profile.ProfileFragment;

import com.cyrero.app.Message.Message;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity implements HomeFragment.FragmentListener, Message.OnFragmentInteractionListener, ProfileFragment.FragmentInteractionListener, ProfileFragment.LogoutListener {

    public static String intentExtraKey = "0";
    /**
     * Static reference to the most recently created instance.
     */
    public static Activity activity;
    public Intent locationIntent;

    /**
     * Set in onCreate from the "page" extra, so it is null when the extra is absent.
     */
    public String currentPage = "tipe";
    public BottomNavigationView botNavView;
    /**
     * Tag of the fragment currently shown; empty until the first successful change.
     */
    public String currentFragmentTag = "";
    /**
     * Shared signed-in user, replaced by Login after a successful login; an id or name that is
     * still null counts as signed out.
     */
    public static User user = new User();


    /**
     * When GPS is on, starts LocationHelper unless its isRunning flag says it already runs; when
     * off, a dialog lets the user open location settings with request code 0, handled in
     * onActivityResult.
     */
    public final void locationService() {
        if (AppUtils.isGpsEnabled(this)) {
            if (!LocationHelper.isRunning) {
                startService(locationIntent);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Nyalakan Lokasi");
            builder.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");

            builder.setNegativeButton("Jangan Sekarang", (dialog, which) -> dialog.cancel());
            builder.setPositiveButton("Aktifkan", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0));
            builder.show();
        }
    }

    public final boolean changeFragment(Fragment fragment, String tag) {
        // Returns false and does nothing when the tag is already shown or no fragment was chosen;
        // the navigation listener passes this back, so a false result leaves the bar's selection
        // unchanged.
        if (!currentFragmentTag.equals(tag) && fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.pageContainer, fragment, "MESSAGE");
            ft.commit();
            currentFragmentTag = tag;
            return true;
        }
        return false;
    }

    public void login() {
        FragmentManager fm = getSupportFragmentManager();
        // Opens the login/register dialog fragment over the current screen.
        LoginRegisterFragment loginRegisterDialog = LoginRegisterFragment.newInstance("");
        loginRegisterDialog.show(fm, "fragment_login_register");
    }

    // allows any work, network included, on the main thread
    public static void permitAllThreadPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * method onCreate adalah method yang pertama kali dipanggil ketika aktivitas pertama kali dibuat
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getIntent().getIntExtra(intentExtraKey, 0);

        activity = this;
        // Created before locationService() because that method, onActivityResult and onDestroy all
        // use this intent.
        locationIntent = new Intent(this, LocationHelper.class);

        // ScreenPause is started for result with code 1; onActivityResult only reacts to code 0,
        // so its result is not used here.
        startActivityForResult(new Intent(this, ScreenPause.class), 1);


        locationService();

        permitAllThreadPolicy();

        botNavView = findViewById(R.id.botNavView);

        // Chooses the first fragment; e.g. "chat" shows Message with tag CHAT, while a null or
        // unknown value leaves the tag empty, so HOME is used below.
        String page = getIntent().getStringExtra("page");
        currentPage = page;
        if (page != null) {
            switch (page) {
                case "home":
                    changeFragment(new HomeFragment(), "HOME");
                    break;
                case "chat":
                    changeFragment(new Message(), "CHAT");
                    break;
                case "history":
                    changeFragment(new HistoryFragment(), "HISTORY");
                    break;
                case "profil":
                    changeFragment(new ProfileFragment(), "PROFIL");
                    break;
            }
        }
        if (currentFragmentTag.equals(""))
            changeFragment(new HomeFragment(), "HOME");


        // Each tap builds a new fragment; for history, chat and profil a signed-out user gets the
        // login dialog and a null fragment, which makes changeFragment return false.
        botNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment = null;
                String currentTag = null;
                switch (item.getItemId()) {
                    case R.id.home:
                        fragment = new HomeFragment();
                        currentTag = "HOME";
                        break;
                    case R.id.history:
                        if (user.getId() == null || user.getNama() == null) {
                            login();
                        } else {
                            fragment = new HistoryFragment();
                            currentTag = "HISTORY";
                        }
                        break;
                    case R.id.pesan:
                        if (user.getId() == null || user.getNama() == null) {
                            login();
                        } else {
                            fragment = new Message();
                            currentTag = "CHAT";
                        }
                        break;
                    case R.id.profil:
                        if (user.getId() == null || user.getNama() == null) {
                            login();
                        } else {
                            fragment = new ProfileFragment();
                            currentTag = "PROFIL";
                        }
                        break;
                }
                return changeFragment(fragment, currentTag);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the return from location settings; the service is started only if GPS is now
        // on and the service is not already running.
        if (requestCode == 0)
            if (AppUtils.isGpsEnabled(this)) {
                if (!AppUtils.isServiceRunning(LocationHelper.class, this)) {
                    startService(locationIntent);
                }
            }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location service started in locationService or onActivityResult.
        stopService(locationIntent);
    }

    @Override
    public void onLogout() {
        // Selecting the home item runs the navigation listener, which switches back to
        // HomeFragment unless HOME is already shown.
        botNavView.setSelectedItemId(R.id.home);
    }
}
