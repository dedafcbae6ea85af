package com.cyrero.app;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import host.AppHost;

public class MainActivityTest extends AppHost {

    @Test
    public void startsToHomeWithTheServersNews() {
        MainActivity main = launch();
        View home = main.findViewById(R.id.pageContainer);
        until(() -> texts(home).contains("Nomor darurat di sekitar anda."));
        assertTrue(texts(home).contains("Promo bulan ini."));
    }
}
