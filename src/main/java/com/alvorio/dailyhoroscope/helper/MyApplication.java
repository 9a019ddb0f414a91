/*
 * Holds one analytics Tracker for the process, created on first use; the method is synchronized,
 * so two threads asking at once share a single instance.
 */
package com.alvorio.dailyhoroscope.helper;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
  private Tracker tracker;

  /** The app's analytics tracker, made on first use. */
  public synchronized Tracker getTracker() {
    if (tracker == null) {
      tracker = new Tracker();
    }
    return tracker;
  }
}
