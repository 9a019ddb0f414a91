// Stand-in: the client for Google Play services APIs. The real one talks to the Play services app,
// which is not here; this one only carries the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  private final List<Api> apis;

  private GoogleApiClient(List<Api> apis) {
    this.apis = apis;
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final List<Api> apis = new ArrayList<>();

    public Builder(Context context) {
    }

    public Builder addApi(Api api) {
      apis.add(api);
      return this;
    }

    /** With no Play services app to connect to, the connection never fails here. */
    public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(apis);
    }
  }
}
