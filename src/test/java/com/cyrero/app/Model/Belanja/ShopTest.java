/*
 * Drives the shop end to end under Robolectric: home's shop button, the store list, categories,
 * brands and items, then the cart bar, checkout, the delivery-point map and the PIN-confirmed
 * order. The tests check both the screens and the orders and stock the server keeps. The static
 * helpers chain the screens in the order the app opens them, each taking the activity before it.
 * Cart state lives in ScreenPause's static fields, which launchNearStores resets before each test.
 * The relay set up in replace sits between the app and the server, so one path can get a cut
 * connection or an error while every other path passes through; the @After method always undoes
 * it.
 */
package com.cyrero.app.Model.Belanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.Location2Point;
import com.cyrero.app.SupportRes.StatusPage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

import app.format.AppUtils;
import host.AppHost;
import host.DeviceGeocoder;
import host.MapHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import server.Db;

/** The shop and its checkout, near the seed's stores in Makassar. */
public class ShopTest extends AppHost {

    /**
     * Device position for every launch in this class; the store order, the delivery fees and the
     * order assertions below depend on it.
     */
    static final double LAT = -5.15, LNG = 119.44;

    /** Launches near the stores with an empty cart. */
    static MainActivity launchNearStores() {
        // ScreenPause fields are static and outlive any activity, so a cart left by an earlier
        // test would change the totals and the other-store dialog; zeroing the warehouse and total
        // and clearing anakList gives each test an empty cart.
        ScreenPause.selectedWarehouseId = 0L;
        ScreenPause.cartTotal = 0L;
        ScreenPause.anakList.clear();
        return launchAt(LAT, LNG);
    }

    /** Home's shop button, a store, a category and a brand: the item list. */
    static ItemAct items(MainActivity main, String store) {
        // Each tap opens the next screen, so the steps must run in this order; the list reached is
        // always the Pulen brand under Sembako of the given store.
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        tap(shop.recyclerView, store);
        KategoriAct kat = next(shop);
        tap(kat.kategoriList, "Sembako");
        MerekAct merek = next(kat);
        tap(merek.merekList, "Pulen");
        return next(merek);
    }

    /**
     * Clicks the button inside one row the given number of times and settles only once at the end,
     * so a single call can step a quantity past a threshold or past the stock; for example, times
     * 3 from 1 unit asks for 4.
     */
    static void press(View row, int button, int times) {
        for (int i = 0; i < times; i++) row.findViewById(button).performClick();
        settle();
    }

    /**
     * Collects every text in the cart bar in view order as one string: the item count, the
     * formatted total and the button label.
     */
    static String bar(AppCompatActivity a) {
        return texts(a.findViewById(R.id.llfrag)).toString();
    }

    /**
     * Waits for the scroll view because checkout shows its content only after its data loads;
     * fields read before that would still be empty.
     */
    static CheckOut checkOut(AppCompatActivity a) {
        a.findViewById(R.id.btnCheckOut).performClick();
        CheckOut co = next(a);
        until(() -> co.scrollView.getVisibility() == View.VISIBLE);
        return co;
    }

    /** The delivery point picked on the checkout's map, then quoted. */
    static void pick(CheckOut co, double lat, double lng) {
        co.editButton.performClick();
        // The map screen is built from the intent that checkout started, so it receives the same
        // extras checkout gave it.
        Location2Point map = Robolectric.buildActivity(Location2Point.class, shadowOf(co).getNextStartedActivity()).setup().get();
        MapHost.last.moveCamera(lat, lng);
        map.saveButton.performClick();
        // back hands the map's result to checkout, which quotes again and shows its scroll view
        // only when that is done, hence the wait.
        back(map, co);
        until(() -> co.scrollView.getVisibility() == View.VISIBLE);
    }

    /**
     * The relay and the two fields below are shared with its dispatcher, which is created once;
     * because they are static, it always reads the latest part and answer set by replace.
     */
    static MockWebServer relay;
    static String part;
    static MockResponse answer;

