/*
 * Decides the first screen. When AppUtils finds no current profile in the settings and database,
 * it hands off to UserAddNew and closes. Otherwise it shows the home layout, whose matching button
 * opens MatchMakingProfile.
 */
package com.alvorio.dailyhoroscope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.BaseActivity;
import com.alvorio.dailyhoroscope.Activity.MatchMakingProfile;
import com.alvorio.dailyhoroscope.Activity.UserAddNew;
import com.alvorio.dailyhoroscope.helper.AppUtils;

/**
 * The start: with no saved profile it opens the entry screen to add one; otherwise it is the home
 * screen, which leads on to horoscope matching.
 */
public class MainActivity extends BaseActivity {
  /**
   * Static, so the flag survives this screen being recreated.
   */
  private static boolean showRating;

  /** Marks that a report was just bought: the cue for asking for a rating. */
  public static void setShowRating(boolean show) {
    showRating = show;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (AppUtils.getCurrentProfile(this) == null) {
      Intent intent = new Intent(this, UserAddNew.class);
      intent.putExtra("from", "start");
      startActivity(intent);
      // Finishing keeps this empty home screen out of the back stack, and the return skips
      // setContentView on an activity that is closing.
      finish();
      return;
    }
    setContentView(R.layout.activity_main);
    setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
    findViewById(R.id.horoscope_matching).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, MatchMakingProfile.class));
      }
    });
  }
}
