package com.ralrinix.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrinix.android.R;

/**
 * Shows the PDF document whose URL is passed in the "pdf" extra inside the app, in a WebView. It
 * is opened when no installed app views PDFs. A missing or non-http(s) URL shows "Invalid document
 * format" and closes the screen.
 */
public class PDFViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pdfUrl = getIntent().getStringExtra("pdf");
        if (pdfUrl == null || !(URLUtil.isHttpUrl(pdfUrl) || URLUtil.isHttpsUrl(pdfUrl))) {
            Toast.makeText(this, "Invalid document format", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_pdf_viewer);
        setTitle("Document");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.pdfWebView);
        // Keeps the document and any link in it inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(pdfUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
