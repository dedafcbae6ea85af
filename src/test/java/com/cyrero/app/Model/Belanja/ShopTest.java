package com.cyrero.app.Model.Belanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.Location2Point;
import com.cyrero.app.SupportRes.StatusPage;
import com.cyrero.app.SupportRes.Services.LocationHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import app.format.AppUtils;
import app.network.ApiClient;
import host.AppHost;
import host.MapHost;
import host.PlayServicesHost;
import server.Db;

/** The shop (J13) and its checkout (J14), near the seed's stores in Makassar. */
public class ShopTest extends AppHost {

    static final double LAT = -5.15, LNG = 119.44;

    /** A user registered through the app's call (PIN 1234), signed in as Login leaves it. */
    public static User signIn() throws Exception {
        String phone = "0858" + (System.nanoTime() / 1000 % 100000000);
        ApiClient.setCredentials(null, null);
        MainActivity.user = ApiClient.createRetrofit().create(ApiInterface.class).register(phone, "Pembeli", AppUtils.encryptAes("rahasia1"),
                "Jl. Uji", AppUtils.encryptAesSecondary("1234"), "Token").execute().body().getValue();
        ApiClient.setCredentials(phone, "rahasia1");
        return MainActivity.user;
    }

    /** Launches near the stores with an empty cart; Android runs the location service MainActivity starts. */
    static MainActivity launchNearStores() {
        ApiClient.setCredentials(null, null);
        MainActivity.user = new User();
        ScreenPause.selectedWarehouseId = 0L;
        ScreenPause.cartTotal = 0L;
        ScreenPause.anakList.clear();
        LocationHelper.isRunning = false;
        PlayServicesHost.setLocation(LAT, LNG);
        MainActivity main = launch();
        Robolectric.buildService(LocationHelper.class, shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        until(() -> LocationHelper.latitude == LAT);
        return main;
    }

    /** The view showing this text, or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits for the text, then taps what shows it (its row when the text itself takes no taps). */
    public static void tap(View root, String text) {
        until(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View row(View root, String text) {
        until(() -> find(root, text) != null);
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Home's shop button, a store, a category and a brand: the item list. */
    static ItemAct items(MainActivity main, String store) {
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        tap(shop.recyclerView, store);
        KategoriAct kat = next(shop);
        tap(kat.kategoriList, "Sembako");
        MerekAct merek = next(kat);
        tap(merek.merekList, "Pulen");
        return next(merek);
    }

    static void press(View row, int button, int times) {
        for (int i = 0; i < times; i++) row.findViewById(button).performClick();
        settle();
    }

    static String bar(AppCompatActivity a) {
        return texts(a.findViewById(R.id.llfrag)).toString();
    }

    static CheckOut checkOut(AppCompatActivity a) {
        a.findViewById(R.id.btnCheckOut).performClick();
        CheckOut co = next(a);
        until(() -> co.scrollView.getVisibility() == View.VISIBLE);
        return co;
    }

    /** What the Maps SDK does once the map has rendered (MapHost leaves it out): marker icons work, onMapLoaded runs. */
    static void mapLoaded() throws Exception {
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(zze.class.getClassLoader(), new Class[]{zze.class},
                (p, m, a) -> m.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(a) : null));
        Method fire = MapHost.class.getDeclaredMethod("fire", String.class, Object[].class);
        fire.setAccessible(true);
        fire.invoke(MapHost.last, "setOnMapLoadedCallback", new Object[0]);
    }

    @Test
    public void browsesTheCatalogueIntoTheCart() {
        MainActivity main = launchNearStores();
        main.findViewById(R.id.btnBelHar).performClick();
        BelanjaHarian shop = next(main);
        until(() -> texts(shop.recyclerView).size() == 3);
        assertEquals("[Toko Pusat Panakkukang, Toko Tamalanrea, Toko Sungguminasa]", texts(shop.recyclerView).toString());

        tap(shop.recyclerView, "Toko Sungguminasa");
        KategoriAct closed = next(shop);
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
        press(beras, R.id.btnPlus, 3);
        assertEquals(Long.valueOf(4 * 65000), ScreenPause.cartTotal);
        press(beras, R.id.btnPlus, 1);
        assertEquals(Long.valueOf(5 * 63000), ScreenPause.cartTotal);
        assertEquals("[1 Item, " + AppUtils.formatCurrency(315000L) + ", Check Out]", bar(items));
        press(beras, R.id.btnPlus, (int) stok);
        assertEquals(Long.valueOf(stok), ScreenPause.idMap.get(55L));
        assertEquals(Long.valueOf(stok * 63000), ScreenPause.cartTotal);
        press(beras, R.id.btnMin, (int) stok - 4);
        assertEquals(Long.valueOf(4 * 65000), ScreenPause.cartTotal);

        CheckOut co = checkOut(items);
        assertEquals(AppUtils.formatCurrency(260000L), co.jumlahText.getText().toString());
        assertEquals(AppUtils.formatCurrency(co.checkOutData.getTotal()), co.jumlahText.getText().toString());
    }

    @Test
    public void addingFromAnotherStoreAsksToEmptyTheCart() {
        MainActivity main = launchNearStores();
        press(row(items(main, "Toko Pusat Panakkukang").recyclerView, "Beras 5 kg"), R.id.btnBeli, 1);
        ItemAct other = items(main, "Toko Tamalanrea");
        View beras = row(other.recyclerView, "Beras 5 kg");
        press(beras, R.id.btnBeli, 1);
        assertTrue(texts(dialog()).toString().contains("Tempat pemesanan barang anda berbeda"));
        tap(dialog(), "Tidak");
        assertEquals(Long.valueOf(65000), ScreenPause.cartTotal);
        assertEquals("Toko Pusat Panakkukang", checkOut(other).namaAwalText.getText().toString());

        press(beras, R.id.btnBeli, 1);
        tap(dialog(), "Yakin");
        assertEquals(Long.valueOf(66000), ScreenPause.cartTotal);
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
        assertTrue(texts(co.recyclerView).containsAll(List.of("X5", "Beras 5 kg", AppUtils.formatCurrency(63000L))));
        assertEquals(AppUtils.formatCurrency(5000L), co.duitText.getText().toString());

        co.editButton.performClick();
        Intent pick = shadowOf(co).getNextStartedActivity();
        Location2Point map = Robolectric.buildActivity(Location2Point.class, pick).setup().get();
        mapLoaded();
        MapHost.last.moveCamera(-5.14, 119.42);
        map.saveButton.performClick();
        assertTrue(map.isFinishing());
        shadowOf(co).receiveResult(pick, 1, shadowOf(map).getResultIntent());
        until(() -> co.alamatKirimText.getText().toString().equals("-5.140000, 119.420000"));
        assertEquals(AppUtils.formatCurrency(8000L), co.duitText.getText().toString());

        co.pesanButton.performClick();
        settle();
        assertNotNull(co.getSupportFragmentManager().findFragmentByTag("fragment_login_register"));
        long user = signIn().getId();
        co.methodSpinner.setSelection(1);
        co.pesanButton.performClick();
        assertTrue(texts(dialog()).toString().contains("Transfer ke rekening BCA"));
        tap(dialog(), "Lanjutkan");
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("1234");
        until(co::isFinishing);
        StatusPage status = next(co);
        assertEquals("Pesanan Berhasil", status.statusText.getText().toString());
        Db.Order order = server.orders().stream().filter(o -> o.user == user).findFirst().get();
        assertEquals(order.noOrder, status.orderNumberText.getText().toString());
        assertEquals(1, order.status);
        assertEquals(5 * 63000, order.total);
        assertEquals(stok - 5, server.stock(101).stok);
        assertTrue(ScreenPause.idMap.isEmpty());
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
        int orders = server.orders().size();
        co.pesanButton.performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("4321");
        until(() -> "Verifikasi pin anda gagal, harap coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.orders().size());
        assertEquals(1, ScreenPause.idMap.size());
    }
}
