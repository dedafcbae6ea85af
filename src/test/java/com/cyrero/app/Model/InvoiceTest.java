/*
 * Robolectric tests of the invoice flow against the test server set up by AppHost. They cover
 * ordering a package from a listing's menu, paying an invoice by sending a transfer photo, an
 * approved invoice turning its package on, and browsing the payment guides. The helpers build on
 * each other: invoiced places an order straight through the API and returns the newest invoice
 * number, invoices walks from the Profil tab to the invoice list and waits for rows, and open taps
 * the first row. Every test signs in first, so the helpers need a signed-in user who owns a
 * listing.
 */
package com.cyrero.app.Model;

import static com.cyrero.app.Model.Jasa.OwnListingTest.openListing;
import static com.cyrero.app.Model.Jasa.OwnListingTest.ownListings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.Model.Bayar.BuktiTransfer;
import com.cyrero.app.Model.Bayar.CaraPembayaran;
import com.cyrero.app.Model.Bayar.Tutorial;
import com.cyrero.app.Model.Jasa.BeliPaket;
import com.cyrero.app.Model.Jasa.ListJasa;
import com.cyrero.app.Model.Jasa.setJasa;
import com.cyrero.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.format.AppUtils;
import host.AppHost;
import pl.aprilapps.easyphotopicker.EasyImageFiles;
import server.Db;

public class InvoiceTest extends AppHost {

    /** A listing with an order for the monthly package, as BeliPaket places it; the invoice number. */
    static String invoiced(String name) throws Exception {
        // Package 1 is ordered through the API, so no screen is involved; the test then takes the
        // last invoice the server lists as this order's.
        long id = listing(1L, name);
        api().beliPaket(id, 1L).execute();
        List<Db.Invoice> all = server.invoices();
        return all.get(all.size() - 1).nomor;
    }

    /** ListJasa's invoice menu → ListInvoiceAct, listed. */
    static ListInvoiceAct invoices() {
        ListJasa list = ownListings("Cabinet Jasa");
        shadowOf(list).clickMenuItem(R.id.invoice);
        ListInvoiceAct invoices = next(list);
        // Rows are bound only after the list's network answer, so the wait keeps callers from
        // counting an empty list.
        until(() -> invoices.invoiceList.getChildCount() > 0);
        return invoices;
    }

    static InvoiceItem open(ListInvoiceAct invoices) {
        // Always the first row: each test places a single invoice, so that row is its own.
        invoices.invoiceList.getChildAt(0).performClick();
        return next(invoices);
    }

    @Test
    public void ordersAPackageOfTheKindTheMenuOpens() throws Exception {
        signIn();
        long id = listing(1L, "Servis AC Budi");
        setJasa set = openListing();
        shadowOf(set).clickMenuItem(R.id.beliPaket);
        BeliPaket buy = next(set);
        until(() -> buy.paketSpinner.getCount() == 3);
        // The spinner is still on its first entry here, and Buy places no order for it, as the
        // count of zero below shows.
        buy.buyButton.performClick();
        until(() -> !buy.requesting);
        assertEquals(0, server.invoices().stream().filter(i -> i.jasa == id).count());

        // Entry 1 is the monthly package: it fills the four fields with the name, a total of
        // 50000, 1000 views and 4 images.
        buy.paketSpinner.setSelection(1);
        settle();
        assertEquals(Arrays.asList("Servis AC Budi", AppUtils.formatCurrency(50000L), "1000", "4"), Arrays.asList(
                buy.namaText.getText().toString(), buy.totalView.getText().toString(),
                buy.jmlViewText.getText().toString(), buy.jmlImgText.getText().toString()));
        buy.buyButton.performClick();
        until(buy::isFinishing);
        // The newest invoice holds the listing id, the package name and the price as the string
        // 50000.
        Db.Invoice invoice = server.invoices().get(server.invoices().size() - 1);
        assertEquals(Arrays.asList(id, "Paket Bulanan", "50000"), Arrays.asList(invoice.jasa, invoice.paket.nama, invoice.harga));

        // The add-on menu opens the same screen with another list of three entries, whose last is
        // the two-image add-on.
        shadowOf(set).clickMenuItem(R.id.tambahPaket);
        BeliPaket extra = next(set);
        until(() -> extra.paketSpinner.getCount() == 3);
        assertEquals("Tambah 2 Gambar", extra.paketSpinner.getItemAtPosition(2).toString());
    }

