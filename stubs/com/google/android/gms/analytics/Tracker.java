// Stand-in: the analytics tracker (its library is not served). It logs each hit to Logcat with the
// current screen's name instead of sending it to the analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
  private String screenName;

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void send(Map<String, String> hit) {
    Log.i("Tracker", "screen " + screenName + ": " + hit);
  }
}
