/*
 * UI tests, built on AppHost, of MainActivity's History tab against the server object AppHost
 * provides. Orders are placed through the app's own API call, and setOrderStatus moves them
 * forward on the server. The tests then switch status tabs, open an order's DetailsPage, and check
 * what it shows or how cancelling changes stock and status. The helpers depend on order: history()
 * must settle after selecting the tab before it reads the fragment, and details() waits until the
 * page is filled.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrero.app.History.DetailsPage;
import com.cyrero.app.MainActivity;
import com.cyrero.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.AppHost;
import server.Db;

/** Order history by status and an order's details with its cancel, for a signed-in buyer. */
public class HistoryTest extends AppHost {

    /**
     * The position in this array matches the status code: TABS[s - 1] is the tab for status s, as
     * listsTheOrdersOfEachStatus assumes.
     */
    static final String[] TABS = {"Dalam Antrian", "Sedang Diproses", "Menunggu Kurir", "Dalam Perjalanan", "Selesai"};

    /** An order placed with the app's own call, as CheckOut places it: at Toko Pusat, delivered near it, paid COD. */
    static String order(long product, long qty) throws Exception {
        // execute() blocks, so the order exists on the server before its number is returned from
        // the response body.
        return api().order(List.of(product), List.of(qty), 1L, -5.15, 119.44, 1L).execute().body().getValue();
    }

    static Db.Order stored(String noOrder) {
        // get() throws NoSuchElementException when no stored order has that number.
        return server.orders().stream().filter(o -> o.noOrder.equals(noOrder)).findFirst().get();
    }

    /** The History tab, on the status tab of that name. */
    static HistoryFragment history(MainActivity main, String tab) {
        main.botNavView.setSelectedItemId(R.id.history);
        // Lets the tab switch complete, so pageContainer holds the HistoryFragment before the cast
        // below.
        settle();
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.pageContainer);
        tap(history.menuRecycler, tab);
        return history;
    }

    /** Taps the order's row: its details page. */
    static DetailsPage details(MainActivity main, HistoryFragment history, String noOrder) {
        // Rows show the order number with a "#" in front.
        tap(history.itemRecycler, "#" + noOrder);
        DetailsPage page = next(main);
        // The details load asynchronously; non-empty item text means the page has been filled.
        until(() -> page.itemText.getText().length() > 0);
        return page;
    }

    @Test
    public void listsTheOrdersOfEachStatus() throws Exception {
        MainActivity main = launch();
        signIn();
        String[] no = new String[6];
        // Order s gets quantity s and is moved to status s; status 1 stays as placed. For example,
        // s = 4 gives 4 units at "Dalam Perjalanan", which the detail check below sees as "X4".
        // Only statuses 3 and up get a courier name.
        for (int s = 1; s <= 5; s++) {
            no[s] = order(61, s);
            if (s > 1) server.setOrderStatus(no[s], s, s >= 3 ? "Kurir Andi" : null, "081234500001", -5.15, 119.44);
        }
        HistoryFragment history = history(main, TABS[0]);
        for (int s = 1; s <= 5; s++) {
            tap(history.menuRecycler, TABS[s - 1]);
            String row = "#" + no[s];
            until(() -> texts(history.itemRecycler).contains(row));
            // Each tab lists exactly one order, and its row yields two texts: the "#" number and a
            // date-time.
            assertEquals(2, texts(history.itemRecycler).size());
            // The date-time must be a two-digit day, a month word, a year starting with 20, then
            // hh:mm.
            assertTrue(texts(history.itemRecycler).get(1).matches("\\d\\d \\S+ 20\\d\\d \\d\\d:\\d\\d"));
        }
        tap(history.menuRecycler, TABS[3]);
        DetailsPage shipped = details(main, history, no[4]);
        assertEquals("Dalam Perjalanan", shipped.statusText.getText().toString());
        assertEquals("081234500001", shipped.phoneText.getText().toString());
        assertEquals("Teh Botol 350 ml X4", shipped.itemText.getText().toString());
    }

    @Test
    public void cancelsAQueuedOrderAndRestoresTheStock() throws Exception {
        MainActivity main = launch();
        signIn();
        String no = order(70, 2);
        // The stock of entry 106 is read before cancelling, so the amount put back can be
        // measured.
        long stok = server.stock(106).stok;
        DetailsPage page = details(main, history(main, TABS[0]), no);
        assertEquals("#" + no, page.orderNumberText.getText().toString());
        assertEquals("Dalam Antrian", page.statusText.getText().toString());
        // With no address text, the page shows the delivery coordinates with six decimals.
        assertEquals("-5.150000, 119.440000", page.addressText.getText().toString());
        assertEquals("Deterjen 800 g X2", page.itemText.getText().toString());

        page.cancelButton.performClick();
        // Cancel first asks for confirmation, and "Ya" confirms.
        tap(dialog(), "Ya");
        until(page::isFinishing);
        assertEquals("Sukses Membatalkan Pesanan", ShadowToast.getTextOfLatestToast());
        // Both cancelled units return to stock, and the stored status becomes 9.
        assertEquals(stok + 2, server.stock(106).stok);
        assertEquals(9, stored(no).status);
    }

    @Test
    public void anOrderPastTheQueueCannotBeCancelled() throws Exception {
        MainActivity main = launch();
        signIn();
        // Two orders: one moved out of the queue before the list opens, and one moved after its
        // details page is already showing.
        String processed = order(70, 1), queued = order(70, 1);
        server.setOrderStatus(processed, 2, null, null, 0, 0);
        HistoryFragment history = history(main, TABS[1]);
        // An order already at status 2 shows no cancel button.
        assertEquals(View.GONE, details(main, history, processed).cancelButton.getVisibility());

        tap(history.menuRecycler, TABS[0]);
        DetailsPage page = details(main, history, queued);
        // The status changes on the server after the page has shown a cancel button, so the
        // refusal can only come from the server's reply.
        server.setOrderStatus(queued, 2, null, null, 0, 0);
        long stok = server.stock(106).stok;
        page.cancelButton.performClick();
        tap(dialog(), "Ya");
        until(() -> texts(dialog()).contains("Pesanan tidak dapat dibatalkan"));
        // When the cancel is refused, the page stays open and neither stock nor stored status
        // changes.
        assertFalse(page.isFinishing());
        assertEquals(stok, server.stock(106).stok);
        assertEquals(2, stored(queued).status);
    }

    @Test
    public void aViewMadeAgainShowsTheTabsOnceFromTheFirst() throws Exception {
        MainActivity main = launch();
        signIn();
        String queued = order(70, 1);
        HistoryFragment history = history(main, TABS[2]);
        // Detaching and reattaching the same instance rebuilds its view. Afterwards, the status
        // tabs must appear exactly once and the first tab must be selected again, as shown by
        // opening a queued order from it.
        main.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        settle();
        assertEquals(List.of(TABS), texts(history.menuRecycler));
        assertEquals("Dalam Antrian", details(main, history, queued).statusText.getText().toString());
    }
}
