// Stand-in: the client for Google Play services APIs. The real one talks to the Play services app,
// which is not here; the Places stand-ins answer without it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    public Builder(Context context) {
    }

    /**
     * The API is ignored; the real builder adds it to what the client connects to.
     */
    public Builder addApi(Api api) {
      return this;
    }

    /** With no Play services app to connect to, the connection never fails here. */
    public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient();
    }
  }
}
