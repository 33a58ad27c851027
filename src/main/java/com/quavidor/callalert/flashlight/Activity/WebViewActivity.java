/*
 * Shows the bundled privacy policy HTML page in a WebView under a toolbar titled "Privacy Policy".
 * The toolbar's back button returns RESULT_OK and closes the screen.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.quavidor.callalert.flashlight.R;

public class WebViewActivity extends AppCompatActivity {
    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    public void initViews() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets RESULT_OK before finishing, so a caller that started this screen for a
                // result gets a success code.
                setResult(RESULT_OK);
                finish();
            }
        });
        // On KitKat (API 19) the page is never loaded and webView stays null, so the screen shows
        // only the toolbar.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.KITKAT) {
            webView = (WebView) findViewById(R.id.ivWebview);
            webView.loadUrl("file:///android_asset/privacy policy.htm");
        }
    }
}
