/*
 * Robolectric tests of UserAddNew, the profile entry screen: the order of its field checks, how
 * picker text becomes stored forms, how a picked place yields the chart style and the time-zone
 * details, and what saving does locally and on the server. pick() sets a date or time in the
 * latest dialog. pickPlace() feeds a place result back and waits until AppUtils can build the
 * profile input, because that needs the time-zone answer for the point. fill() completes every
 * field in the order the checks expect. Tests that replace server answers must undo that, since
 * TestSupport.server is shared.
 */
package com.alvorio.dailyhoroscope.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.TestSupport;
import com.alvorio.dailyhoroscope.components.DPButton;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.TimeZoneInfo;
import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAddNewTest {
  /**
   * 9.9312 gives 9 degrees and 0.9312 × 60 = 55.87, stored as 55 minutes; 76.2673 gives 76° 16' E.
   */
  private static final LatLng KOCHI = new LatLng(9.9312, 76.2673);

  @Before
  public void setUp() throws Exception {
    TestSupport.setUpHost();
  }

  private static UserAddNew open(Intent intent) {
    return Robolectric.buildActivity(UserAddNew.class, intent).setup().get();
  }

  /** Picks 12 Mar 1990 or 19:05 in the button's picker. */
  private static void pick(DPButton button) {
    button.performClick();
    // Idling shows the dialog before getLatestDialog reads it.
    shadowOf(Looper.getMainLooper()).idle();
    android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    // DatePickerDialog months count from zero, so 2 is March; this yields "12 Mar 1990".
    if (picker instanceof DatePickerDialog) {
      ((DatePickerDialog) picker).updateDate(1990, 2, 12);
    } else {
      ((TimePickerDialog) picker).updateTime(19, 5);
    }
    // Confirming hands the value to the button; idling runs whatever the confirmation posts.
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Picks a place in the picker and waits for its time-zone details. */
  private static void pickPlace(UserAddNew screen, String address, LatLng latLng) throws Exception {
    screen.placeButton.performClick();
    Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(PlaceAutocomplete.ACTION_PICK, picker.getAction());
    // The result carries the address and lat/lng extras that PlaceAutocomplete would return.
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
        .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address).putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, latLng));
    // buildProfileInput gives null until the time-zone answer for latLng is stored, so this waits
    // for the lookup that the pick started.
    TestSupport.waitFor(() -> AppUtils.buildProfileInput(new UserProfile(), screen, latLng) != null);
    TestSupport.settle();
  }

  private static void fill(UserAddNew screen, String name) throws Exception {
    screen.nameInput.setText(name);
    screen.femaleRadio.performClick();
    pick(screen.dobButton);
    pick(screen.timeButton);
    pickPlace(screen, "Kochi, Kerala, India", KOCHI);
  }

  /**
   * Reads the rows straight from the database, bypassing the screen.
   */
  private static List<UserProfile> saved() {
    return new UserDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getAllUsers();
  }

  @Test
  public void savesProfileWithTimeZoneAndServerAnswer() throws Exception {
    UserAddNew screen = open(new Intent());
    // The two spaces and the lower case become "Meera Nair": each word is capitalised and the
    // extra space is dropped.
    fill(screen, "meera  nair");
    screen.saveButton.performClick();
    TestSupport.waitFor(screen::isFinishing);

    UserProfile profile = saved().get(0);
    assertEquals("Meera Nair", profile.getName());
    assertEquals("12-03-1990", profile.getDateOfBirth());
    assertEquals("19:05:00", profile.getTimeOfBirth());
    assertEquals("Female", profile.getGender());
    // A Kerala address gives region "3", as in the chart-style test.
    assertEquals("3", profile.getRegionIndex());
    JSONObject details = profile.getTimeZoneDetails();
    assertEquals("+05:00", details.getString("time_zone"));
    assertEquals(9, details.getInt("latitude_deg"));
    assertEquals(55, details.getInt("latitude_min"));
    assertEquals("E", details.getString("long_dir"));
    assertEquals("Meera Nair", new JSONObject(TestSupport.lastRequest("ADD-PROFILE").get("input")).get("name"));
    // The userid from the server's answer is stored as the app's server user id.
    assertEquals(new JSONObject(profile.getServerResponse()).getString("userid"), AppUtils.getServerUserId(screen));
    // Opened without CONTEXT, a successful save goes on to MainActivity.
    assertEquals(MainActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void serverFailureSavesOnceAndTellsUser() throws Exception {
    AtomicInteger calls = new AtomicInteger();
    // HttpServer routes each request to the context with the longest matching path prefix, so
    // while this is registered every request under /api gets 503 with no body (-1).
    TestSupport.server.createContext("/api", exchange -> {
      calls.incrementAndGet();
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    try {
      UserAddNew screen = open(new Intent());
      fill(screen, "Meera");
      screen.saveButton.performClick();
      TestSupport.waitFor(() -> calls.get() > 0);
      TestSupport.settle();
      // The profile is still kept locally; one row and one call mean a failure is neither retried
      // nor saved twice.
      assertEquals(1, saved().size());
      assertEquals(1, calls.get());
      assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
      // The dialog is closed and the screen stays open so the user can try again.
      assertTrue(!screen.progressDialog.isShowing() && !screen.isFinishing());
    } finally {
      // The server is static and shared, so the normal answers must be restored for later tests.
      TestSupport.server.removeContext("/api");
    }
  }

  @Test
  public void fromProfilePickerReturnsNewIdAndKeepsCurrentProfile() throws Exception {
    UserProfile current = TestSupport.saveProfile("Arun", "Male", true);
    // CONTEXT 1005 is what UserListAll sends when it opens this screen.
    UserAddNew screen = open(new Intent().putExtra("CONTEXT", 1005));
    fill(screen, "Divya");
    screen.saveButton.performClick();
    TestSupport.waitFor(screen::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals(1005, shadowOf(screen).getResultIntent().getIntExtra("CONTEXT", 0));
    // The current user id now points at the new profile, while the profile saved as current stays
    // Arun.
    assertEquals("Divya", new UserDatabaseHelper(screen).getUser(UserProfile.getCurrentUserId()).getName());
    assertEquals(current.getId(), AppUtils.getCurrentProfile(screen).getId());
  }

  @Test
  public void checksRunInOrderAndMarkFirstFailingField() throws Exception {
    UserAddNew screen = open(new Intent());
    screen.saveButton.performClick();
    // Each click stops at the first failing check and puts the error on that field.
    assertEquals("Enter a name of at least 2 letters", screen.nameInput.getError().toString());
    screen.nameInput.setText("Ravi");
    screen.saveButton.performClick();
    assertEquals("Select a gender", screen.femaleRadio.getError().toString());
    screen.maleRadio.performClick();
    screen.saveButton.performClick();
    assertEquals("Select the date of birth", screen.dobButton.getError().toString());
    // The gender error is cleared once that check passes.
    assertNull(screen.femaleRadio.getError());
    pick(screen.dobButton);
    screen.saveButton.performClick();
    assertEquals("Select the time of birth", screen.timeButton.getError().toString());
    pick(screen.timeButton);
    screen.saveButton.performClick();
    assertEquals("Select the place of birth", screen.placeButton.getError().toString());
    // Nothing is written while any check fails.
    assertTrue(saved().isEmpty());
  }

  @Test
  public void savedNameAsksAndNoThanksSavesAnother() throws Exception {
    TestSupport.saveProfile("Meera", "Female", false);
    UserAddNew screen = open(new Intent());
    // "meera" is capitalised to Meera, which clashes with the saved name.
    fill(screen, "meera");
    screen.saveButton.performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("A profile named Meera already exists.",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The positive choice saves nothing, so the count stays at 1.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(1, saved().size());

    screen.saveButton.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestSupport.waitFor(screen::isFinishing);
    assertEquals(2, saved().size());
  }

  @Test
  public void pickersShowTextThatConvertsToStoredForms() {
    UserAddNew screen = open(new Intent());
    pick(screen.dobButton);
    pick(screen.timeButton);
    assertEquals("12 Mar 1990", screen.dobButton.getText().toString());
    assertEquals("07:05 PM", screen.timeButton.getText().toString());
    // The display text is converted to stored forms: "12 Mar 1990" becomes "12-03-1990", and
    // "07:05 PM" becomes "19:05:00".
    assertEquals("12-03-1990", screen.formatDob("12 Mar 1990"));
    assertEquals("19:05:00", screen.formatTime("07:05 PM"));
    // Text that does not parse as a date, such as the button's placeholder, comes back unchanged.
    assertEquals("Date of birth", screen.formatDob("Date of birth"));
  }

  @Test
  public void placeAddressPicksChartStyle() throws Exception {
    UserAddNew screen = open(new Intent());
    assertEquals(0, screen.horoStyleSpinner.getSelectedItemPosition());
    // Only the address text changes, since the point is always KOCHI: Kerala gives 3, Tamil Nadu
    // 0, Assam 2, another Indian state 1, and another country also 1.
    String[][] cases = {{"Kochi, Kerala, India", "3"}, {"Madurai, Tamil Nadu, India", "0"},
        {"Guwahati, Assam, India", "2"}, {"Pune, Maharashtra, India", "1"},
        {"Colombo, Sri Lanka", "1"}};
    for (String[] place : cases) {
      pickPlace(screen, place[0], KOCHI);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(place[0], screen.placeButton.getText().toString());
      // place[0] labels which case failed.
      assertEquals(place[0], place[1], screen.horoStyle);
    }
  }

  @Test
  public void timeZoneAnswerBecomesProfileDetails() throws Exception {
    UserAddNew screen = open(new Intent());
    LatLng sydney = new LatLng(-33.8688, 151.2093);
    // rawOffset 36000 s is 10 h, giving "+10:00"; dstOffset 3600 s is 60 min, giving
    // timeCorrection 60.
    AppUtils.saveTimeZoneData("{\"rawOffset\":36000,\"dstOffset\":3600,\"status\":\"OK\"}", sydney, screen);
    UserProfile profile = new UserProfile();
    profile.setName("Ann");
    profile.setInputData(AppUtils.buildProfileInput(profile, screen, sydney));
    JSONObject details = profile.getTimeZoneDetails();
    assertEquals("Ann", details.getString("name"));
    assertEquals("+10:00", details.getString("time_zone"));
    assertEquals(60, details.getInt("timeCorrection"));
    // Minutes are truncated, not rounded: 0.8688 × 60 = 52.13 gives 52 S, since the latitude is
    // negative, and 0.2093 × 60 = 12.56 gives 12 E.
    assertEquals("33 52 S 151 12 E", details.getInt("latitude_deg") + " " + details.getInt("latitude_min")
        + " " + details.getString("lat_dir") + " " + details.getInt("longitude_deg") + " "
        + details.getInt("longitude_min") + " " + details.getString("long_dir"));

    LatLng newYork = new LatLng(40.7128, -74.006);
    // An answer without a status is still used; -18000 s gives "-05:00".
    AppUtils.saveTimeZoneData("{\"rawOffset\":-18000,\"dstOffset\":0}", newYork, screen);
    details = new JSONObject(AppUtils.buildProfileInput(profile, screen, newYork));
    assertEquals("-05:00", details.getString("time_zone"));
    // A positive latitude gives N and a negative longitude gives W.
    assertEquals("N W", details.getString("lat_dir") + " " + details.getString("long_dir"));
    // parse turns the sign into a direction: minus gives W, plus gives E; the hour and minute are
    // split at the colon.
    TimeZoneInfo info = TimeZoneInfo.parse(details.getString("time_zone"));
    assertEquals("5 0 W", info.hour + " " + info.minute + " " + info.direction);
    info = TimeZoneInfo.parse("+05:30");
    assertEquals("5 30 E", info.hour + " " + info.minute + " " + info.direction);
  }

  @Test
  public void placeWithoutCoordinatesIsNotSaved() {
    UserAddNew screen = open(new Intent());
    screen.nameInput.setText("Ravi");
    screen.maleRadio.performClick();
    pick(screen.dobButton);
    pick(screen.timeButton);
    // Setting the text directly skips the picker, so every check passes but no coordinates or
    // time-zone data exist; saving then shows a toast and stores nothing.
    screen.placeButton.setText("Somewhere, India");
    screen.saveButton.performClick();
    assertEquals("Unable to save, Please try again", ShadowToast.getTextOfLatestToast());
    assertTrue(saved().isEmpty());
    assertTrue(!screen.isFinishing());
  }
}
