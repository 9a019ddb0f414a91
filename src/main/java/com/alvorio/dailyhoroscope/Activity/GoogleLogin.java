/*
 * Reads the signed-in account from FirebaseAuth on every call and, when there is one, copies its
 * display name into the shared static displayName.
 */
package com.alvorio.dailyhoroscope.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/** The user's sign-in: the signed-in account and its display name. */
public class GoogleLogin {
  /**
   * Keeps its last value when nobody is signed in, because only a non-null user overwrites it.
   */
  public static String displayName;

  /** The signed-in account, or null when nobody is signed in. */
  public static FirebaseUser getSignedInAccount() {
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    if (user != null) {
      displayName = user.getDisplayName();
    }
    return user;
  }
}
