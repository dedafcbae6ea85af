/*
 * Robolectric UI tests of MainActivity's home page. They wait for the news list and banner images
 * to load, then click news rows and service buttons and check which activity each click starts.
 * The fourth news row must load its link in WebViewAct. Services not offered must show a dialog
 * and start nothing. The last test removes HomeFragment before its answers arrive, then binds one
 * NewsAdapter row holder to two items in turn.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.DataSementara.ServiceGet;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Belanja.BelanjaHarian;
import com.cyrero.app.Model.Jasa.KatjasaAct;
import com.cyrero.app.Model.nopen.KatNopenAct;
import com.cyrero.app.R;
import com.cyrero.app.SupportRes.WebViewAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.home.news.NewsAdapter;
import host.AppHost;
import ss.com.bannerslider.Slider;

public class HomeTest extends AppHost {

    /**
     * getNextStartedActivity also removes the start it returns, so each call sees only its own
     * click. If the click started nothing, this throws a NullPointerException.
     */
    static String opened(MainActivity main, View view) {
        view.performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsBannersAndNewsAndOpensTheirScreens() {
        MainActivity main = launch();
        RecyclerView news = main.findViewById(R.id.rvNews);
        Slider banner = main.findViewById(R.id.imageSlider);
        // Clears the starts made during launch, so opened() only sees starts caused by the clicks
        // below.
        shadowOf(main).clearNextStartedActivities();
        // Waits for four news rows, the fourth row's image and the first banner image, so
        // everything is bound before the clicks.
        whileTimePasses(() -> news.getChildCount() == 4
                && ((ImageView) news.getChildAt(3).findViewById(R.id.imgNews)).getDrawable() != null
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertTrue(texts(news).contains("Belanja kebutuhan harian, diantar ke rumah."));
        assertTrue(texts(main.findViewById(R.id.pageContainer)).containsAll(
                List.of("Belanja Harian", "Info Jasa", "Kuliner", "Apotik", "Nomor Penting", "Toko Online")));

        // Expected targets listed in news-row order; the three buttons below open the same screens
        // in the same order.
        String[] screens = {BelanjaHarian.class.getName(), KatNopenAct.class.getName(), KatjasaAct.class.getName()};
        for (int i = 0; i < 3; i++) {
            assertEquals(screens[i], opened(main, news.findViewHolderForAdapterPosition(i).itemView));
        }
        news.findViewHolderForAdapterPosition(3).itemView.performClick();
        WebViewAct web = next(main);
        // The WebView's last loaded URL shows that the fourth item's link was passed through and
        // loaded.
        assertEquals("https://example.com/promo", shadowOf(web.webView).getLastLoadedUrl());

        assertEquals(screens[0], opened(main, main.findViewById(R.id.btnBelHar)));
        assertEquals(screens[1], opened(main, main.findViewById(R.id.btnNopen)));
        assertEquals(screens[2], opened(main, main.findViewById(R.id.btnInfoJasa)));
    }

    @Test
    public void unavailableServicesSayNotYetAvailable() {
        MainActivity main = launch();
        shadowOf(main).clearNextStartedActivities();
        for (int id : new int[]{R.id.btnKuliner, R.id.btnApotik, R.id.btnTokoOnline}) {
            main.findViewById(id).performClick();
            settle();
            assertTrue(texts(dialog()).contains("Maaf Layanan ini belum tersedia"));
            // A null result means the click started no activity.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            // Dismissed so that the next loop reads the new dialog rather than this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void homeLeftBeforeItsAnswersStaysQuietAndARecycledNewsRowShowsItsText() {
        MainActivity main = launch();
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.pageContainer, home).commitNow();
        // The fragment is removed right after being added, before settle lets pending answers
        // arrive; the test passes if those late answers do not crash the detached fragment.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        settle();
        assertTrue(!home.isAdded());

        ServiceGet empty = new ServiceGet(), promo = new ServiceGet();
        empty.id = 1L;
        promo.id = 4L;
        promo.description = "Promo bulan ini.";
        // One holder is bound first to an item with no description and then to one with a
        // description, the way recycling reuses holders. After the second bind, the detail view
        // must be visible rather than left hidden by the first.
        NewsAdapter adapter = new NewsAdapter(List.of(empty, promo));
        NewsAdapter.NewsViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.detail.getVisibility());
    }
}
