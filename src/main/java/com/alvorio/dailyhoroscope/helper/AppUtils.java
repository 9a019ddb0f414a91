/*
 * Static helpers shared by the screens. The current profile is kept as an id in the AppSettings
 * preferences and read back through UserDatabaseHelper. saveTimeZoneData saves time-zone details
 * per place in TimeZoneData, and buildProfileInput later merges them into a profile's JSON, so the
 * details for a place must be saved before its profile is built. The other helpers wrap
 * connectivity, accounts, analytics and name formatting.
 */
package com.alvorio.dailyhoroscope.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
  private static final String SETTINGS = "AppSettings";
  private static final String CURRENT_PROFILE = "currentProfileId";
  private static final String TIME_ZONES = "TimeZoneData";

  /** The rt value of a request: the server knows each request by its name. */
  public static String getRequestType(String name) {
    return name;
  }

  /** The profile the app works for, or null when none has been saved. */
  public static UserProfile getCurrentProfile(Context context) {
    SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    // Checking contains first keeps the 0 default of getLong from being used as an id; a stored id
    // whose row no longer exists still gives null from getUser.
    if (!settings.contains(CURRENT_PROFILE)) {
      return null;
    }
    return new UserDatabaseHelper(context).getUser(settings.getLong(CURRENT_PROFILE, 0));
  }

  public static void saveCurrentProfile(Context context, UserProfile profile) {
    // apply writes to disk in the background, but the preferences held in memory see the new id at
    // once.
    context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
        .putLong(CURRENT_PROFILE, profile.getId()).apply();
  }

  /** Saves the profile as the current one, for callers that handle its birth date's ParseException. */
  public static void saveProfile(Context context, UserProfile profile) throws ParseException {
    saveCurrentProfile(context, profile);
  }

  public static boolean isInternetAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    // A network that exists but is still connecting counts as unavailable.
    return network != null && network.isConnected();
  }

  public static void showNoInternet(Activity activity, View view) {
    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
  }

  /** The e-mail addresses of the device's Google accounts, comma separated. */
  public static String getEmails(Context context) {
    List<String> emails = new ArrayList<>();
    // Only accounts of type com.google are read; with none, the result is an empty string.
    for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
      emails.add(account.name);
    }
    return TextUtils.join(", ", emails);
  }

  public static String getLanguage(Context context) {
    return AppConstants.languageName;
  }

  /** The user id that the server gave the current profile, or "" when it has none. */
  public static String getServerUserId(Context context) {
    UserProfile profile = getCurrentProfile(context);
    // userid is read from the JSON that the server returned for the profile; a missing key or text
    // that does not parse also gives an empty string.
    if (profile == null || profile.getServerResponse() == null) {
      return "";
    }
    try {
      return new JSONObject(profile.getServerResponse()).getString("userid");
    } catch (JSONException e) {
      return "";
    }
  }

  public static void trackScreen(Tracker tracker, String screenName) {
    // The &t key sets the hit type, so the tracker records a screen view under the name set just
    // before it.
    Map<String, String> hit = new HashMap<>();
    hit.put("&t", "screenview");
    tracker.setScreenName(screenName);
    tracker.send(hit);
  }

  /** Capitalises the first letter of each word and joins the words with single spaces. */
  public static String formatName(String name) {
    StringBuilder formatted = new StringBuilder();
    // Splitting on runs of whitespace after trimming collapses the spaces between words, and only
    // first letters change: "  new   delhi " becomes "New Delhi". An empty or blank name gives an
    // empty string.
    for (String word : name.trim().split("\\s+")) {
      if (word.length() > 0) {
        formatted.append(formatted.length() > 0 ? " " : "")
            .append(word.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(word.substring(1));
      }
    }
    return formatted.toString();
  }

  /**
   * The profile's JSON for ADD-PROFILE, with the time-zone details saved for its place; null when
   * the place has no coordinates or no saved details.
   */
  public static String buildProfileInput(UserProfile profile, Context context, LatLng latLng) {
    if (latLng == null) {
      return null;
    }
    // The lookup uses the exact coordinate text, so the LatLng must carry the same doubles that
    // were used when the details were saved.
    String details = context.getSharedPreferences(TIME_ZONES, Context.MODE_PRIVATE)
        .getString(placeKey(latLng), null);
    if (details == null) {
      return null;
    }
    try {
      // The saved details are the base object, so the profile fields are added next to time_zone,
      // timeCorrection and the coordinate keys; JSONObject.put leaves out any field that is null.
      JSONObject input = new JSONObject(details);
      input.put("name", profile.getName());
      input.put("dateOfBirth", profile.getDateOfBirth());
      input.put("timeOfBirth", profile.getTimeOfBirth());
      input.put("placeOfBirth", profile.getBirthPlace());
      input.put("gender", profile.getGender());
      input.put("language", profile.getLanguage());
      input.put("horoscopeStyle", profile.getRegionIndex());
      return input.toString();
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Saves the time-zone details of a place from the time-zone lookup's answer (rawOffset and
   * dstOffset in seconds): time_zone such as "+05:30", timeCorrection (the daylight saving in
   * minutes), and the coordinates in degrees, minutes and direction.
   */
  public static void saveTimeZoneData(String response, LatLng latLng, Context context)
      throws JSONException {
    JSONObject answer = new JSONObject(response);
    // Seconds become minutes: 19800 gives 330, printed as +05:30, and -12600 gives -210, printed
    // as -03:30, with the absolute value formatted and the sign placed in front.
    int offset = answer.getInt("rawOffset") / 60;
    JSONObject details = new JSONObject();
    details.put("time_zone", String.format(Locale.ENGLISH, "%s%02d:%02d", offset < 0 ? "-" : "+",
        Math.abs(offset) / 60, Math.abs(offset) % 60));
    // For example, 3600 seconds of daylight saving becomes 60.
    details.put("timeCorrection", answer.getInt("dstOffset") / 60);
    putCoordinate(details, "latitude", latLng.latitude);
    putCoordinate(details, "longitude", latLng.longitude);
    details.put("lat_dir", latLng.latitude < 0 ? "S" : "N");
    details.put("long_dir", latLng.longitude < 0 ? "W" : "E");
    // commit writes before it returns, unlike the apply used for the current profile.
    context.getSharedPreferences(TIME_ZONES, Context.MODE_PRIVATE).edit()
        .putString(placeKey(latLng), details.toString()).commit();
  }

  private static void putCoordinate(JSONObject details, String name, double value)
      throws JSONException {
    // The sign is dropped here and kept in lat_dir or long_dir instead; -33.5 gives 33 degrees and
    // 30 minutes, because 0.5 times 60 is 30, truncated to an int.
    double degrees = Math.abs(value);
    details.put(name + "_deg", (int) degrees);
    details.put(name + "_min", (int) ((degrees - (int) degrees) * 60));
  }

  private static String placeKey(LatLng latLng) {
    // Latitude -33.5 and longitude 151.25 give the key "-33.5,151.25".
    return latLng.latitude + "," + latLng.longitude;
  }
}
