// Stand-in: what the remote config client knows of its state: its settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
  private final FirebaseRemoteConfigSettings configSettings;

  FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
    this.configSettings = configSettings;
  }

  public FirebaseRemoteConfigSettings getConfigSettings() {
    return configSettings;
  }
}
