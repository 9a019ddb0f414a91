/*
 * Runs one Google Play in-app purchase for the product id passed in the launching intent, then
 * reports the outcome to the app's server. onCreate reads the sku, reqid and rptLang extras and
 * binds to the Play billing service. Once it connects, the connection callback asks for a buy
 * intent, launches it with request code 1001, and consumes any copy of the same sku the user
 * already owns. onActivityResult parses the returned purchase JSON, consumes it on a background
 * thread, and routes it by productId to one of the submit methods. Each submit method posts a form
 * map to ServerConfig.apiUrl and shows the server's message in a dialog that closes the activity;
 * sku, requestId and reportLanguage are shared by every request built here.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import av.app.timetravel.lite.R;

import com.android.vending.billing.IInAppBillingService;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.components.MessageDialog;
import com.alvorio.dailyhoroscope.helper.ApiRequest;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.EventLogger;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.helper.ServerConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling extends BaseActivity {
    /**
     * The product id being bought, from the "sku" extra; it is compared against owned items and
     * sent with the canceled and product requests.
     */
    String sku;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; consumePurchase,
     * consumeOwnedPurchases and onDestroy all rely on it.
     */
    IInAppBillingService billingService;
    /**
     * Server request id and report language, taken from the "reqid" and "rptLang" extras and
     * copied into the form maps sent to the server.
     */
    String requestId, reportLanguage;
    /**
     * The buy flow starts here rather than in onCreate, because billing calls are only possible
     * once the service is connected.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, onDestroy skips unbinding.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy that every later billing call goes
            // through.
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Billing API version 3, item type "inapp", for this package and sku; Play echoes
                // the last argument back as developerPayload in the purchase JSON.
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                        sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                // Play returns the checkout screen under "BUY_INTENT"; if it is absent,
                // pendingIntent is null, and the next call throws a NullPointerException that the
                // catch below absorbs.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // onActivityResult uses request code 1001 to recognise the checkout's reply; the
                // three zeros mean no fill-in flags, no flag mask and no extra flags.
                InAppBilling.this.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs whether or not the launch succeeded, consuming any earlier owned copy of this
            // sku so that Play allows it to be bought again.
            consumeOwnedPurchases();

        }
    };
    /**
     * Used only to log the back_from_payment event when the result is not OK.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing);
        analytics = FirebaseAnalytics.getInstance(this);

        // The explicit action plus setPackage means only the Play Store app can answer the bind.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns at once and the callback arrives later on the main thread, so the
        // sku read below is already set when getBuyIntent uses it.
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        // getExtras is null when the activity is launched with no extras, and the calls below
        // would then throw; callers must supply sku, reqid and rptLang.
        Bundle extras = getIntent().getExtras();
        sku = extras.getString("sku");
        requestId = extras.getString("reqid");
        reportLanguage = extras.getString("rptLang");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the checkout launched with code 1001 is handled; when data is null nothing is
        // reported and the activity stays open.
        if (requestCode == 1001) {
            if (data != null) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                // Play returns the purchase JSON and its signature as string extras.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == RESULT_OK) {
                    try {
                        // Hands RESULT_OK back to the calling activity before any server call is
                        // made.
                        setResult(resultCode);
                        // The JSON must contain productId, developerPayload and purchaseToken; a
                        // missing key throws a JSONException, caught below, and both consumption
                        // and server submission are then skipped.
                        JSONObject jo = new JSONObject(purchaseData);
                        final String pid = jo.getString("productId");
                        String ccdnLog = "productId>>" + pid + ">>devprpayload>>" +
                                jo.getString("developerPayload") + ">>purcTokn>" + jo.getString("purchaseToken");
                        EventLogger logger = new EventLogger();
                        final String purchaseToken = jo.getString("purchaseToken");
                        // Consuming is a blocking binder call, so it runs on a new thread and does
                        // not wait for the server submission below.
                        new Thread() {
                            public void run() {
                                try {
                                    consumePurchase(purchaseToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();

                        // Three known product ids get their own request types and purchase logs;
                        // any other id goes to submitProductPurchase.
                        if (pid.equals("horoscope_matching_report")) {
                            logger.logPurchase(this, "horoscope_matching_report");
                            submitMatchingPurchase(purchaseData, "success");
                        } else if (pid.equals("in_depth_horoscope_report.749")) {
                            logger.logPurchase(this, "in_depth_horoscope_report.749");
                            submitHoroscopePurchase(purchaseData, "success");
                        } else if (pid.equals("daily_horoscope_report")) {
                            logger.logPurchase(this, "daily_horoscope_report");
                            submitDailyPurchase(purchaseData, "success");
                        } else {
                            //other IAPs
                            submitProductPurchase(purchaseData, "success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any result other than OK, including the user backing out, is reported as
                    // CANCELED and logged before the activity closes.
                    reportCanceledPayment(purchaseData);
                    Bundle bundle = new Bundle();
                    bundle.putString("purchase_type", sku);
                    analytics.logEvent("back_from_payment", bundle);
                    finish();
                }
            }
        }

    }

    /**
     * Sends the report and forgets it: the response is ignored and every exception is swallowed,
     * so a failure here never stops the caller's finish.
     */
    private void reportCanceledPayment(String purchaseData) {

        try {
            JSONObject stateObj = new JSONObject();
            stateObj.put("message", "User either cancelled the payment or payment has been rejected by the gateway");
            // JSONObject.put with a null value removes the key, so the string concatenation keeps
            // it and a null purchaseData is sent as the text "null".
            stateObj.put("purchaseData", "" + purchaseData);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("input", stateObj.toString());
            map.put("status", "CANCELED");
            map.put("reqid", requestId);
            map.put("rptLang", reportLanguage);
            map.put("sku", sku);
            map.put("rt", AppUtils.getRequestType("PAY_FAIL"));
            // Every request in this class posts to this one URL and differs only in its rt value
            // and its fields.
            String url = ServerConfig.apiUrl;
            new ApiRequest(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                }
            }).execute(this, url, map);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Callers get no result, and a RemoteException is printed and dropped; if billingService is
     * null, the NullPointerException reaches the callers' catch blocks.
     */
    void consumePurchase(String purchaseToken) {
        try {
            String response = "response>>>" + billingService.consumePurchase(3, getPackageName(),
                    purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the raw purchase JSON with the BUY_HORO request type; the reply goes to
     * showPurchaseResult, which returns the user to MainActivity.
     */
    void submitHoroscopePurchase(String purchaseData, String status) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("input", purchaseData);
        map.put("status", status);
        map.put("reqid", requestId);
        map.put("rt", AppUtils.getRequestType("BUY_HORO"));
        map.put("rptLang", reportLanguage);

        String url = ServerConfig.apiUrl;

        new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showPurchaseResult(response);
            }
        }).execute(this, url, map);
    }

    /**
     * Same as submitHoroscopePurchase except that it uses the BUY_MATCH request type.
     */
    void submitMatchingPurchase(String purchaseData, String status) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("input", purchaseData);
        map.put("status", status);
        map.put("reqid", requestId);
        map.put("rt", AppUtils.getRequestType("BUY_MATCH"));
        map.put("rptLang", reportLanguage);

        String url = ServerConfig.apiUrl;

        new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showPurchaseResult(response);
            }
        }).execute(this, url, map);
    }

    /**
     * Handles any product id not matched in onActivityResult; unlike the other submit methods, it
     * also sends profile data, a payment gateway name and the sku.
     */
    void submitProductPurchase(String purchaseData, String status) {

        HashMap<String, String> map = new HashMap<String, String>();
        // Requires a current profile, since getProfileData is called on it without a null check.
        map.put("profileData", AppUtils.getCurrentProfile(this).getProfileData());
        try {
            // The email is added only when a signed-in Firebase user has one; any error while
            // reading it is printed, and the request is still sent without it.
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().getEmail() != null) {
                map.put("email", firebaseAuth.getCurrentUser().getEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("pg", "googlePlay");
        map.put("input", purchaseData);
        map.put("status", status);
        map.put("reqid", requestId);
        map.put("rptLang", reportLanguage);
        map.put("sku", sku);
        map.put("rt", AppUtils.getRequestType("PRODUCT_PURCHASE"));

        String url = ServerConfig.apiUrl;

        new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showPurchaseResult(response);
            }
        }).execute(this, url, map);
    }

    /**
     * Sends no rptLang, and its reply goes to showPurchaseError, so dismissing the dialog only
     * finishes this activity instead of opening MainActivity.
     */
    void submitDailyPurchase(String purchaseData, String status) {
        UserProfile userProfile = AppUtils.getCurrentProfile(this);

        SharedPreferences tokenPreferences = getSharedPreferences(getString(R.string.pref_daily_horo_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPreferences.edit();
        // The key is the profile id as text, so profile 7 stores "7" mapped to the request id, and
        // a later purchase for the same profile overwrites it; commit writes synchronously, so the
        // value is saved before the request is sent.
        editor.putString(String.valueOf(userProfile.getId()), requestId);
        editor.commit();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("input", purchaseData);
        map.put("status", status);
        map.put("reqid", requestId);
        map.put("rt", AppUtils.getRequestType("BUY_DAILY"));

        String url = ServerConfig.apiUrl;

        new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showPurchaseError(response);
            }
        }).execute(this, url, map);
    }

    /**
     * The reply must be JSON with a "message" field; any other reply is printed and no dialog
     * appears, which leaves the activity open.
     */
    void showPurchaseResult(String response) {
        try {
            JSONObject json_resp = new JSONObject(response);
            String emails = AppUtils.getEmails(this);
            // The message is used as a format string with the email text as its argument: a "%s"
            // in the message is replaced by the emails, and a message with no placeholder is shown
            // unchanged.
            String message = String.format(json_resp.getString("message"), emails);
            MessageDialog messageDialog = new MessageDialog(this, message, null);
            messageDialog.show();
            messageDialog.setButtonText(getString(R.string.ok));
            messageDialog.setHeading(getString(R.string.thank_you));
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(InAppBilling.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes
                    // the activities above it, and the rating flag is set first so MainActivity
                    // can read it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.setShowRating(true);
                    startActivity(intent);
                    InAppBilling.this.finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message as it is, with the dialog's default texts; both dismissing and
     * cancelling the dialog finish the activity.
     */
    void showPurchaseError(String response) {
        try {
            JSONObject json_resp = new JSONObject(response);
            String message = json_resp.getString("message");
            MessageDialog messageDialog = new MessageDialog(InAppBilling.this, message, null);
            messageDialog.show();

            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InAppBilling.this.finish();
                }
            });
            messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    InAppBilling.this.finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while connected; after a disconnect billingService is null, and the unbind
        // is skipped.
        if (billingService != null) {
            unbindService(billingConnection);
            finish();
        }
    }

    /**
     * Queries owned in-app items with API version 3 and consumes each one whose product id equals
     * sku, each on its own thread.
     */
    void consumeOwnedPurchases(){
        try{
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // 0 is Play's OK response code; for any other code, nothing is consumed.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are parallel, so index i in each describes the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);

                    String productId = ownedSkus.get(i);
                    if(productId.equals(sku)) {
                        // A JSONException here ends the loop, and the remaining owned items are
                        // left unconsumed.
                        JSONObject purchaseObj = new JSONObject(purchaseData);
                        final String purchaseToken = purchaseObj.getString("purchaseToken");

                        new Thread() {
                            public void run() {
                                try {
                                    consumePurchase(purchaseToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
