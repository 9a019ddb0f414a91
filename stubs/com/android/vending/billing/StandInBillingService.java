// Stand-in: the device's store for in-app billing. It answers unpaid: a buy ends RESULT_CANCELED
// unless a test's own call to setPaid(true) says the user paid. The start and the tests register
// it for the billing bind intent, as the device's store would be.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
  public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";
  private static boolean paid;
  private static int orders;
  /** Purchases made and not yet consumed, by purchase token. */
  private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
  private final Context context;

  public StandInBillingService(Context context) {
    this.context = context;
  }

  /** For tests only: whether the user pays on the buy screen. */
  public static void setPaid(boolean userPays) {
    paid = userPays;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    Intent buy = new Intent(BUY_ACTION).putExtra("packageName", packageName)
        .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    Bundle answer = new Bundle();
    // Always 0 (OK): the API version, type and SKU go unchecked, where the device's store answers
    // an error code for an unsupported version or type.
    answer.putInt("RESPONSE_CODE", 0);
    answer.putParcelable("BUY_INTENT",
        PendingIntent.getActivity(context, 0, buy,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    return answer;
  }

  /** What the buy screen hands back for a buy intent: cancelled, or paid with the purchase data. */
  public static Instrumentation.ActivityResult answer(Intent buy) throws JSONException {
    if (!paid) {
      return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
          new Intent().putExtra("RESPONSE_CODE", 1));
    }
    JSONObject purchase = new JSONObject();
    purchase.put("orderId", "STAND-IN." + ++orders);
    purchase.put("packageName", buy.getStringExtra("packageName"));
    purchase.put("productId", buy.getStringExtra("sku"));
    purchase.put("purchaseTime", System.currentTimeMillis());
    purchase.put("purchaseState", 0);
    purchase.put("developerPayload", buy.getStringExtra("developerPayload"));
    purchase.put("purchaseToken", "token." + orders);
    synchronized (owned) {
      owned.put("token." + orders, purchase);
    }
    // The signature is empty, where the device's store signs the purchase data so that the app can
    // verify it with its public key.
    return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
        .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
        .putExtra("INAPP_DATA_SIGNATURE", ""));
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type,
      String continuationToken) {
    // Every owned purchase comes back in one page whatever the type, and no continuation token is
    // given, where the device's store pages long lists.
    ArrayList<String> skus = new ArrayList<>();
    ArrayList<String> data = new ArrayList<>();
    ArrayList<String> signatures = new ArrayList<>();
    synchronized (owned) {
      for (JSONObject purchase : owned.values()) {
        skus.add(purchase.optString("productId"));
        data.add(purchase.toString());
        signatures.add("");
      }
    }
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", 0);
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return answer;
  }

  /** 0 when the purchase was owned and is now consumed, 8 (not owned) otherwise. */
  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    synchronized (owned) {
      return owned.remove(purchaseToken) != null ? 0 : 8;
    }
  }
}
