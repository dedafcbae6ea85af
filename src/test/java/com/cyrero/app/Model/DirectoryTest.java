/*
 * Tests the service directory (Info Jasa) and the important numbers (Nomor Penting) screens. It
 * covers reaching a list from a home button, ordering by distance from the launch point, switching
 * to a picked area, and the row buttons that dial, navigate or chat. It also covers the fail,
 * empty and location-off panels. Some tests use the shared server and real listings created
 * through the owner's API; others call backend, so that a local MockWebServer answers from the
 * answers map and a path can fail, refuse or drop its connection. signOut resets the user, the
 * credentials and the base URL after each test.
 */
package com.cyrero.app.Model;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Message.ChatAct;
import com.cyrero.app.Model.Jasa.ItemjasaAct;
import com.cyrero.app.Model.Jasa.KatjasaAct;
import com.cyrero.app.Model.nopen.ItemNopenAct;
import com.cyrero.app.Model.nopen.KatNopenAct;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.LoginRegisterFragment;
import app.network.ApiClient;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import ss.com.bannerslider.Slider;

/** Info Jasa and Nomor Penting: from the home buttons, near the device or in a picked area. */
public class DirectoryTest extends AppHost {

    /**
     * Laundry's category id; the backend paths in later tests use the same 3.
     */
    static final long LAUNDRY = 3;

    /** The owner's own calls: a shown Laundry listing at the place, with one shown photo. */
    static long listing(String name, double lat, double lng, String kab) throws Exception {
        // Every step is a separate call made as the owner, so the caller must already be signed in
        // as that owner; the 8x8 JPEG is made visible under the file name read back through
        // getOne.
        long id = listing(LAUNDRY, name);
        ApiInterface owner = api();
        owner.editLoc(id, lat, lng, "Jl. Cuci No. 1, " + kab, kab, "Sulawesi Selatan").execute();
        owner.editShow(id, true).execute();
        owner.saveImg(0, id, RequestBody.create(MediaType.parse("image/jpeg"), jpeg(8, 8))).execute();
        owner.editShowImage(id, owner.getOne(id).execute().body().getValue().getImages().get(0).getFileName(), true).execute();
        return id;
    }

    /** From a home button through the category of that name to its list screen. */
    static <T extends AppCompatActivity> T open(MainActivity main, int button, int categories, String category) {
        main.findViewById(button).performClick();
        AppCompatActivity kat = next(main);
        RecyclerView rv = kat.findViewById(categories);
        // The category row is found by its text, so the category must be in the list shown.
        row(rv, category).performClick();
        return next(kat);
    }

    /** The user taps the area in acArea's suggestions. */
    static void pickArea(AppCompatActivity act, String area) {
        AutoCompleteTextView ac = act.findViewById(R.id.acArea);
        until(() -> ac.getAdapter() != null);
        // onItemClick needs an AdapterView as its parent, so a ListView holding acArea's adapter
        // is passed, and the listener reads the picked item from it.
        ListView suggestions = new ListView(act);
        suggestions.setAdapter(ac.getAdapter());
        int at = 0;
        while (!area.equals(ac.getAdapter().getItem(at))) at++;
        ac.getOnItemClickListener().onItemClick(suggestions, null, at, at);
    }

    /** What a button in a row starts: action, data, package. */
    static String started(View button) {
        button.performClick();
        // Reads the application's next started activity, since the intent goes to the dialer or
        // the maps app; a null package adds nothing, for example "android.intent.action.DIAL
        // tel:0411452111".
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i.getAction() + " " + i.getDataString() + (i.getPackage() == null ? "" : " " + i.getPackage());
    }

    /**
     * A well-formed reply with status false; the screens must treat it as a failure, just like a
     * 500.
     */
    static final String REFUSED = "{\"status\":false,\"errorMessage\":\"Sedang perbaikan\"}";

    /** What a backend of the run answers, per path (an area query: its path + "?search"): a body, "500" or "putus" (cut off). */
    final Map<String, String> answers = new HashMap<>();
    /**
     * Created only by backend; signOut shuts it down and points the app back at the server.
     */
    MockWebServer web;

