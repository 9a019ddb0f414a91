/*
 * Static helpers shared by the Robolectric tests. setUpHost must run before each test: it starts
 * the HTTP server once, clears its recorded requests, binds the billing service and resets the
 * current user id. waitFor and settle pump the main looper so that answers from background tasks
 * land before asserting. lastRequest reads what the server recorded, and saveProfile writes a
 * fixed Chennai profile straight into the database.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ServerConfig;
import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;
import com.android.vending.billing.StandInBillingService;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** The host's part in tests: the stand-in server and store, saved profiles, waiting for answers. */
public class TestSupport {
  /** The stand-in server, started by the first test. */
  public static HttpServer server;

  /** Starts the stand-in server where ServerConfig points, once, forgets its
   * requests, and registers the billing stand-in. */
  public static void setUpHost() throws Exception {
    // The static server outlives single tests in one JVM; its port is parsed from
    // ServerConfig.serverUrl, so the app and the server agree.
    if (server == null) {
      server = AppServer.start(URI.create(ServerConfig.serverUrl).getPort());
    }
    // Clearing the requests lets lastRequest see only this test's requests.
    AppServer.requests.clear();
    Application app = RuntimeEnvironment.getApplication();
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
        .setPackage("com.android.vending");
    // A bindService call with this intent now gets StandInBillingService as its binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending", "StandInBillingService"),
        new StandInBillingService(app));
    // Resets the current id so that one test's current profile does not carry into the next.
    UserProfile.setCurrentUserId(0);
  }

  /** Runs the main looper until done holds, for at most ten seconds. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 1000 rounds with 10 ms of sleep each, about ten seconds plus the idle time, then an
    // assertion fails with "timed out".
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /** Waits until each server request made so far has been answered on the main thread. */
  public static void settle() throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean();
    // SERIAL_EXECUTOR runs its tasks one at a time in order, so this runs only after AsyncTasks
    // queued earlier have finished their background work; the final idle then delivers their
    // results.
    AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
    waitFor(done::get);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The latest request of that type that the stand-in server answered, or null. */
  public static Map<String, String> lastRequest(String type) {
    // The list is scanned under its own lock, so any thread using the same lock cannot change it
    // mid-scan.
    synchronized (AppServer.requests) {
      // Scanning backwards returns the newest match.
      for (int i = AppServer.requests.size() - 1; i >= 0; i--) {
        if (type.equals(AppServer.requests.get(i).get("rt"))) {
          return AppServer.requests.get(i);
        }
      }
    }
    return null;
  }

  /** Saves a profile born in Chennai (13.08 N, 80.27 E, +05:30), optionally as the current one. */
  public static UserProfile saveProfile(String name, String gender, boolean current) {
    UserProfile profile = new UserProfile();
    profile.setName(name);
    profile.setGender(gender);
    profile.setDateOfBirth("05-03-1990");
    profile.setTimeOfBirth("19:30:00");
    profile.setPlaceOfBirth("Chennai, Tamil Nadu, India");
    profile.setLanguage("Eng");
    profile.setHoroscopeStyle("2");
    // MatchingTest expects these values in the match request: 13°4' N, 80°16' E and "+05:30".
    profile.setInputData("{\"timeCorrection\":0,\"latitude_deg\":13,\"latitude_min\":4,"
        + "\"lat_dir\":\"N\",\"longitude_deg\":80,\"longitude_min\":16,\"long_dir\":\"E\","
        + "\"time_zone\":\"+05:30\"}");
    profile.setServerResponse("{\"userid\":\"7\"}");
    // The id that insertUser returns becomes the profile's id.
    profile.setId(new UserDatabaseHelper(RuntimeEnvironment.getApplication()).insertUser(profile));
    if (current) {
      // Only profiles marked current become AppUtils' current profile; the others only sit in the
      // database.
      AppUtils.saveCurrentProfile(RuntimeEnvironment.getApplication(), profile);
    }
    return profile;
  }
}