    @Test
    public void sendsAPhotoOfThePaymentFromTheInvoiceList() throws Exception {
        String phone = signIn().getTelp();
        String nomor = invoiced("Servis AC Budi");
        ListInvoiceAct invoices = invoices();
        // The expiry is read back from the server and formatted the way the row prints it, so the
        // check does not depend on the day the test runs.
        String expiry = AppUtils.formatDayDate(server.invoices().get(server.invoices().size() - 1).expired);
        assertEquals(Arrays.asList(nomor, expiry, AppUtils.formatCurrency(50000L), "Menunggu Pembayaran"),
                texts(invoices.invoiceList));
        InvoiceItem item = open(invoices);
        assertEquals("UNPAID", item.statusText.getText().toString());
        // Detail shows phone, name and address on three lines, and the opened invoice stays in the
        // static ListInvoiceAct.selectedInvoice.
        assertEquals(phone + "\nBudi\nJl. Mawar 5", item.nameText.getText().toString());
        assertEquals("Paket Bulanan", ListInvoiceAct.selectedInvoice.getPackage().getName());
        item.confirmButton.performClick();
        BuktiTransfer bukti = next(item);
        // Send stays off until a picture has been processed.
        assertFalse(bukti.btnSend.isEnabled());

        // Registers the photo picker's file provider so the camera answer below can be resolved to
        // a file.
        Robolectric.setupContentProvider(EasyImageFiles.class, "com.cyrero.app.easyphotopicker.fileprovider");
        File images = new File(bukti.getCacheDir(), "images");
        assertTrue(images.createNewFile()); // no room for the compressed copy: compressing throws
        bukti.btnChoose.performClick();
        pickItem(0);
        // A 1600 by 1200 camera picture; with the images path blocked, the failure toast appears
        // and Send stays off.
        camera(bukti, shadowOf(bukti).getNextStartedActivity(), 1600, 1200);
        assertEquals("Gagal memproses foto", ShadowToast.getTextOfLatestToast());
        assertFalse(bukti.btnSend.isEnabled());
        // Freeing the path lets the second try compress the same kind of picture and turn Send on.
        assertTrue(images.delete());
        bukti.btnChoose.performClick();
        pickItem(0);
        camera(bukti, shadowOf(bukti).getNextStartedActivity(), 1600, 1200);
        assertTrue(bukti.btnSend.isEnabled());
        bukti.btnSend.performClick();
        until(bukti::isFinishing);

        // A fresh trip to the list shows that the sent photo moved the invoice to awaiting
        // verification.
        assertEquals("Menunggu Verifikasi", ((TextView) invoices().invoiceList.getChildAt(0).findViewById(R.id.tvStatus))
                .getText().toString());
    }

    @Test
    public void anApprovedInvoiceIsPaidAndItsPackageShows() throws Exception {
        signIn();
        String nomor = invoiced("Servis AC Budi");
        // Approval happens on the server only; the app sees it the next time the list loads.
        assertTrue(server.approveInvoice(nomor));
        long approved = System.currentTimeMillis() / 1000; // read in a later second, under 30 whole days are left
        until(() -> System.currentTimeMillis() / 1000 > approved);
        ListInvoiceAct invoices = invoices();
        assertEquals("Terverifikasi", ((TextView) invoices.invoiceList.getChildAt(0).findViewById(R.id.tvStatus))
                .getText().toString());
        InvoiceItem item = open(invoices);
        assertEquals("PAID", item.statusText.getText().toString());
        // Confirming an invoice that is already paid only raises a toast.
        item.confirmButton.performClick();
        assertEquals("Invoice sudah terverifikasi", ShadowToast.getTextOfLatestToast());

        setJasa set = openListing();
        assertEquals(View.VISIBLE, set.paidLayout.getVisibility());
        // The monthly package shows 29 days left, 0 of 1000 views and 0 of 5 images.
        assertEquals(Arrays.asList("Paket Bulanan", "Tersisa 29 Hari", "0 / 1000", "0 / 5"), Arrays.asList(
                set.packageName2.getText().toString(), set.remaining2.getText().toString(),
                set.views2.getText().toString(), set.views3.getText().toString()));
    }

    @Test
    public void showsHowToPayWithGuidesForTheBanks() throws Exception {
        signIn();
        invoiced("Servis AC Budi");
        InvoiceItem item = open(invoices());
        item.howButton.performClick();
        CaraPembayaran cara = next(item);
        // The method list starts with two collapsed groups.
        until(() -> cara.recyclerView.getChildCount() == 2);
        assertEquals(Arrays.asList("Instant Payment", "Transfer Bank"), texts(cara.recyclerView));

        // Tapping a group expands it in place, and its methods appear in a nested list under
        // R.id.itemMetode.
        row(cara.recyclerView, "Transfer Bank").performClick();
        until(() -> texts(cara.recyclerView).equals(Arrays.asList("Instant Payment", "Transfer Bank", "BRI", "BCA")));
        row(row(cara.recyclerView, "Transfer Bank").findViewById(R.id.itemMetode), "BRI").performClick();
        Tutorial bri = next(cara);
        until(() -> bri.recyclerView.getChildCount() > 0);
        // The BRI guide holds two steps, and each step's text starts with its number.
        assertEquals(2, bri.recyclerView.getAdapter().getItemCount());
        assertEquals("BRI", bri.getSupportActionBar().getTitle());
        assertTrue(texts(bri.recyclerView).get(0).startsWith("1. Masukan Kartu ATM"));

        row(cara.recyclerView, "Instant Payment").performClick();
        until(() -> texts(cara.recyclerView).contains("Go-pay"));
        row(row(cara.recyclerView, "Instant Payment").findViewById(R.id.itemMetode), "Go-pay").performClick();
        // Go-pay is listed but only answers with a toast.
        assertEquals("Segera Hadir", ShadowToast.getTextOfLatestToast());
        // rebinding a row (expanded, collapsed) keeps one divider between its methods
        row(cara.recyclerView, "Instant Payment").performClick();
        until(() -> !texts(cara.recyclerView).contains("Go-pay"));
        // Each visible row's nested list must hold exactly one decoration; adding one on every
        // bind would raise this count.
        for (int i = 0; i < cara.recyclerView.getChildCount(); i++) {
            assertEquals(1, ((RecyclerView) cara.recyclerView.getChildAt(i).findViewById(R.id.itemMetode)).getItemDecorationCount());
        }
    }
}
