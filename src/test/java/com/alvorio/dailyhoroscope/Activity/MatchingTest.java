/*
 * Robolectric tests of horoscope matching: picking two profiles on MatchMakingProfile, the JSON it
 * hands to MatchMakingResult, and what the result, sample and purchase screens do next. Profiles
 * come from TestSupport.saveProfile; slot 1 starts with the current profile, and slot 2 is filled
 * through UserListAll by pick(). Each test starts from setUpHost, which clears the requests the
 * server recorded and the current user id. openResult skips the picking: it opens the result
 * screen straight from PAIR and waits until its server calls are answered.
 */
package com.alvorio.dailyhoroscope.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.TestSupport;
import com.alvorio.dailyhoroscope.model.UserProfile;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchingTest {
  /**
   * The request body that openResult hands to MatchMakingResult; the report test checks that the
   * server's PORUTHAM request carries this exact string as its input.
   */
  private static final String PAIR = "{\"language\":\"ENG\",\"poruthamType\":4,\"BBirthday\":5,"
      + "\"BBirthMonth\":3,\"BBirthYear\":1990,\"BBirthPlace\":\"Chennai\",\"BName\":\"Arun\","
      + "\"GBirthday\":7,\"GBirthMonth\":8,\"GBirthYear\":1992,\"GBirthPlace\":\"Kochi\","
      + "\"GName\":\"Divya\"}";

  @Before
  public void setUp() throws Exception {
    TestSupport.setUpHost();
  }

  /**
   * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
   * launch, and null means nothing more was started.
   */
  private static String started(android.app.Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  /**
   * Waiting for the CHECK_SUBSCRIPTION_STATUS request and then settling means both the requests
   * and their answers on the main thread are done before the test reads the screen.
   */
  private static MatchMakingResult openResult(String region) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchMakingResult.class)
        .putExtra("input", PAIR).putExtra("region", region);
    MatchMakingResult result = Robolectric.buildActivity(MatchMakingResult.class, intent).setup().get();
    TestSupport.waitFor(() -> TestSupport.lastRequest("CHECK_SUBSCRIPTION_STATUS") != null);
    TestSupport.settle();
    return result;
  }

  /** Taps the slot and picks the profile at that position of the list. */
  private static void pick(MatchMakingProfile screen, int slot, int position) {
    screen.findViewById(slot).performClick();
    ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(UserListAll.class.getName(), started(screen));
    // The picker is built from the intent the slot actually sent, so any extras the slot adds
    // reach the list.
    UserListAll picker = Robolectric.buildActivity(UserListAll.class, list.intent).setup().get();
    ((ListView) picker.findViewById(R.id.profile_list)).performItemClick(null, position, 0);
    // Only the picker's result code comes back, with null data, so the screen cannot learn the
    // choice from the result intent.
    shadowOf(screen).receiveResult(list.intent, shadowOf(picker).getResultCode(), null);
  }

  @Test
  public void pickedPairGivesRequestJson() throws Exception {
    TestSupport.saveProfile("Arun", "Male", true);
    TestSupport.saveProfile("Divya", "Female", false);
    // Slot 1 shows the current profile: "19:30:00" becomes 07:30PM and "05-03-1990" becomes 05
    // March 1990.
    MatchMakingProfile screen = Robolectric.buildActivity(MatchMakingProfile.class).setup().get();
    TextView slot1 = screen.findViewById(R.id.profile_data1);
    assertEquals("Arun, born on 05 March 1990 at 07:30PM in Chennai, Tamil Nadu, India",
        slot1.getText().toString());
    // Position 1 is Divya, the second profile saved, as the next assertion confirms.
    pick(screen, R.id.profile_holder2, 1);
    assertTrue(((TextView) screen.findViewById(R.id.profile_data2)).getText().toString().startsWith("Divya, born on"));

    screen.findViewById(R.id.getreport).performClick();
    Intent report = shadowOf(screen).getNextStartedActivity();
    // Both saved profiles have horoscope style "2", which is the value that arrives as the region.
    assertEquals("2", report.getStringExtra("region"));
    JSONObject input = new JSONObject(report.getStringExtra("input"));
    assertEquals("Arun Divya ENG 4", input.getString("BName") + " " + input.getString("GName") + " "
        + input.getString("language") + " " + input.getInt("poruthamType"));
    // Hour and minute are split from the stored "19:30:00", and the date from "05-03-1990".
    assertEquals("5 3 1990 19 30", input.getInt("BBirthday") + " " + input.getInt("BBirthMonth") + " "
        + input.getInt("BBirthYear") + " " + input.getInt("BBirthHour") + " " + input.getInt("BBirthMinute"));
    // These are the girl's stored values: 13°4' N, 80°16' E, and "+05:30" split into 5, 30 and E.
    assertEquals("13 4 N 80 16 E 5 30 E", input.getInt("GLatDegree") + " " + input.getInt("GLatMinute")
        + " " + input.getString("GLatDir") + " " + input.getInt("GLongDegree") + " "
        + input.getInt("GLongMinute") + " " + input.getString("GLongDir") + " " + input.getInt("GTZHour")
        + " " + input.getInt("GTZMinute") + " " + input.getString("GTZDir"));
    // BCorrection matches the stored timeCorrection of 0.
    assertEquals(0, input.getInt("BCorrection"));
  }

  @Test
  public void newVisitForgetsEarlierPartner() {
    TestSupport.saveProfile("Arun", "Male", true);
    TestSupport.saveProfile("Divya", "Female", false);
    TestSupport.saveProfile("Ajay", "Male", false);
    // This first screen picks Divya into slot 2 and is then dropped.
    pick(Robolectric.buildActivity(MatchMakingProfile.class).setup().get(), R.id.profile_holder2, 1);
    MatchMakingProfile screen = Robolectric.buildActivity(MatchMakingProfile.class).setup().get();
    // A fresh screen starts with slot 2 empty again, so the report button starts nothing.
    screen.findViewById(R.id.getreport).performClick();
    assertNull(started(screen));
    // Position 2 is Ajay; replacing slot 1 still leaves slot 2 empty, so nothing starts.
    pick(screen, R.id.profile_holder1, 2);
    screen.findViewById(R.id.getreport).performClick();
    assertNull(started(screen));
  }

  @Test
  public void listAddsProfileAndPassesItsResultOn() {
    UserListAll list = Robolectric.buildActivity(UserListAll.class).setup().get();
    // The add button opens UserAddNew for a result with CONTEXT 1005, which UserAddNew echoes back
    // in its result.
    list.findViewById(R.id.add_profile).performClick();
    ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
    assertEquals(UserAddNew.class.getName() + " 1005",
        add.intent.getComponent().getClassName() + " " + add.intent.getIntExtra("CONTEXT", 0));
    // An OK result from the add screen makes the list finish with OK itself, so the matching
    // screen hears back as if a profile had been picked.
    shadowOf(list).receiveResult(add.intent, android.app.Activity.RESULT_OK, new Intent());
    assertTrue(list.isFinishing());
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
  }

  @Test
  public void getReportNeedsSecondProfileOfOtherGender() {
    TestSupport.saveProfile("Arun", "Male", true);
    UserProfile other = TestSupport.saveProfile("Ajay", "Male", false);
    MatchMakingProfile screen = Robolectric.buildActivity(MatchMakingProfile.class).setup().get();
    // With no second profile, the click animates slot 2 instead of opening the report.
    screen.findViewById(R.id.getreport).performClick();
    assertNotNull(screen.findViewById(R.id.profile_holder2).getAnimation());
    assertNull(started(screen));

    // The screen is already built, yet changing the current id changes the outcome, so the click
    // reads it afresh; with two male profiles it asks for the other gender.
    UserProfile.setCurrentUserId(other.getId());
    screen.findViewById(R.id.getreport).performClick();
    assertEquals("Select a Female profile to match with", ShadowToast.getTextOfLatestToast());
    assertNull(started(screen));
  }

  @Test
  public void reportShowsServerHtmlAndKeepsRequestId() throws Exception {
    MatchMakingResult result = openResult("2");
    // The web view holds the HTML the server sent, which names both people.
    assertTrue(shadowOf(result.webView).getLastLoadDataWithBaseURL().data.contains("Porutham of Arun and Divya"));
    assertEquals(TestSupport.lastRequest("PORUTHAM").get("input"), PAIR);
    assertTrue(!result.requestId.isEmpty());
    // With subscriptionStatus unchanged, buying opens MrgReportPurchase with the report sku and
    // the request id the server gave.
    result.buyNowButton.performClick();
    Intent next = shadowOf(result).getNextStartedActivity();
    assertEquals(MrgReportPurchase.class.getName(), next.getComponent().getClassName());
    assertEquals("horoscope_matching_report " + result.requestId,
        next.getStringExtra("sku") + " " + next.getStringExtra("reqid"));

    // Status 1 sends the same button to LanguageList instead.
    result.subscriptionStatus = 1;
    result.buyNowButton.performClick();
    assertEquals(LanguageList.class.getName(), started(result));
  }

  @Test
  public void subscriptionCheckFromAnotherThreadShowsDialog() throws Exception {
    MatchMakingResult result = openResult("2");
    AtomicReference<Throwable> error = new AtomicReference<>();
    // The check is run on a plain thread; any exception it throws is caught here so the test can
    // assert there was none.
    Thread check = new Thread(() -> result.checkSubscriptionStatus(result, "horoscope_matching_report"));
    check.setUncaughtExceptionHandler((thread, e) -> error.set(e));
    check.start();
    check.join();
    assertNull(error.get());
    // Once posted work has run, the progress dialog is closed again.
    TestSupport.settle();
    assertTrue(!result.progressDialog.isShowing());
  }

  @Test
  public void sampleUrlReachesSampleReport() throws Exception {
    MatchMakingResult result = openResult("1");
    result.viewSampleButton.performClick();
    Intent languages = shadowOf(result).getNextStartedActivity();
    String url = languages.getStringExtra("url");
    // With region "1", the URL ends in "l=eng-1".
    assertTrue(url, url.endsWith("/horoscope?rt=GET-SAMPLE-PDF&t=por&l=eng-1"));
    LanguageList list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
    ((ListView) list.findViewById(R.id.language_list)).performItemClick(null, 0, 0);
    Intent sample = shadowOf(list).getNextStartedActivity();
    MatchSampleReport report = Robolectric.buildActivity(MatchSampleReport.class, sample).setup().get();
    assertEquals(url, shadowOf(report.webView).getLastLoadedUrl());
  }
}
