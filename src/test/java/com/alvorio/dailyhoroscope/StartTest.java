/*
 * MainActivity's routing: with no saved profile it finishes and opens UserAddNew marked
 * from=start; with a current profile it stays open, and its matching button opens
 * MatchMakingProfile.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.MatchMakingProfile;
import com.alvorio.dailyhoroscope.Activity.UserAddNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Before
  public void setUp() throws Exception {
    TestSupport.setUpHost();
  }

  @Test
  public void withoutProfileOpensEntryScreen() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(main.isFinishing());
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(UserAddNew.class.getName(), next.getComponent().getClassName());
    assertEquals("start", next.getStringExtra("from"));
    UserAddNew entry = Robolectric.buildActivity(UserAddNew.class, next).setup().get();
    // Opened with from=start, the entry screen's toolbar has no navigation icon.
    assertNull(((Toolbar) entry.findViewById(R.id.toolbar)).getNavigationIcon());
  }

  @Test
  public void withProfileShowsHome() {
    TestSupport.saveProfile("Arun", "Male", true);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertFalse(main.isFinishing());
    main.findViewById(R.id.horoscope_matching).performClick();
    assertEquals(MatchMakingProfile.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