    /** The app talks to a backend whose answers the run sets, for the answers the stand-in server never gives. */
    void backend() throws IOException {
        web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The key is the path, plus "?search" when a search parameter is present, so the
                // nearby list and the area query on the same path can answer differently. A
                // missing key gives 404, "500" gives 500, "putus" drops the connection at the
                // start, and anything else is returned as a 200 body.
                String a = answers.get(r.getRequestUrl().encodedPath() + (r.getRequestUrl().queryParameter("search") == null ? "" : "?search"));
                return a == null || a.equals("500") ? new MockResponse().setResponseCode(a == null ? 404 : 500)
                        : a.equals("putus") ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                        : new MockResponse().setBody(a);
            }
        });
        web.start();
        System.setProperty("api.base.url", web.url("/api/").toString());
    }

    /**
     * Wraps a JSON value in the success envelope the app reads; for example, ok("[\"Gowa\"]").
     */
    static String ok(String value) {
        return "{\"status\":true,\"value\":" + value + "}";
    }

    /** The screen as its caller starts it. */
    static <T extends AppCompatActivity> T screen(Class<T> c, String key, long id) {
        // Builds the activity directly with one long extra, skipping the home and category
        // screens.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, id)).setup().get();
    }

    /** Once the answer is in, the spinner is gone and the fail panel with its refresh button is shown. */
    static void failShown(AppCompatActivity act, int spinner) {
        until(() -> act.findViewById(R.id.llFail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.findViewById(spinner).getVisibility());
    }

    @After
    public void signOut() throws IOException {
        // Reset so that a user signed in during one test does not skip the login fragment in
        // another.
        MainActivity.user = new User();
        ApiClient.setCredentials(null, null);
        if (web != null) {
            web.shutdown();
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Test
    public void infoJasaListsNearbyAndAreaListingsAndContactsTheOwner() throws Exception {
        // The nanoTime suffixes keep the names unique on the shared server, so rows from earlier
        // runs cannot match.
        String near = "Laundry Dekat " + System.nanoTime(), far = "Laundry Gowa " + System.nanoTime();
        String owner = signIn().getTelp();
        listing(far, -5.2090, 119.4490, "Gowa");
        long nearId = listing(near, -5.1570, 119.4440, "Makassar");
        // A second signIn gives the buyer; the owner's number captured first is what the dial
        // intent must carry.
        User buyer = signIn();

        MainActivity main = launchAt(-5.1563, 119.4463);
        ItemjasaAct items = open(main, R.id.btnInfoJasa, R.id.rvKatjasa, "Laundry");
        RecyclerView rv = items.findViewById(R.id.rvItemJasa);
        until(() -> find(rv, near) != null && find(rv, far) != null);
        List<String> shown = texts(rv);
        // The Makassar listing is closer to the launch point than the Gowa one, so it must come
        // first.
        assertTrue(shown.indexOf(near) < shown.indexOf(far));

        row(rv, near).performClick();
        // Expanding a row loads its photo into the slider and records one view; whileTimePasses
        // advances time until both hold.
        whileTimePasses(() -> ((ImageView) ((Slider) row(rv, near).findViewById(R.id.imageSliderJasa)).getChildAt(0)).getDrawable() != null
                && server.viewsPerDay(nearId).values().stream().mapToInt(Integer::intValue).sum() == 1);
        View row = row(rv, near);
        assertTrue(texts(row).contains("Jl. Cuci No. 1, Makassar"));
        assertEquals(Intent.ACTION_DIAL + " tel:" + owner, started(row.findViewById(R.id.btnTelp)));
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=-5.157,119.444 com.google.android.apps.maps",
                started(row.findViewById(R.id.btnLocation)));

        // Chat needs a user: the first tap only shows the login fragment, and once
        // MainActivity.user is set, the second tap starts ChatAct.
        row.findViewById(R.id.btnChat).performClick();
        settle();
        assertTrue(items.getSupportFragmentManager().findFragmentByTag("fragment_login_register") instanceof LoginRegisterFragment);
        MainActivity.user = buyer;
        row.findViewById(R.id.btnChat).performClick();
        assertEquals(ChatAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());


        // After Gowa is picked, the list holds the Gowa listing and no longer the Makassar one.
        pickArea(items, "Gowa");
        until(() -> find(rv, far) != null && find(rv, near) == null);
    }

    @Test
    public void nomorPentingListsNearbyAndAreaContacts() {
        MainActivity main = launchAt(-5.1563, 119.4463);
        AppCompatActivity items = open(main, R.id.btnNopen, R.id.rvKatnopen, "Kantor Polisi");
        RecyclerView rv = items.findViewById(R.id.rvItemNopen);
        // The three contacts come in order of distance from the launch point.
        until(() -> rv.getChildCount() == 3);
        assertEquals(List.of("Polsek Panakkukang", "Polrestabes Makassar", "Polres Gowa"), texts(rv));

        // Tapping a row reveals its phone number, which the dial intent then carries.
        rv.getChildAt(0).performClick();
        until(() -> texts(rv).contains("0411452111"));
        View row = rv.getChildAt(0);
        assertEquals(Intent.ACTION_DIAL + " tel:0411452111", started(row.findViewById(R.id.btnTelp)));
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=-5.157,119.444 com.google.android.apps.maps",
                started(row.findViewById(R.id.btnpLocation)));

        pickArea(items, "Gowa");
        until(() -> texts(rv).equals(List.of("Polres Gowa")));
    }

    @Test
    public void locationOffAsksToTurnItOnAndDecliningClosesTheDirectory() {
        MainActivity main = launchAt(-5.1563, 119.4463);
        // GPS is turned off after launch, so each directory screen asks about it when it opens,
        // and declining finishes that screen; both home buttons are checked.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        for (int button : new int[]{R.id.btnInfoJasa, R.id.btnNopen}) {
            main.findViewById(button).performClick();
            AppCompatActivity kat = next(main);
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("Nyalakan Lokasi"));
            assertFalse(kat.isFinishing());
            dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            until(kat::isFinishing);
        }
    }

    @Test
    public void anAreaWithNothingShowsTheEmptyPanel() {
        MainActivity main = launchAt(-5.1563, 119.4463);
        ItemjasaAct jasa = open(main, R.id.btnInfoJasa, R.id.rvKatjasa, "Laundry");
        // Majene has no listings, so the empty panel replaces the list on both screens.
        pickArea(jasa, "Majene");
        until(() -> jasa.findViewById(R.id.llKosong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, jasa.findViewById(R.id.rvItemJasa).getVisibility());

        AppCompatActivity nopen = open(main, R.id.btnNopen, R.id.rvKatnopen, "Rumah Sakit");
        pickArea(nopen, "Majene");
        until(() -> nopen.findViewById(R.id.llKosong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nopen.findViewById(R.id.rvItemNopen).getVisibility());
    }

    @Test
    public void aCategoryListTheServerFailsOrRefusesLeavesTheRefreshPanel() throws Exception {
        backend();
        // Each row gives the screen class, the path it loads, its spinner id and its list id.
        for (Object[] at : new Object[][]{{KatjasaAct.class, "/api/v1/jasa/", R.id.pBarKatjasa, R.id.rvKatjasa},
                {KatNopenAct.class, "/api/v1/nopen/", R.id.pBar, R.id.rvKatnopen}}) {
            String path = (String) at[1];
            answers.put(path, "500");
            @SuppressWarnings("unchecked")
            AppCompatActivity kat = screen((Class<AppCompatActivity>) at[0], "kat", 0);
            failShown(kat, (int) at[2]);
            answers.put(path, REFUSED);
            kat.findViewById(R.id.btnRefresh).performClick();
            failShown(kat, (int) at[2]);
            answers.put(path, ok("[{\"id\":3,\"nama\":\"Laundry\"}]"));
            kat.findViewById(R.id.btnRefresh).performClick();
            row(kat.findViewById((int) at[3]), "Laundry");
        }
    }

    @Test
    public void refreshAfterAFailedAreaQueryShowsTheNearbyListAgain() throws Exception {
        backend();
        answers.put("/api/v1/area/all", ok("[\"Gowa\"]"));
        // Each row gives the screen class, the extra key it reads, its list path and its list id;
        // the nopen screen's key is "0".
        for (Object[] at : new Object[][]{{ItemjasaAct.class, "kat", "/api/v1/jasa/3", R.id.rvItemJasa},
                {ItemNopenAct.class, "0", "/api/v1/nopen/3/", R.id.rvItemNopen}}) {
            String path = (String) at[2];
            answers.put(path, ok("[{\"nama\":\"Dekat\",\"latitude\":0,\"longitude\":0,\"image\":[]}]"));
            // The plain path answers while the area query drops its connection, so refresh must
            // bring back the nearby list, not retry the area.
            answers.put(path + "?search", "putus");
            @SuppressWarnings("unchecked")
            AppCompatActivity items = screen((Class<AppCompatActivity>) at[0], (String) at[1], 3);
            RecyclerView rv = items.findViewById((int) at[3]);
            row(rv, "Dekat");
            pickArea(items, "Gowa");
            until(() -> items.findViewById(R.id.llFail).getVisibility() == View.VISIBLE);
            items.findViewById(R.id.btnRefresh).performClick();
            row(rv, "Dekat");
        }
    }

    @Test
    public void aRecycledRowShowsTheButtonsAndPhotosOfItsNewListing() throws Exception {
        backend();
        // The first listing has no address, phone or photo; the second has all three.
        answers.put("/api/v1/jasa/3", ok("[{\"id\":1,\"nama\":\"Cuci Kilat\",\"latitude\":0,\"longitude\":0,\"image\":[]},"
                + "{\"id\":2,\"nama\":\"Cuci Bersih\",\"alamat\":\"Jl. Cuci No. 2\",\"latitude\":-5.157,\"longitude\":119.444,"
                + "\"telp\":\"0411452111\",\"image\":[{\"namaFile\":\"b.jpg\",\"view\":true}]}]"));
        ItemjasaAct items = screen(ItemjasaAct.class, "kat", 3);
        RecyclerView rv = items.findViewById(R.id.rvItemJasa);
        // a tapped row is redrawn by another holder: the bare listing's first holder comes back for the full one
        row(rv, "Cuci Kilat").performClick();
        // Advances the main looper by a second so the updates triggered by the tap have run before
        // the next lookup.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(rv, "Cuci Bersih").performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row is found by its address, which appears only once the full listing is expanded.
        View row = row(rv, "Jl. Cuci No. 2");
        // The holder reused from the bare listing must show the slider and both buttons for the
        // full one.
        for (int shown : new int[]{R.id.imageSliderJasa, R.id.btnLocation, R.id.btnTelp}) {
            assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        }
    }
}
