/*
 * Every test class extends this base: before each test, device starts the shared ApiServer if this
 * class loader has none, points the api.base.url property at it, grants the permissions, and
 * resets the fused location fix and the geocoder's answer. The static helpers then drive the main
 * looper with real-time waits, start screens from the intents activities record, find and tap
 * views by their visible text, and reach the server through ApiClient, whose static credentials
 * api(phone) swaps only around making one client. device must have run before any helper that
 * reaches the server.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;
import server.ApiServer;

/**
 * The host's part of a run: the stand-in server (started once, with the API address setting pointed at it), a device
 * whose user grants the permissions and has location on at the seed's city, and the main looper driven until the
 * app's answers arrive. Then what the runs share: accounts made through the app's own API, the device signed in,
 * the screens' views found by their texts, the pickers' and camera's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /** The password of the accounts the runs make. */
    public static final String PASS = "rahasia1";

    /**
     * Static, so the first test to find it null starts it and later tests in the same class loader
     * reuse it; nothing here stops it.
     */
    public static ApiServer server;
    public Application app;

    @Before
    public void device() throws Exception {
        if (server == null) {
            server = new ApiServer();
            server.start();
        }
        // the setting is the JVM's, the server this sandbox's: a run in another sandbox (AppStart's) has moved it
        System.setProperty("api.base.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.CAMERA);
        // reset drops the previous test's callbacks and fix before the default fix is set, so
        // requestCount starts at 0 in every test.
        PlayServicesHost.reset();
        PlayServicesHost.setLocation(-7.2575, 112.7521);
        // the user has location on (Robolectric's device starts with the network provider off)
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DeviceGeocoder.found = Collections.emptyList();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void until(BooleanSupplier condition) {
        // Gives the app 15 seconds of wall time; each round runs all due main-looper work first,
        // so a condition that only needs posted work is met on the first check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // The short sleep lets server and worker threads make progress and post their
                // answers before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits as until does, letting time pass too (Picasso hands its loaded images over in timed batches). */
    public static void whileTimePasses(BooleanSupplier condition) {
        until(() -> {
            // Each round also moves the looper clock 100 ms, so messages posted with a delay come
            // due, which until alone never does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the looper settle for a moment: for answers that change nothing a run can wait on. */
    public static void settle() {
        // Ten rounds of idling with 30 ms sleeps give roughly 300 ms of real time, and the final
        // idle runs whatever was posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as the launcher does and lets the splash run to its end. */
    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the splash for a result; Robolectric only records it, so it is built
        // here and waited on until it finishes.
        Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<?> pause = Robolectric.buildActivity(classOf(splash), splash).setup();
        until(() -> pause.get().isFinishing());
        return main;
    }

    /** The app started and its home tab loaded (its answers arrive while it is shown). */
    public static MainActivity home() {
        MainActivity main = launch();
        until(() -> texts(main.findViewById(R.id.pageContainer)).contains("Promo bulan ini."));
        // settle gives answers that arrive after the awaited heading a moment to land.
        settle();
        return main;
    }

    /** Launches at this place, signed out; Android runs the location service MainActivity starts. */
    public static MainActivity launchAt(double lat, double lng) {
        // Credentials and user are cleared so the app starts signed out, and the fix is set before
        // launch so the service's first request receives it at once.
        ApiClient.setCredentials(null, null);
        MainActivity.user = new User();
        LocationHelper.isRunning = false;
        PlayServicesHost.setLocation(lat, lng);
        MainActivity main = launch();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(LocationHelper.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationHelper.class, service).create().startCommand(0, 1);
        until(() -> LocationHelper.latitude == lat);
        return main;
    }

    /** Starts the screen the activity asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Consumes one recorded start and builds its activity through the full create, start and
        // resume sequence.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The screen of this class as started for result by the other one, as Android would start it. */
    public static <T extends Activity> T startedFor(Activity from, Class<T> c) {
        // A one-slot array lets the lambda hand the intent out; each poll consumes one recorded
        // for-result start, and starts for other classes are dropped on the way.
        Intent[] found = new Intent[1];
        until(() -> {
            ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
            if (i != null && i.intent.getComponent().getClassName().equals(c.getName())) {
                found[0] = i.intent;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(c, found[0]).setup().get();
    }

    /** The screen finished: Android hands its result to the screen that started it. */
    public static void back(Activity from, Activity to) {
        until(from::isFinishing);
        // The finished screen's own intent is passed as the request, which is how the shadow finds
        // the request code the screen was started with.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component's class name is loaded from the test classpath; a missing class
            // surfaces as a RuntimeException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts a user sees in this view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, GONE and INVISIBLE alike; within a
        // visible tree texts come in depth-first order, parent before children, and empty ones are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown view with this text in the tree, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; the first match in the same depth-first order wins, and
        // hidden subtrees are never searched.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that shows this text, once it shows it. */
    public static View row(View list, String text) {
        until(() -> find(list, text) != null);
        View row = find(list, text);
        // Climbs from the matched view to the ancestor whose parent is the list itself, that is,
        // the list's direct child holding the text.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Waits for the text, then taps what shows it (its row when the text itself takes no taps). */
    public static void tap(View root, String text) {
        until(() -> find(root, text) != null);
        View view = find(root, text);
        // Climbs to the nearest clickable ancestor, so a label inside a clickable row taps the
        // row; settle then lets the click's work run.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** What the screen shows once its message is in (the message then left to time out). */
    public static List<String> shown(Activity screen) {
        // 500 ms of looper time lets the message appear before the texts are read; the 4 seconds
        // after let it time out before the run goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = texts(screen.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The user picks the item at this position of the list dialog shown last. */
    public static void pickItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    /** The user picks the entry at this position of the spinner, once its entries are in. */
    public static void choose(Spinner spinner, int position) {
        // Waits until the adapter holds the position, e.g. position 2 needs a count of at least 3,
        // then selects it and settles so work posted by the selection runs.
        until(() -> spinner.getCount() > position);
        spinner.setSelection(position);
        settle();
    }

    /** A photo as a camera or gallery app hands it over. */
    public static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is blank, so only the size varies; the JPEG bytes are what the
        // app reads back.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The camera app the screen started: it writes a photo through EXTRA_OUTPUT and answers OK. */
    public static void camera(Activity screen, Intent capture, int width, int height) throws IOException {
        // The intent must be a capture request; the photo goes to the URI the screen put under
        // EXTRA_OUTPUT, and the OK result carries no data intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // left open: closing a ParcelFileDescriptor here needs --add-opens java.base/java.io
        RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).write(jpeg(width, height));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The cropper the screen started: the button the app titled hands the crop back. */
    public static void crop(Activity screen, Intent request, String button) {
        // The cropper is built from the screen's own request, the button is found by the text the
        // app gave it, and back hands the cropper's result to the screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        find(crop.getWindow().getDecorView(), button).performClick();
        back(crop, screen);
    }

    /** The app's local database, as the app opens it. */
    public static DaoSession db() {
        return DatabaseSessionFactory.createSession(RuntimeEnvironment.getApplication());
    }

    /** A phone number no other run uses. */
    public static String phone() {
        // Adds a random value from 0 to 89999998 to 10000000, giving an 8-digit suffix from
        // 10000000 to 99999998 after the fixed prefix; uniqueness is only probable, never checked.
        return "0858" + (10000000 + new Random().nextInt(89999999));
    }

    /** The app's API as the signed-in user calls it (ApiClient's credentials). */
    public static ApiInterface api() {
        // The client carries whatever credentials ApiClient holds when this runs; api(phone) sets
        // its own only around this call.
        return ApiClient.createRetrofit().create(ApiInterface.class);
    }

    /** What make makes with the network down: nothing answers at the app's address meanwhile. */
    public static <T> T offline(Supplier<T> make) {
        // The previous base URL is put back in finally, so it returns even when make throws.
        String url = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1/api/");
        try {
            return make.get();
        } finally {
            System.setProperty("api.base.url", url);
        }
    }

    /** The app's API as this account's phone calls it (null: signed out); the app's own credentials stay. */
    public static ApiInterface api(String phone) {
        // Saves the app's credentials, sets the account's phone with PASS (or both null), makes
        // the client, then restores them, so the app's session is untouched.
        String username = ApiClient.username, password = ApiClient.password;
        ApiClient.setCredentials(phone, phone == null ? null : PASS);
        ApiInterface api = api();
        ApiClient.setCredentials(username, password);
        return api;
    }

    /** A new account of Budi (PIN 1234, at "Jl. Mawar 5"), registered through the app's own call; its phone. */
    public static String account() throws Exception {
        return account("Budi", "Token");
    }

    /** A new account of this name, registered through the app's own call from a device with this token (or none). */
    public static String account(String nama, String token) throws Exception {
        String phone = phone();
        // Registers with the password under encryptAes and the PIN under encryptAesSecondary; a
        // failed status fails the test with the server's error message.
        Feedback<User> f = api(null).register(phone, nama, AppUtils.encryptAes(PASS), "Jl. Mawar 5",
                AppUtils.encryptAesSecondary("1234"), token).execute().body();
        assertTrue(f.getErrorMessage(), f.isStatus());
        return phone;
    }

    /** A new account, signed in as Login does: the login call, then the user and the credentials kept. */
    public static User signIn() throws Exception {
        String phone = account();
        // Logs in as a buyer with the encrypted password, keeps the returned user as the app's,
        // then sets ApiClient to the plain phone and PASS for later calls.
        MainActivity.user = api(null).login(phone, AppUtils.encryptAes(PASS), "buyer", "Token").execute().body().getValue();
        ApiClient.setCredentials(phone, PASS);
        return MainActivity.user;
    }

    /**
     * The login stored as Login keeps it (row 1) with the device token (row 2, unless Firebase has put it there), then
     * the app started: it signs the account in.
     */
    public static MainActivity signedIn(String phone, String token) {
        // With no row 1 the login and token rows are inserted in that order; otherwise only row 1
        // is rewritten and row 2 keeps the token already there. The user is then cleared so the
        // asserted phone can only come from the app's own sign-in.
        DaoSession db = db();
        com.cyrero.app.LocalData.database.User login = db.getUserDao().load(1L);
        if (login == null) {
            db.insert(new com.cyrero.app.LocalData.database.User(phone, PASS));
            db.insert(new com.cyrero.app.LocalData.database.User("Not Synced", token));
        } else {
            login.setUsername(phone);
            login.setPassword(PASS);
            db.getUserDao().update(login);
        }
        MainActivity.user = new User();
        MainActivity main = home();
        assertEquals(phone, MainActivity.user.getTelp());
        return main;
    }

    /** A listing of the signed-in user in this category, saved as DaftarJasaAct saves it; its id. */
    public static long listing(long kategori, String name) throws Exception {
        // The save's response is not read; the new listing is taken as the last of the user's own
        // listings the server returns, and its id is the result.
        api().saveJasa(kategori, name).execute();
        List<Itemjasa> own = api().getAllOwn().execute().body().getValue();
        return own.get(own.size() - 1).getJasaId();
    }
}
