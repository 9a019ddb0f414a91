// Stand-in: the remote config client. There is no config server here: a fetch fails, and the
// values are the defaults that setDefaults reads from the app's XML resource.
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
  private final Map<String, String> values = new HashMap<>();
  private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

  public static FirebaseRemoteConfig getInstance() {
    return instance;
  }

  public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    this.settings = settings;
  }

  public FirebaseRemoteConfigInfo getInfo() {
    // Holds only the settings, where the real info also tells the last fetch's time and status.
    return new FirebaseRemoteConfigInfo(settings);
  }

  /** Reads the defaults, a defaultsMap of entry elements that hold a key and a value. */
  public void setDefaults(int xmlResourceId) {
    XmlResourceParser parser =
        AppGlobals.getInitialApplication().getResources().getXml(xmlResourceId);
    try {
      String tag = null;
      String key = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
          event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          tag = parser.getName();
        } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
          key = parser.getText();
        } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
          values.put(key, parser.getText());
        } else if (event == XmlPullParser.END_TAG) {
          tag = null;
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("unreadable defaults " + xmlResourceId, e);
    } finally {
      parser.close();
    }
  }

  public Task<Void> fetch(long cacheExpirationSeconds) {
    // The cache expiration is ignored and the task has already failed, where the real client asks
    // the server unless its cached values are still fresh.
    return Tasks.forException(new Exception("no remote config server"));
  }

  /** Nothing is ever fetched, so there is nothing to activate. */
  public boolean activateFetched() {
    return false;
  }

  public String getString(String key) {
    String value = values.get(key);
    return value == null ? "" : value;
  }
}
