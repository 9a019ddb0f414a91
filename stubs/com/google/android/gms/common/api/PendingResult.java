// Stand-in: the result of a Google Play services call. Here the result is ready at once, and the
// callback gets it when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  public void setResultCallback(ResultCallback<? super R> callback) {
    // Calls back at once on the caller's thread, where the real result posts the callback to the
    // main thread.
    callback.onResult(result);
  }
}
