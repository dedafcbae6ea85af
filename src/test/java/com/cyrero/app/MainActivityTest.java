/*
 * Launches MainActivity under Robolectric and checks two entry paths: a plain start shows Home
 * with the server's news texts, and a "page" extra of "profil" opens ProfileFragment in the page
 * container.
 */
package com.cyrero.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.profile.ProfileFragment;
import host.AppHost;

public class MainActivityTest extends AppHost {

    @Test
    public void startsToHomeWithTheServersNews() {
        MainActivity main = launch();
        View home = main.findViewById(R.id.pageContainer);
        // until is needed because the news texts reach Home from the server after setup.
        until(() -> texts(home).contains("Nomor darurat di sekitar anda."));
        assertTrue(texts(home).contains("Promo bulan ini."));
    }

    @Test
    public void opensAtThePageItIsAskedFor() {
        Intent profil = new Intent(app, MainActivity.class).putExtra("page", "profil");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, profil).setup().get();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.pageContainer) instanceof ProfileFragment);
    }
}
