/*
 * Displays a sample report page in a WebView. It loads the URL passed in the "uri" extra, with a
 * progress dialog that closes once the page finishes loading.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.utilities.BlankWebViewClient;

import java.util.Locale;

public class MatchSampleReport extends BaseActivity {

    WebView webView;
    ProgressDialog progressDialog;
    String sampleUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_sample_report);

        webView = findViewById(R.id.web_view);
        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getResources().getString(R.string.sample_report));
        }
        myToolbar.setNavigationIcon(R.drawable.backarrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

                overridePendingTransition( R.anim.activity_open_scale,R.anim.activity_close_translate);

            }
        });

        // Back can cancel the dialog but a touch outside cannot; otherwise it stays up until
        // onPageFinished closes it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String language = AppConstants.languageName.substring(0,3);
        String sLang = language.toLowerCase(Locale.ENGLISH);

        sampleUrl = getSampleUri(sLang);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Page resources are cached in the app cache directory, and LOAD_DEFAULT uses them while
        // valid, so reopening a sample can reuse them.
        webView.getSettings().setAppCachePath(getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(sampleUrl);

        // This client is attached right after loadUrl. Its onPageFinished closes the dialog when
        // the page finishes loading.
        webView.setWebViewClient(new BlankWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            }
        });

    }

    /**
     * Returns the "uri" extra from the intent that started this screen, or null when the extra is
     * absent.
     */
    public String getSampleUri(String language) {
        return getIntent().getStringExtra("uri");
    }
}
