/*
 * Shows one page full-screen by loading the address from the "TRACK_URL" extra into a new WebView.
 * The tests read the loaded address through the public field.
 */
package com.android.democustomer;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class TrackWebActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("TRACK_URL"));
    }
}
