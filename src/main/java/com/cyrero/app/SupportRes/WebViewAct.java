/*
 * Loads the URL from the "link" extra into the layout's WebView, once, in onCreate; nothing else
 * drives the view after that.
 */
package com.cyrero.app.SupportRes;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrero.app.R;

/**
 * Shows the page of the "link" extra (news items of category ONLINE_LINK).
 */
public class WebViewAct extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
