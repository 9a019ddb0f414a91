/*
 * Robolectric tests of the purchase flow. InAppBilling is started with sku, reqid and rptLang, and
 * the buy screen it launches is answered by the billing service class. Each test then checks the
 * request that TestSupport recorded under its request type, that no purchase is left owned, and
 * what the closing MessageDialog says and opens. Whether the service reports a payment is a static
 * flag, reset after every test.
 */
package com.alvorio.dailyhoroscope.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.TestSupport;
import com.alvorio.dailyhoroscope.components.MessageDialog;
import com.alvorio.dailyhoroscope.model.UserProfile;
import com.android.vending.billing.StandInBillingService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private UserProfile profile;

  @Before
  public void setUp() throws Exception {
    TestSupport.setUpHost();
    // The saved profile's id and profile data reappear in the daily and product checks, and the
    // added account's address is expected in the messages.
    profile = TestSupport.saveProfile("Meera", "Female", true);
    shadowOf(AccountManager.get(app)).addAccount(new Account("meera@example.com", "com.google"));
  }

  @After
  public void tearDown() {
    // The paid flag is static, so it is cleared here to keep one test from affecting the next.
    StandInBillingService.setPaid(false);
  }

  /** Opens InAppBilling and hands it what the store's buy screen answers. */
  private InAppBilling buy(Intent intent) throws Exception {
    InAppBilling billing = Robolectric.buildActivity(InAppBilling.class, intent).setup().get();
    // Idling the main looper runs the queued work that launches the store's buy screen.
    shadowOf(Looper.getMainLooper()).idle();
    Intent buyScreen = shadowOf(app).getNextStartedActivity();
    assertEquals(StandInBillingService.BUY_ACTION, buyScreen.getAction());
    Instrumentation.ActivityResult answer = StandInBillingService.answer(buyScreen);
    // 1001 is the request code the activity is expected to listen on; the answer arrives as if the
    // buy screen had returned it.
    shadowOf(billing).callOnActivityResult(1001, answer.getResultCode(), answer.getResultData());
    TestSupport.settle();
    return billing;
  }

  private InAppBilling buy(String sku) throws Exception {
    return buy(new Intent(app, InAppBilling.class).putExtra("sku", sku).putExtra("reqid", "42")
        .putExtra("rptLang", "Tamil"));
  }

  private boolean nothingOwned() {
    // Asks the service for owned in-app items; an empty list means every purchase was consumed.
    return new StandInBillingService(app).getPurchases(3, "", "inapp", null)
        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
  }

  /** The message shown after a purchase; dismissing it returns what opens next, if anything. */
  private String dismissMessage(InAppBilling billing, String expected) {
    MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
    String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    assertTrue(message, message.contains(expected));
    dialog.findViewById(R.id.button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Every purchase ends with InAppBilling closing once the message is dismissed.
    assertTrue(billing.isFinishing());
    Intent next = shadowOf(billing).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void unpaidBuyFromBuyButtonReportsPayFail() throws Exception {
    Intent offer = new Intent(app, MrgReportPurchase.class)
        .putExtra("sku", "horoscope_matching_report").putExtra("reqid", "41");
    MrgReportPurchase purchase = Robolectric.buildActivity(MrgReportPurchase.class, offer).setup().get();
    purchase.findViewById(R.id.buy).performClick();
    Intent languages = shadowOf(purchase).getNextStartedActivity();
    LanguageList list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
    ((ListView) list.findViewById(R.id.language_list)).performItemClick(null, 2, 2);
    // The tap on position 2 picks the third language, which the PAY_FAIL check below expects to be
    // Tamil.
    Intent billingIntent = shadowOf(list).getNextStartedActivity();
    assertEquals(InAppBilling.class.getName(), billingIntent.getComponent().getClassName());

    // This answer is made while the flag is on; the purchase flow below then runs with it off.
    StandInBillingService.setPaid(true);
    StandInBillingService.answer(new Intent().putExtra("sku", "horoscope_matching_report"));
    StandInBillingService.setPaid(false);
    InAppBilling billing = buy(billingIntent);
    assertTrue(billing.isFinishing());
    // A cancelled buy must still leave nothing owned and send no BUY_MATCH.
    TestSupport.waitFor(this::nothingOwned);
    Map<String, String> failure = TestSupport.lastRequest("PAY_FAIL");
    assertEquals("41 Tamil horoscope_matching_report CANCELED", failure.get("reqid") + " "
        + failure.get("rptLang") + " " + failure.get("sku") + " " + failure.get("status"));
    assertNull(TestSupport.lastRequest("BUY_MATCH"));
  }

  @Test
  public void paidMatchingReportIsConsumedSubmittedAndThanked() throws Exception {
    StandInBillingService.setPaid(true);
    InAppBilling billing = buy("horoscope_matching_report");
    TestSupport.waitFor(this::nothingOwned);
    // The request type follows the sku: the matching report is submitted as BUY_MATCH, with the
    // purchase JSON in input.
    Map<String, String> submitted = TestSupport.lastRequest("BUY_MATCH");
    assertEquals("42 Tamil success", submitted.get("reqid") + " " + submitted.get("rptLang") + " "
        + submitted.get("status"));
    assertEquals("horoscope_matching_report", new JSONObject(submitted.get("input")).get("productId"));
    MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
    assertEquals("Thank you", ((TextView) dialog.findViewById(R.id.heading)).getText().toString());
    assertEquals(MainActivity.class.getName(), dismissMessage(billing, "mailed to meera@example.com."));
  }

  @Test
  public void eachProductIsSubmittedByItsType() throws Exception {
    StandInBillingService.setPaid(true);
    InAppBilling billing = buy("in_depth_horoscope_report.749");
    assertEquals("42", TestSupport.lastRequest("BUY_HORO").get("reqid"));
    assertEquals(MainActivity.class.getName(), dismissMessage(billing, "in_depth_horoscope_report.749"));

    billing = buy("daily_horoscope_report");
    assertEquals("42", TestSupport.lastRequest("BUY_DAILY").get("reqid"));
    // The daily purchase also stores its reqid under the profile's id, and its message opens no
    // further screen.
    assertEquals("42", app.getSharedPreferences("daily_horoscope_requests", 0)
        .getString(String.valueOf(profile.getId()), null));
    assertNull(dismissMessage(billing, "daily_horoscope_report"));

    billing = buy("career_report");
    Map<String, String> product = TestSupport.lastRequest("PRODUCT_PURCHASE");
    // Other skus go to PRODUCT_PURCHASE and carry the profile's stored JSON.
    assertEquals(profile.getProfileData(), product.get("profileData"));
    assertEquals("career_report googlePlay", product.get("sku") + " " + product.get("pg"));
    assertEquals(MainActivity.class.getName(), dismissMessage(billing, "meera@example.com"));
  }
}
