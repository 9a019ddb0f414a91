/*
 * Shows the matching report for the request JSON passed in the "input" extra, and offers purchase
 * and sample actions. onCreate sets up remote config, starts a background subscription check and
 * posts the report request. Both requests share one progress dialog, which each response handler
 * hides if it is showing. The report reply fills the WebView and supplies the reqid that both
 * buttons pass on. The subscription status decides whether buying leads to LanguageList or
 * MrgReportPurchase. The sample URL is built from the app language and region code, and remote
 * config may replace it once its fetch completes.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.helper.ApiRequest;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.helper.ServerConfig;
import com.alvorio.dailyhoroscope.utilities.BlankWebViewClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MatchMakingResult extends BaseActivity {

    String inputData;
    WebView webView;
    ProgressDialog progressDialog;
    Button buyNowButton;
    Button viewSampleButton;

    String pendingInput = null;
    boolean isReady = false;
    /**
     * Report id from the server's reply. It stays empty until showReport reads it, and is passed
     * to the buy and sample screens as "reqid".
     */
    String requestId = "";
    /**
     * Sample report link. It is built in onCreate and may be replaced when the remote config fetch
     * completes.
     */
    String sampleUrl;
    /**
     * Region spinner position from MatchMakingProfile, as a string.
     */
    private String regionCode = "0";

    /**
     * Result of the subscription check. A value above 0 sends the buy button to LanguageList;
     * otherwise it goes to MrgReportPurchase.
     */
    int subscriptionStatus = 0;

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.match_making_result);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.horoscope_matching));
        }

        myToolbar.setNavigationIcon(R.drawable.backarrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        webView = findViewById(R.id.web_view);
        buyNowButton = findViewById(R.id.buynow);
        viewSampleButton = findViewById(R.id.view_sample);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inputData = bundle.getString("input");
        }

        try {
            // With no extras the bundle is null, and the NullPointerException branch falls back to
            // region "0".
            regionCode = bundle.getString("region");
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            regionCode = "0";
        }

        //region Setup Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Defaults from the XML resource answer config reads until a fetched config is activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Fetch remote config.
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //endregion

        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkSubscriptionStatus(MatchMakingResult.this, "horoscope_matching_report");
            }
        });
        initThread.start();

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetAvailable(MatchMakingResult.this)) {
                    Intent intent;
                    if (subscriptionStatus > 0) {
                        intent = new Intent(MatchMakingResult.this, LanguageList.class);
                    } else {
                        intent = new Intent(MatchMakingResult.this, MrgReportPurchase.class);
                    }

                    intent.putExtra("sku", "horoscope_matching_report");
                    intent.putExtra("reqid", requestId);
                    startActivity(intent);
                } else {
                    AppUtils.showNoInternet(MatchMakingResult.this, v);
                }
            }
        });

        // The sample language is the first three letters of the app language name, lowercased.
        String sLang = AppConstants.languageName.substring(0, 3).toLowerCase(Locale.ENGLISH);

        // The fetch listener runs on the main thread only after onCreate returns, so the URL is
        // built locally here first.
        if (sampleUrl == null || sampleUrl.equals("")) {
            sampleUrl = buildSampleUrl(sLang);
        }
        viewSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetAvailable(MatchMakingResult.this)) {
                    Bundle logBundle = new Bundle();
                    logBundle.putString("report_type", "Horoscope Match sample report");
                    logBundle.putString("server_user_id", AppUtils.getServerUserId(MatchMakingResult.this));
                    analytics.logEvent("sample_report_click", logBundle);

                    Intent intent = new Intent(MatchMakingResult.this, LanguageList.class);
                    intent.putExtra("sku", "match_sample_report");
                    intent.putExtra("reqid", requestId);
                    intent.putExtra("url", sampleUrl);
                    intent.putExtra("region", regionCode);
                    startActivity(intent);
                } else {
                    AppUtils.showNoInternet(MatchMakingResult.this, v);
                }
            }
        });

        // The dialog stays up until a response handler hides it. Back can cancel it; a touch
        // outside cannot.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        loadReport(inputData);

        // A country code saved earlier in AppSettings is copied into AppConstants.
        SharedPreferences appSettings = getSharedPreferences("AppSettings", MODE_PRIVATE);
        if (appSettings.contains("userCountryCode")) {
            AppConstants.userCountryCode = appSettings.getString("userCountryCode", "");
        }
    }

    /**
     * Posts the request JSON and the PORUTHAM request type to the server base URL. When the reply
     * arrives, the dialog is closed before the HTML is shown.
     */
    void loadReport(String input) {
        HashMap<String, String> map = new HashMap<>();
        map.put("input", input);
        map.put("rt", AppUtils.getRequestType("PORUTHAM"));

        String url = ServerConfig.baseUrl;
        ApiRequest apiRequest = new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String responseString) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.cancel();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                showReport(responseString);
            }
        });

        apiRequest.execute(MatchMakingResult.this, url, map);
    }

    /**
     * Expects a JSON reply with "html" and "reqid". The HTML loads with no base URL, and requestId
     * is set only after the HTML is read, so any parse or missing-key error leaves requestId
     * unchanged.
     */
    void showReport(String response) {
        webView.setWebViewClient(new BlankWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        try {
            JSONObject report = new JSONObject(response);
            final String mimeType = "text/html; charset=UTF-8";
            final String encoding = "UTF-8";
            final String html = report.getString("html");
            webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
            requestId = report.getString("reqid");
        } catch (Exception e) {
        }
    }

    /**
     * Example: language "eng" and region "2" give the base URL plus ?rt=, the sample request type,
     * &t=por&l=eng-2. An empty code falls back to ENG, which is sent lowercased as eng.
     */
    public String buildSampleUrl(String languageCode) {
        if (languageCode.equals("")) {
            languageCode = "ENG";
        }

        String uri = ServerConfig.baseUrl +
                "?rt=" + AppUtils.getRequestType("GET-SAMPLE-PDF") +
                "&t=por" +
                "&l=" + languageCode.toLowerCase() + "-" + regionCode;

        return uri;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    //****** Fetch Firebase Remote Config ******
    private void fetchRemoteConfig() {
        // cacheExpiration is the amount of time fetched configs should be cached for (in seconds).
        long cacheExpiration = 3600;
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server.

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            cacheExpiration = 0;

        // Developer mode is turned off in onCreate, so the fetch uses the 3600-second cache.
        // Values are read even after a failed fetch, which then yields the previously active
        // values or the defaults.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }

                        AppConstants.ipServiceLink = remoteConfig.getString("ip_service_link");
                        // The key joins the language name and region code, for example match_,
                        // then the language name, then _url_2 for region "2".
                        sampleUrl = remoteConfig.getString("match_" + AppConstants.languageName + "_url_" + regionCode);
                    }
                });
    }

    /**
     * Shows the shared dialog, then asks the server for the status of the given sku. The reply
     * goes to handleSubscriptionStatus.
     */
    public void checkSubscriptionStatus(Context context, String sku) {
        // This runs on the init thread, so the dialog is shown on the UI thread.
        if (progressDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("sku", sku);
        map.put("rt", AppUtils.getRequestType("CHECK_SUBSCRIPTION_STATUS"));

        String url = ServerConfig.baseUrl;
        ApiRequest apiRequest = new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String responseString) {
                handleSubscriptionStatus(responseString);
            }
        });

        apiRequest.execute(context, url, map);
    }

    /**
     * The reply must be a plain integer such as "1". Anything else is logged and keeps the earlier
     * status, which is 0 at start. The dialog is hidden either way.
     */
    private void handleSubscriptionStatus(String response) {
        try {
            int status = Integer.parseInt(response);
            subscriptionStatus = status;
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
