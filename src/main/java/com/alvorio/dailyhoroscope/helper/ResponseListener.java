/*
 * Callback type that ApiRequest calls once per request, from onPostExecute.
 */
package com.alvorio.dailyhoroscope.helper;

/** Receives a server's answer on the main thread: the body, or null when the request failed. */
public interface ResponseListener {
  void onResponse(String response);
}
