/*
 * Returning false from shouldOverrideUrlLoading lets the WebView load each clicked link itself
 * instead of handing it to another app.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the pages that a WebView's links open inside that WebView. */
public class BlankWebViewClient extends WebViewClient {
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }
}
