/*
 * Reports a completed purchase to Firebase Analytics as an ecommerce purchase event whose item id
 * is the sku.
 */
package com.alvorio.dailyhoroscope.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {
  public void logPurchase(Context context, String sku) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, sku);
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
  }
}
