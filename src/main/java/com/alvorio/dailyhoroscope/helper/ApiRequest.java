/*
 * Runs one HTTP call on a background thread and passes the text body to a ResponseListener in
 * onPostExecute. The arguments arrive as an Object array: index 1 is the url string and index 2 is
 * a Map whose String keys and values become the form body; index 0 is not read here. Any status
 * other than 200, and any IOException, becomes null, so listeners must handle null.
 */
package com.alvorio.dailyhoroscope.helper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to a server: execute(context, url, params) POSTs the params as a form, or GETs the
 * url when there are none, and hands the body, or null on failure, to the listener on the main
 * thread.
 */
public class ApiRequest extends AsyncTask<Object, Void, String> {
  private final ResponseListener listener;

  public ApiRequest(ResponseListener listener) {
    this.listener = listener;
  }

  @Override
  protected String doInBackground(Object... args) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL((String) args[1]).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      StringBuilder form = new StringBuilder();
      for (Map.Entry<?, ?> param : ((Map<?, ?>) args[2]).entrySet()) {
        // Null values are left out, so rt=A, reqid=42 and a null lang give "rt=A&reqid=42", in the
        // map's own iteration order.
        if (param.getValue() != null) {
          form.append(form.length() > 0 ? "&" : "")
              .append(URLEncoder.encode((String) param.getKey(), "UTF-8")).append('=')
              .append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
        }
      }
      // An empty form, from an empty map or from all-null values, leaves the request a GET.
      if (form.length() > 0) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads in 4 KB chunks until the stream ends, then decodes the whole body as UTF-8 at once,
      // so a multi-byte character split across two chunks stays intact.
      for (int n; (n = in.read(buffer)) > 0; ) {
        body.write(buffer, 0, n);
      }
      in.close();
      return body.toString("UTF-8");
    } catch (IOException e) {
      DebugLog.log("request failed: " + e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(String response) {
    listener.onResponse(response);
  }
}
