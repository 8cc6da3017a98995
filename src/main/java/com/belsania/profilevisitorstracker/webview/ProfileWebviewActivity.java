/*
 * Opens a toolbar screen whose title and address come from intent extras keyed by the username and
 * profile string resources, and loads that address in a WebView. The up arrow behaves like Back.
 */
package com.belsania.profilevisitorstracker.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsania.profilevisitorstracker.R;

// Shows a person's profile page, titled with the name
public class ProfileWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(getString(R.string.username)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView profileWebview = findViewById(R.id.profileWebview);
        // Without a client, tapped links would leave the WebView for an outside browser app.
        profileWebview.setWebViewClient(new WebViewClient());
        profileWebview.loadUrl(getIntent().getStringExtra(getString(R.string.profile)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the toolbar's up arrow, finishing the screen through Back. Other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