    /**
     * From now on the app's requests whose path holds this part get this answer instead of the server's; null: the
     * clients made from now on call the server again (those made before keep the relay, which passes all on).
     */
    static void replace(String what, MockResponse with) throws IOException {
        part = what;
        answer = with;
        // With null, api.base.url points straight at the server, and part is null as well, so a
        // client made earlier that still calls the relay has every request forwarded.
        if (what == null) {
            System.setProperty("api.base.url", server.baseUrl());
            return;
        }
        // The relay starts once and is reused until the @After method shuts it down; later calls
        // only change part and answer.
        if (relay == null) {
            OkHttpClient http = new OkHttpClient();
            relay = new MockWebServer();
            relay.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (part != null && request.getPath().contains(part)) return answer;
                    // The relay's base is "/api/", so every path starts with those five
                    // characters; substring(5) drops them and the rest is fetched from the
                    // server's base URL, copying back only the status code and the body.
                    try (Response r = http.newCall(new Request.Builder().url(server.baseUrl() + request.getPath().substring(5)).build()).execute()) {
                        return new MockResponse().setResponseCode(r.code()).setBody(new Buffer().write(r.body().bytes()));
                    } catch (IOException e) {
                        // dispatch cannot throw a checked exception, so a failed forward is
                        // rethrown unchecked.
                        throw new UncheckedIOException(e);
                    }
                }
            });
            relay.start();
        }
        // Only clients created after this read the property, so replace must run before the screen
        // whose request is to be intercepted.
        System.setProperty("api.base.url", relay.url("/api/").toString());
    }

    @After
    public void serverAnswersAgain() throws IOException {
        // Runs after every test, including a failing one, so the next test talks to the server
        // directly and starts a fresh relay.
        replace(null, null);
        if (relay != null) relay.shutdown();
        relay = null;
    }

    @Test
    public void browsesTheCatalogueIntoTheCart() {
        MainActivity main = launchNearStores();
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        // The rows arrive asynchronously, so the test waits for all three before asserting their
        // order.
        until(() -> texts(shop.recyclerView).size() == 3);
        assertEquals("[Toko Pusat Panakkukang, Toko Tamalanrea, Toko Sungguminasa]", texts(shop.recyclerView).toString());

        tap(shop.recyclerView, "Toko Sungguminasa");
        KategoriAct closed = next(shop);
        // Sungguminasa is offline: its category screen opens with the offline notice, and Batalkan
        // finishes that screen.
        assertTrue(texts(dialog()).toString().contains("Toko kami sedang Offline"));
        tap(dialog(), "Batalkan");
        assertTrue(closed.isFinishing());

        tap(shop.recyclerView, "Toko Pusat Panakkukang");
        KategoriAct kat = next(shop);
        until(() -> texts(kat.promoList).contains("Air Mineral 600 ml"));
        assertTrue(texts(kat.promoList).contains("Beras 5 kg"));
        assertEquals("[Sembako, Minuman, Kebersihan]", texts(kat.kategoriList).toString());
        tap(kat.kategoriList, "Sembako");
        MerekAct merek = next(kat);
        until(() -> texts(merek.merekList).size() == 2);
        assertEquals("[Pulen, Minyak Sehat]", texts(merek.merekList).toString());
        tap(merek.merekList, "Pulen");
        ItemAct items = next(merek);

        View beras = row(items.recyclerView, "Beras 5 kg");
        assertTrue(texts(beras).contains("Beli 5 Lebih Murah..."));
        assertTrue(texts(items.recyclerView).contains("Gula Pasir 1 kg"));
        // Beli adds the first unit at 65000; one plus press makes two units, 130000, and idMap
        // then holds 2 under key 55.
        press(beras, R.id.btnBeli, 1);
        assertEquals("[1 Item, " + AppUtils.formatCurrency(65000L) + ", Check Out]", bar(items));
        press(beras, R.id.btnPlus, 1);
        assertEquals("[1 Item, " + AppUtils.formatCurrency(130000L) + ", Check Out]", bar(items));
        assertEquals(Long.valueOf(2), ScreenPause.idMap.get(55L));
    }

    @Test
    public void cartPricesWholesaleFromTheMinimumAndStopsAtStock() {
        ItemAct items = items(launchNearStores(), "Toko Pusat Panakkukang");
        long stok = server.stock(101).stok;
        View beras = row(items.recyclerView, "Beras 5 kg");
        press(beras, R.id.btnBeli, 1);
        // From 1 unit, three plus presses give 4 units at the unit price, 260000. The fifth unit
        // reaches the wholesale minimum and every unit is repriced to 63000, giving 5 × 63000 =
        // 315000 rather than 4 × 65000 + 63000.
        press(beras, R.id.btnPlus, 3);
        assertEquals(Long.valueOf(4 * 65000), ScreenPause.cartTotal);
        press(beras, R.id.btnPlus, 1);
        assertEquals(Long.valueOf(5 * 63000), ScreenPause.cartTotal);
        assertEquals("[1 Item, " + AppUtils.formatCurrency(315000L) + ", Check Out]", bar(items));
        // Pressing plus stok more times from 5 units asks for stok + 5, but the quantity stops at
        // stok and the total stays at the wholesale price.
        press(beras, R.id.btnPlus, (int) stok);
        assertEquals(Long.valueOf(stok), ScreenPause.idMap.get(55L));
        assertEquals(Long.valueOf(stok * 63000), ScreenPause.cartTotal);
        // Going back down to 4 units drops below the minimum, so every unit returns to 65000;
        // anakList then has four entries.
        press(beras, R.id.btnMin, (int) stok - 4);
        assertEquals(Long.valueOf(4 * 65000), ScreenPause.cartTotal);
        assertEquals(4, ScreenPause.anakList.size());

        CheckOut co = checkOut(items);
        assertEquals(AppUtils.formatCurrency(260000L), co.jumlahText.getText().toString());
        // The checkout total must match both the cart's 260000 and the total in checkOutData.
        assertEquals(AppUtils.formatCurrency(co.checkOutData.getTotal()), co.jumlahText.getText().toString());
    }

    @Test
    public void addingFromAnotherStoreAsksToEmptyTheCart() {
        MainActivity main = launchNearStores();
        // The cart holds one Panakkukang unit at 65000 before the same item is added from
        // Tamalanrea.
        press(row(items(main, "Toko Pusat Panakkukang").recyclerView, "Beras 5 kg"), R.id.btnBeli, 1);
        ItemAct other = items(main, "Toko Tamalanrea");
        View beras = row(other.recyclerView, "Beras 5 kg");
        press(beras, R.id.btnBeli, 1);
        assertTrue(texts(dialog()).toString().contains("Tempat pemesanan barang anda berbeda"));
        // Tidak leaves the old cart unchanged, and its store stays checkout's origin.
        tap(dialog(), "Tidak");
        assertEquals(Long.valueOf(65000), ScreenPause.cartTotal);
        assertEquals("Toko Pusat Panakkukang", checkOut(other).namaAwalText.getText().toString());

        press(beras, R.id.btnBeli, 1);
        // Yakin empties the cart and adds the new unit at Tamalanrea's price of 66000, so the
        // quantity is back to 1.
        tap(dialog(), "Yakin");
        assertEquals(Long.valueOf(66000), ScreenPause.cartTotal);
        assertEquals("[1 Item, " + AppUtils.formatCurrency(66000L) + ", Check Out]", bar(other));
        assertEquals(Long.valueOf(1), ScreenPause.idMap.get(55L));
        assertEquals("Toko Tamalanrea", checkOut(other).namaAwalText.getText().toString());
    }

    @Test
    public void checksOutWithADeliveryPointAndPlacesTheOrder() throws Exception {
        ItemAct items = items(launchNearStores(), "Toko Pusat Panakkukang");
        View beras = row(items.recyclerView, "Beras 5 kg");
        press(beras, R.id.btnBeli, 1);
        press(beras, R.id.btnPlus, 4);
        long stok = server.stock(101).stok;
        CheckOut co = checkOut(items);
        assertEquals("Toko Pusat Panakkukang", co.namaAwalText.getText().toString());
        // Five units reach the wholesale price, so the row shows X5 and 63000; the delivery fee
        // before any point is picked is 5000.
        assertTrue(texts(co.recyclerView).containsAll(List.of("X5", "Beras 5 kg", AppUtils.formatCurrency(63000L))));
        assertEquals(AppUtils.formatCurrency(5000L), co.duitText.getText().toString());

        co.editButton.performClick();
        Intent pick = shadowOf(co).getNextStartedActivity();
        Location2Point map = Robolectric.buildActivity(Location2Point.class, pick).setup().get();
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, "Jl. Pettarani 3");
        // The geocoder is given one address, so the first camera move fills the address view; the
        // empty list then makes the second move find no address.
        DeviceGeocoder.found = List.of(found);
        MapHost.last.moveCamera(-5.13, 119.41);
        assertEquals("Jl. Pettarani 3", map.alamatKirimView.getText().toString());
        DeviceGeocoder.found = List.of();
        MapHost.last.moveCamera(-5.14, 119.42);
        map.saveButton.performClick();
        assertTrue(map.isFinishing());
        // With no address found, the result carries no alamat_kirim, and checkout shows the
        // coordinates to six decimals instead; the fee for that point is 8000.
        assertNull(shadowOf(map).getResultIntent().getStringExtra("alamat_kirim"));
        back(map, co);
        until(() -> co.alamatKirimText.getText().toString().equals("-5.140000, 119.420000"));
        assertEquals(AppUtils.formatCurrency(8000L), co.duitText.getText().toString());

        co.pesanButton.performClick();
        settle();
        // Ordering while signed out opens the login fragment first; signIn then supplies the user
        // whose order is checked below.
        assertNotNull(co.getSupportFragmentManager().findFragmentByTag("fragment_login_register"));
        long user = signIn().getId();
        // Method 1 shows a transfer notice before ordering, and Batalkan must leave the button
        // enabled; method 0 goes straight to the PIN dialog, where the correct PIN places the
        // order.
        co.methodSpinner.setSelection(1);
        co.pesanButton.performClick();
        assertTrue(texts(dialog()).toString().contains("Transfer ke rekening BCA"));
        tap(dialog(), "Batalkan");
        assertTrue(co.pesanButton.isEnabled());
        co.methodSpinner.setSelection(0);
        co.pesanButton.performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("1234");
        until(co::isFinishing);
        StatusPage status = next(co);
        assertEquals("Pesanan Berhasil", status.statusText.getText().toString());
        // The order is found by the signed-in user's id; the assertions show selection 0 stored as
        // metode 1, the picked point, 5 × 63000, and the stock reduced by 5.
        Db.Order order = server.orders().stream().filter(o -> o.user == user).findFirst().get();
        assertEquals(order.noOrder, status.orderNumberText.getText().toString());
        assertEquals(1, order.status);
        assertEquals(List.of(1L, -5.14, 119.42), List.of(order.metode, order.latKirim, order.lngKirim));
        assertEquals(5 * 63000, order.total);
        assertEquals(stok - 5, server.stock(101).stok);
        assertTrue(ScreenPause.idMap.isEmpty());
        // A placed order closes every shop screen on the stack, including the store, category and
        // brand screens held in static fields.
        for (Activity a : new Activity[]{co, items, BelanjaHarian.currentActivity, KategoriAct.instance, MerekAct.instance}) {
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void wrongPinToastsAndPlacesNoOrder() throws Exception {
        ItemAct items = items(launchNearStores(), "Toko Pusat Panakkukang");
        press(row(items.recyclerView, "Beras 5 kg"), R.id.btnBeli, 1);
        signIn();
        CheckOut co = checkOut(items);
        // The order count is taken before the attempt; Lanjutkan goes past method 1's notice to
        // the PIN dialog, and a wrong PIN must leave both the count and the cart's single entry
        // unchanged.
        int orders = server.orders().size();
        co.methodSpinner.setSelection(1);
        co.pesanButton.performClick();
        tap(dialog(), "Lanjutkan");
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("4321");
        until(() -> "Verifikasi pin anda gagal, harap coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.orders().size());
        assertEquals(1, ScreenPause.idMap.size());
    }

    @Test
    public void failedLoadsShowTheFailLayoutWhoseRefreshLoadsAgain() throws Exception {
        MainActivity main = launchNearStores();
        // DISCONNECT_AFTER_REQUEST makes the stock request fail at the socket, which the store
        // screen shows as its fail layout.
        MockResponse cut = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        replace("v1/stock/?", cut);
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        until(() -> shop.failLayout.getVisibility() == View.VISIBLE);
        // Restoring before the refresh means the clients created from here reach the server
        // directly.
        replace(null, null);
        shop.findViewById(R.id.btnRefresh).performClick();
        tap(shop.recyclerView, "Toko Pusat Panakkukang");

        // This is set before the category screen is created so that its promo load is cut; a 500
        // afterwards must also end in the fail layout, with the progress bar hidden both times.
        replace("v1/promo/", cut);
        KategoriAct kat = next(shop);
        until(() -> kat.failLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, kat.progressBar.getVisibility());
        replace("v1/promo/", new MockResponse().setResponseCode(500));
        kat.findViewById(R.id.btnRefresh).performClick();
        until(() -> kat.failLayout.getVisibility() == View.VISIBLE);
        replace(null, null);
        kat.findViewById(R.id.btnRefresh).performClick();
        until(() -> kat.kategoriList.getVisibility() == View.VISIBLE);
        assertEquals("[Sembako, Minuman, Kebersihan]", texts(kat.kategoriList).toString());
        assertTrue(texts(kat.promoList).contains("Air Mineral 600 ml"));
        assertEquals(View.GONE, kat.failLayout.getVisibility());
    }

    @Test
    public void ordersAPromoFromTheCategoryScreen() throws Exception {
        // as after a fresh start, no brand or item screen has been opened
        MerekAct.instance = null;
        ItemAct.instance = null;
        MainActivity main = launchNearStores();
        signIn();
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        tap(shop.recyclerView, "Toko Pusat Panakkukang");
        KategoriAct kat = next(shop);
        tap(kat.promoList, "Air Mineral 600 ml");
        // The promo dialog's Beli is enabled only after its data loads, so the test waits for it.
        Button beli = dialog().findViewById(R.id.btnBeli);
        until(beli::isEnabled);
        beli.performClick();
        settle();

        // A 500 on the checkout request shows llFail with the progress bar hidden; after the
        // server is restored, refresh loads the promo item.
        replace("v1/order/checkout", new MockResponse().setResponseCode(500));
        kat.findViewById(R.id.btnCheckOut).performClick();
        CheckOut co = next(kat);
        until(() -> co.findViewById(R.id.llFail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, co.progressBar.getVisibility());
        replace(null, null);
        co.findViewById(R.id.btnRefresh).performClick();
        until(() -> co.scrollView.getVisibility() == View.VISIBLE);
        assertTrue(texts(co.recyclerView).contains("Air Mineral 600 ml"));

        // the notice and the PIN dialog closed with Back
        co.methodSpinner.setSelection(1);
        // Cancelling the transfer notice, and then cancelling the PIN dialog, must each leave the
        // order button usable.
        co.pesanButton.performClick();
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(co.pesanButton.isEnabled());
        co.methodSpinner.setSelection(0);
        co.pesanButton.performClick();
        settle();
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(co.pesanButton.isEnabled());

        // a point out of reach has no delivery address
        pick(co, 1.0, 125.0);
        // With that point no delivery address is set, so even the correct PIN ends in the
        // fill-every-field toast and no order; a point within reach then succeeds.
        co.pesanButton.performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("1234");
        until(() -> "Harap tunggu semua form terisi".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(co.pesanButton.isEnabled());
        pick(co, -5.14, 119.42);
        co.pesanButton.performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("1234");
        until(co::isFinishing);
        assertEquals("Pesanan Berhasil", ((StatusPage) next(co)).statusText.getText().toString());
        // The category screen also closes, since no brand or item screen was opened.
        assertTrue(kat.isFinishing());
    }
}
