/*
 * Robolectric tests of a user's own listings. They cover registering one, the list with its view
 * counts, and the setJasa detail screen with its quota bars, show switch and daily-views chart.
 * They also cover edits made through EditJasaFragment and photo picking, cropping, the size limit
 * and the quotas. The helpers chain: profil opens the Profil tab and taps tvJasaku, ownListings
 * waits for ListJasa rows, openListing opens the last row in setJasa, dialog finds the edit
 * fragment, and edit drives one menu dialog through to a save. Server state is read back through
 * onServer and changed from outside the app through view.
 */
package com.cyrero.app.Model.Jasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import app.format.EditJasaFragment;
import app.network.ApiClient;
import host.AppHost;
import host.DeviceGeocoder;
import host.MapHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OwnListingTest extends AppHost {

    /**
     * Reads a listing back through the API; the checked IOException is rethrown unchecked so the
     * call can sit inside until lambdas and assertions without a throws clause.
     */
    static Itemjasa onServer(long id) {
        try {
            return api().getOne(id).execute().body().getValue();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Someone else's phone opening the listing in Info Jasa (addOne, without credentials). */
    static void view(long id, String phoneId) throws Exception {
        // A PUT with an empty body to the add endpoint, sent by a new OkHttpClient instead of the
        // app's client; the response is closed without being read.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "v1/jasa/" + id + "/add?phoneId=" + phoneId)
                .put(RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    /** The Profil tab, once tvJasaku reads the label; then a tap on it. */
    static MainActivity profil(String label) {
        MainActivity main = launch();
        main.botNavView.setSelectedItemId(R.id.profil);
        // In these tests tvJasaku reads Daftarkan Jasa before the user has a listing and Cabinet
        // Jasa once one exists, so waiting on the label also waits for that answer.
        until(() -> main.findViewById(R.id.tvJasaku) != null
                && ((TextView) main.findViewById(R.id.tvJasaku)).getText().toString().equals(label));
        main.findViewById(R.id.tvJasaku).performClick();
        return main;
    }

    /** Profil → tvJasaku → ListJasa, listed. */
    public static ListJasa ownListings(String label) {
        MainActivity main = profil(label);
        ListJasa list = next(main);
        // The wait ensures rows are bound before callers count or tap them.
        until(() -> list.recyclerView.getChildCount() > 0);
        return list;
    }

    /** The last own listing's row → setJasa, loaded. */
    public static setJasa openListing() {
        ListJasa list = ownListings("Cabinet Jasa");
        // The last row on screen; tests that create one listing get that one.
        list.recyclerView.getChildAt(list.recyclerView.getChildCount() - 1).performClick();
        setJasa set = next(list);
        // mainLayout turns visible once the listing has loaded, and from then on its fields can be
        // read.
        until(() -> set.mainLayout.getVisibility() == View.VISIBLE);
        return set;
    }

    static EditJasaFragment dialog(setJasa set) {
        // Settling first lets the pending fragment transaction run; without it the lookup by tag
        // finds nothing and the method returns null.
        settle();
        return (EditJasaFragment) set.getSupportFragmentManager().findFragmentByTag("fragment_edit_jasa");
    }

    /** A menu item of setJasa: its dialog opens, its map settles where the device is, the user fills it and saves. */
    static void edit(setJasa set, int menu, Consumer<EditJasaFragment> fill) {
        shadowOf(set).clickMenuItem(menu);
        EditJasaFragment edit = dialog(set);
        // The map is placed before fill so the dialog has a position to look up; the Lokasi edit
        // moves it again inside fill.
        MapHost.last.moveCamera(-7.2575, 112.7521);
        fill.accept(edit);
        edit.saveButton.performClick();
        // Waiting for the dialog to close and the screen to show again keeps the next edit from
        // starting while this save is still running.
        until(() -> !edit.isAdded() && set.mainLayout.getVisibility() == View.VISIBLE);
    }

    static List<Address> address(String line, String kab, String prov) {
        // One Address with the street line, the regency as sub-admin area and the province as
        // admin area; tests hand it to the app through DeviceGeocoder.found.
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setSubAdminArea(kab);
        a.setAdminArea(prov);
        return Collections.singletonList(a);
    }

    /** The photo dialog: Galeri; the gallery app answers with a photo; the cropper's "SIMPAN". */
    static void pickPhoto(setJasa set, EditJasaFragment edit, int width, int height) throws Exception {
        edit.getView().findViewById(R.id.btnSelectImg).performClick();
        // Entry 1 of the photo dialog is the gallery, and the app must then start an
        // ACTION_GET_CONTENT request.
        pickItem(1);
        Intent gallery = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The width is part of the file name, so the two sizes used in one test write separate
        // files.
        File photo = new File(set.getFilesDir(), "photo" + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(width, height));
        }
        // The gallery's answer goes straight to setJasa, which then starts the cropper; crop
        // answers it with the SIMPAN button.
        shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(set, shadowOf(set).getNextStartedActivity(), "SIMPAN");
    }

    @Test
    public void registersAListingFromTheProfileTab() throws Exception {
        signIn();
        ListJasa list = next(profil("Daftarkan Jasa"));
        shadowOf(list).clickMenuItem(R.id.add);
        Intent add = shadowOf(list).getNextStartedActivity();
        // Robolectric records the start without running it, so the activity is built by hand from
        // the recorded intent.
        DaftarJasaAct daftar = Robolectric.buildActivity(DaftarJasaAct.class, add).setup().get();
        // Categories come from the server: five entries means they have loaded, and entry 1 is a
        // real choice, unlike entry 0.
        until(() -> daftar.kategoriSpinner.getCount() == 5);
        daftar.namaInput.setText("Servis AC Budi");
        daftar.kategoriSpinner.setSelection(1);
        daftar.saveButton.performClick();
        back(daftar, list);
        until(() -> list.recyclerView.getChildCount() == 1);
        // A new listing's row shows its name and two zero counts.
        assertEquals(Arrays.asList("Servis AC Budi", "0", "0"), texts(list.recyclerView));
    }

    @Test
    public void listsOwnListingsWithTheirViewsQuotaBarsAndShowSwitch() throws Exception {
        signIn();
        long id = listing(1L, "Servis AC Budi");
        view(id, "hp-1");
        ListJasa list = ownListings("Cabinet Jasa");
        // One view from another phone makes both counts read 1.
        assertEquals(Arrays.asList("Servis AC Budi", "1", "1"), texts(list.recyclerView));
        list.recyclerView.getChildAt(0).performClick();
        setJasa set = next(list);
        until(() -> set.mainLayout.getVisibility() == View.VISIBLE);
        assertEquals("Gratis", set.packageName1.getText().toString());
        // The free package allows 100 views, so 1 of 100 shows as progress 1.
        assertEquals("1 / 100", set.views1.getText().toString());
        assertEquals(1, set.progressBar1.getProgress());
        assertEquals(View.GONE, set.paidLayout.getVisibility());
        // the image quota shows beside the free views bar, outside the hidden paid block
        assertTrue(texts(set.getWindow().getDecorView()).containsAll(Arrays.asList("Gambar Tayang", "0 / 1")));
        // A new listing starts hidden; one tap on the switch makes the server report it as
        // visible.
        assertFalse(set.activeSwitch.isChecked());

        set.activeSwitch.performClick();
        until(() -> onServer(id).isVisible());
    }

    @Test
    public void editsNamePhoneDescriptionAndLocationFromTheMenu() throws Exception {
        signIn();
        long id = listing(1L, "Servis AC");
        setJasa set = openListing();
        // The geocoder answer is set before the first edit because each dialog looks up the map
        // position when it saves.
        DeviceGeocoder.found = address("Jl. Tunjungan 1, Surabaya", "Kota Surabaya", "Provinsi Jawa Timur");
        edit(set, R.id.Nama, e -> e.nameEdit.setText("Servis AC Budi"));
        edit(set, R.id.Telp, e -> e.phoneEdit.setText("081299990000"));
        edit(set, R.id.Deskripsi, e -> e.descEdit.setText("Cuci dan isi freon"));
        DeviceGeocoder.found = address("Jl. Ahmad Yani 2, Gowa", "Kabupaten Gowa", "Provinsi Sulawesi Selatan");
        // Only the Lokasi edit moves the map, to the Gowa position with the second geocoder
        // answer, so the shown address becomes that street line.
        edit(set, R.id.Lokasi, e -> MapHost.last.moveCamera(-5.2, 119.45));

        assertEquals(Arrays.asList("Servis AC Budi", "Cuci dan isi freon", "Jl. Ahmad Yani 2, Gowa", "081299990000"),
                Arrays.asList(set.nameText.getText().toString(), set.descriptionText.getText().toString(),
                        set.addressText.getText().toString(), set.phoneText.getText().toString()));
        Itemjasa saved = onServer(id);
        // The coordinates reach the server exactly as the map camera left them.
        assertEquals(-5.2, saved.getLatitude(), 1e-9);
        assertEquals(119.45, saved.getLongitude(), 1e-9);

        // the address dialog (tipe 3) saves the typed address with the place the map settles on
        set.openEditFragment(3);
        EditJasaFragment address = dialog(set);
        MapHost.last.moveCamera(-5.2, 119.45);
        address.addressEdit.setText("Jl. Poros Malino 3");
        address.saveButton.performClick();
        until(() -> !address.isAdded() && set.mainLayout.getVisibility() == View.VISIBLE);
        assertEquals("Jl. Poros Malino 3", onServer(id).getAlamat());
    }

    @Test
    public void chartsTheDailyViewsOfTheMonthAndOfAPickedMonth() throws Exception {
        signIn();
        long id = listing(1L, "Servis AC Budi");
        // Three views from two phones on the same day: hp-2's second call adds nothing, so today's
        // point is 2.
        view(id, "hp-1");
        view(id, "hp-2");
        view(id, "hp-2");
        setJasa set = openListing();
        until(() -> set.chart.getData() != null);
        Calendar today = Calendar.getInstance();
        LineDataSet days = set.chart.getData().getDataSetByIndex(0);
        // One entry per day of the current month, and a day's entry sits at the day of the month
        // minus one.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), days.getEntryCount());
        assertEquals(2f, days.getEntryForIndex(today.get(Calendar.DAY_OF_MONTH) - 1).getY(), 0f);

        set.dateButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // February 2024 has 29 days, so the reloaded chart has 29 entries, and its first day holds
        // no views.
        picker.updateDate(2024, Calendar.FEBRUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> set.chart.getData().getDataSetByIndex(0).getEntryCount() == 29);
        assertEquals("Februari 2024", set.dateText.getText().toString());
        assertEquals(0f, set.chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void addsReplacesAndShowsPhotosCroppedAndCompressed() throws Exception {
        signIn();
        long id = listing(1L, "Servis AC Budi");
        setJasa set = openListing();
        set.addImageButton.performClick();
        EditJasaFragment add = dialog(set);
        // A 1200 by 1200 photo goes through the cropper and compression; the server then holds 500
        // by 333, a 3:2 frame whose height of 333.3 is cut to 333.
        pickPhoto(set, add, 1200, 1200);
        add.saveButton.performClick();
        until(() -> set.imageList.getChildCount() == 1);
        String first = onServer(id).getImages().get(0).getFileName();
        // The stored file is fetched with ApiClient.httpClient and decoded only to read its size.
        okhttp3.Response image = ApiClient.httpClient.newCall(new Request.Builder()
                .url(server.baseUrl() + "v1/jasa/item/image/" + first).build()).execute();
        Bitmap uploaded = BitmapFactory.decodeStream(image.body().byteStream());
        assertEquals(Arrays.asList(500, 333), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));

        // Tapping an image opens the dialog for that image; saving replaces its file on the
        // server, so the count stays 1 under a new name.
        set.imageList.getChildAt(0).findViewById(R.id.imgListItem1).performClick();
        EditJasaFragment replace = dialog(set);
        pickPhoto(set, replace, 900, 300);
        replace.saveButton.performClick();
        until(() -> !replace.isAdded() && set.mainLayout.getVisibility() == View.VISIBLE);
        List<Itemjasa.ItemImage> images = onServer(id).getImages();
        assertEquals(1, images.size());
        assertFalse(images.get(0).getFileName().equals(first));

        View shown = set.imageList.getChildAt(0).findViewById(R.id.swtTayang);
        // The image's show switch sets isViewed on the server in both directions.
        shown.performClick();
        until(() -> onServer(id).getImages().get(0).isViewed());
        shown.performClick();
        until(() -> !onServer(id).getImages().get(0).isViewed());
    }

    @Test
    public void registeringAndShowingRefuseMissingData() throws Exception {
        signIn();
        // offline: no categories arrive
        DaftarJasaAct offline = offline(() -> Robolectric.buildActivity(DaftarJasaAct.class).setup().get());
        until(() -> ShadowDialog.getLatestDialog() != null);
        offline.namaInput.setText("Laundry Kilat");
        // A name without a category is refused.
        offline.saveButton.performClick();
        assertEquals("Harap isi semua form", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        DaftarJasaAct daftar = Robolectric.buildActivity(DaftarJasaAct.class).setup().get();
        until(() -> daftar.kategoriSpinner.getCount() == 5);
        daftar.kategoriSpinner.setSelection(2);
        // A category without a name is refused.
        daftar.saveButton.performClick();
        assertEquals("Harap isi semua form", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        daftar.namaInput.setText("Laundry Kilat");
        // Entry 0 does not count as a category, so a name with it is still refused.
        daftar.kategoriSpinner.setSelection(0);
        daftar.saveButton.performClick();
        assertEquals("Harap isi semua form", ShadowToast.getTextOfLatestToast());
        // After a refusal the button is still usable, and cekJasa answering false shows nothing
        // was registered.
        assertTrue(daftar.saveButton.isEnabled());
        assertFalse(api().cekJasa().execute().body().getValue());

        long id = listing(1L, "Laundry Kilat");
        setJasa set = openListing();
        // A phone of one space on the item held in setJasa.currentItem blocks showing: the toast
        // appears, the switch stays off and the server keeps the listing hidden.
        setJasa.currentItem.telp = " ";
        set.activeSwitch.performClick();
        settle();
        assertEquals("Data harus terisi semua", ShadowToast.getTextOfLatestToast());
        assertFalse(set.activeSwitch.isChecked());
        assertFalse(onServer(id).isVisible());
    }

    @Test
    public void locationWaitsForAnAreaFromTheMapOrThePickers() throws Exception {
        signIn();
        long id = listing(1L, "Laundry Kilat");
        setJasa set = openListing();
        shadowOf(set).clickMenuItem(R.id.Lokasi);
        EditJasaFragment edit = dialog(set);
        // Saving before the area is known only raises a toast, and the dialog stays open.
        edit.saveButton.performClick();
        assertEquals("Sedang Mengambil Data", ShadowToast.getTextOfLatestToast());

        until(() -> edit.provinceSpinner.getCount() == 3);
        edit.provinceSpinner.setSelection(1);
        // Province entry 1 brings four regencies.
        until(() -> edit.regencySpinner.getCount() == 4);
        settle(); // the province may be reported twice: wait for the list of the last answer
        until(() -> edit.regencySpinner.getAdapter().getCount() == 4);
        // Regency entry 2 is the area that the search below finds under Gowa.
        edit.regencySpinner.setSelection(2);
        settle();
        edit.saveButton.performClick();
        until(() -> !edit.isAdded());
        // The listing is made visible before the regency search is run.
        api().editShow(id, true).execute();
        List<Itemjasa> inGowa = api().getItemJasa(1L, null, null, "Gowa").execute().body().getValue();
        assertTrue(inGowa.stream().anyMatch(j -> j.getJasaId() == id));
    }

    @Test
    public void photosKeepToTheSizeLimitAndTheirQuotas() throws Exception {
        signIn();
        long id = listing(1L, "Laundry Kilat");
        setJasa set = openListing();
        set.addImageButton.performClick();
        EditJasaFragment add = dialog(set);
        File images = new File(set.getCacheDir(), "images");
        assertTrue(images.createNewFile()); // no room for the compressed copy: compressing throws
        pickPhoto(set, add, 600, 400);
        assertEquals("Gagal memproses foto", ShadowToast.getTextOfLatestToast());
        assertTrue(images.delete());
        pickPhoto(set, add, 600, 400);
        // The compressed copy is the only file under images; its length is then set by hand to
        // test the size check.
        File[] compressed = new File(set.getCacheDir(), "images").listFiles();
        try (RandomAccessFile file = new RandomAccessFile(compressed[0], "rw")) {
            // The two lengths are one byte apart: 308224 bytes is refused, while 308223 bytes,
            // still under 301 KB, is accepted at the next save.
            file.setLength(301 * 1024);
            add.saveButton.performClick();
            assertEquals("Ukuran file melewati Max (300 kb)", ShadowToast.getTextOfLatestToast());
            file.setLength(300 * 1024 + 1023);
        }
        add.saveButton.performClick();
        until(() -> set.imageList.getChildCount() == 1);

        // The one free image slot is used, so adding another is refused with the quota toast.
        set.addImageButton.performClick();
        assertEquals("Kuota upload gambar anda sudah habis, untuk mengubah gambar silahkan ketuk gambar yang ingin diubah",
                ShadowToast.getTextOfLatestToast());
        setJasa.currentItem.jmlImgFree = 2; // a slot the server no longer grants: it refuses, Save can be tapped again
        set.addImageButton.performClick();
        EditJasaFragment more = dialog(set);
        pickPhoto(set, more, 600, 400);
        more.saveButton.performClick();
        // The server's refusal appears in a dialog whose text carries the quota message.
        until(() -> texts(dialog()).contains("Kuota upload gambar habis"));
        assertTrue(more.saveButton.isEnabled());
        // With no free image slot held locally, the show switch is refused and stays off both on
        // screen and on the server.
        setJasa.currentItem.jmlImgFree = 0;
        SwitchCompat shown = set.imageList.getChildAt(0).findViewById(R.id.swtTayang);
        shown.performClick();
        settle();
        assertEquals("Kuota Tayang Gambar Sudah mencapai Batas", ShadowToast.getTextOfLatestToast());
        assertFalse(shown.isChecked());
        assertFalse(onServer(id).getImages().get(0).isViewed());
    }
}
