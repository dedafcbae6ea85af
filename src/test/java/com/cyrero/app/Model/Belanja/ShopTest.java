package com.cyrero.app.Model.Belanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.Location2Point;
import com.cyrero.app.SupportRes.StatusPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.format.AppUtils;
import host.AppHost;
import host.MapHost;
import server.Db;

/** The shop (J13) and its checkout (J14), near the seed's stores in Makassar. */
public class ShopTest extends AppHost {

    static final double LAT = -5.15, LNG = 119.44;

    /** Launches near the stores with an empty cart. */
    static MainActivity launchNearStores() {
        ScreenPause.selectedWarehouseId = 0L;
        ScreenPause.cartTotal = 0L;
        ScreenPause.anakList.clear();
        return launchAt(LAT, LNG);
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
        assertEquals(4, ScreenPause.anakList.size());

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
        assertTrue(texts(co.recyclerView).containsAll(List.of("X5", "Beras 5 kg", AppUtils.formatCurrency(63000L))));
        assertEquals(AppUtils.formatCurrency(5000L), co.duitText.getText().toString());

        co.editButton.performClick();
        Intent pick = shadowOf(co).getNextStartedActivity();
        Location2Point map = Robolectric.buildActivity(Location2Point.class, pick).setup().get();
        MapHost.last.moveCamera(-5.14, 119.42);
        map.saveButton.performClick();
        assertTrue(map.isFinishing());
        back(map, co);
        until(() -> co.alamatKirimText.getText().toString().equals("-5.140000, 119.420000"));
        assertEquals(AppUtils.formatCurrency(8000L), co.duitText.getText().toString());

        co.pesanButton.performClick();
        settle();
        assertNotNull(co.getSupportFragmentManager().findFragmentByTag("fragment_login_register"));
        long user = signIn().getId();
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
        Db.Order order = server.orders().stream().filter(o -> o.user == user).findFirst().get();
        assertEquals(order.noOrder, status.orderNumberText.getText().toString());
        assertEquals(1, order.status);
        assertEquals(List.of(1L, -5.14, 119.42), List.of(order.metode, order.latKirim, order.lngKirim));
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
        co.methodSpinner.setSelection(1);
        co.pesanButton.performClick();
        tap(dialog(), "Lanjutkan");
        ((EditText) dialog().findViewById(R.id.edtPin)).setText("4321");
        until(() -> "Verifikasi pin anda gagal, harap coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.orders().size());
        assertEquals(1, ScreenPause.idMap.size());
    }
}
