package com.cyrero.app.Model;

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
import com.cyrero.app.Model.user.User;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.format.LoginRegisterFragment;
import app.network.ApiClient;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import ss.com.bannerslider.Slider;

/** Info Jasa (J21) and Nomor Penting (J22): from the home buttons, near the device or in a picked area. */
public class DirectoryTest extends AppHost {

    static final long LAUNDRY = 3;

    /** The owner's own calls (issue 13's J23/J25/J26): a shown Laundry listing at the place, with one shown photo. */
    static long listing(String name, double lat, double lng, String kab) throws Exception {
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
        row(rv, category).performClick();
        return next(kat);
    }

    /** The user taps the area in acArea's suggestions. */
    static void pickArea(AppCompatActivity act, String area) {
        AutoCompleteTextView ac = act.findViewById(R.id.acArea);
        until(() -> ac.getAdapter() != null);
        ListView suggestions = new ListView(act);
        suggestions.setAdapter(ac.getAdapter());
        int at = 0;
        while (!area.equals(ac.getAdapter().getItem(at))) at++;
        ac.getOnItemClickListener().onItemClick(suggestions, null, at, at);
    }

    /** What a button in a row starts: action, data, package. */
    static String started(View button) {
        button.performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i.getAction() + " " + i.getDataString() + (i.getPackage() == null ? "" : " " + i.getPackage());
    }

    @After
    public void signOut() {
        MainActivity.user = new User();
        ApiClient.setCredentials(null, null);
    }

    @Test
    public void infoJasaListsNearbyAndAreaListingsAndContactsTheOwner() throws Exception {
        String near = "Laundry Dekat " + System.nanoTime(), far = "Laundry Gowa " + System.nanoTime();
        String owner = signIn().getTelp();
        listing(far, -5.2090, 119.4490, "Gowa");
        long nearId = listing(near, -5.1570, 119.4440, "Makassar");
        User buyer = signIn();

        MainActivity main = launchAt(-5.1563, 119.4463);
        ItemjasaAct items = open(main, R.id.btnInfoJasa, R.id.rvKatjasa, "Laundry");
        RecyclerView rv = items.findViewById(R.id.rvItemJasa);
        until(() -> find(rv, near) != null && find(rv, far) != null);
        List<String> shown = texts(rv);
        assertTrue(shown.indexOf(near) < shown.indexOf(far));

        row(rv, near).performClick();
        whileTimePasses(() -> ((ImageView) ((Slider) row(rv, near).findViewById(R.id.imageSliderJasa)).getChildAt(0)).getDrawable() != null
                && server.viewsPerDay(nearId).values().stream().mapToInt(Integer::intValue).sum() == 1);
        View row = row(rv, near);
        assertTrue(texts(row).contains("Jl. Cuci No. 1, Makassar"));
        assertEquals(Intent.ACTION_DIAL + " tel:" + owner, started(row.findViewById(R.id.btnTelp)));
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=-5.157,119.444 com.google.android.apps.maps",
                started(row.findViewById(R.id.btnLocation)));

        row.findViewById(R.id.btnChat).performClick();
        settle();
        assertTrue(items.getSupportFragmentManager().findFragmentByTag("fragment_login_register") instanceof LoginRegisterFragment);
        MainActivity.user = buyer;
        row.findViewById(R.id.btnChat).performClick();
        assertEquals(ChatAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());


        pickArea(items, "Gowa");
        until(() -> find(rv, far) != null && find(rv, near) == null);
    }

    @Test
    public void nomorPentingListsNearbyAndAreaContacts() {
        MainActivity main = launchAt(-5.1563, 119.4463);
        AppCompatActivity items = open(main, R.id.btnNopen, R.id.rvKatnopen, "Kantor Polisi");
        RecyclerView rv = items.findViewById(R.id.rvItemNopen);
        until(() -> rv.getChildCount() == 3);
        assertEquals(List.of("Polsek Panakkukang", "Polrestabes Makassar", "Polres Gowa"), texts(rv));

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
        pickArea(jasa, "Majene");
        until(() -> jasa.findViewById(R.id.llKosong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, jasa.findViewById(R.id.rvItemJasa).getVisibility());

        AppCompatActivity nopen = open(main, R.id.btnNopen, R.id.rvKatnopen, "Rumah Sakit");
        pickArea(nopen, "Majene");
        until(() -> nopen.findViewById(R.id.llKosong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nopen.findViewById(R.id.rvItemNopen).getVisibility());
    }
}
