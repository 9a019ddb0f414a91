/*
 * Launches MainActivity after setUpHost and prints the visible texts of the screen the user would
 * land on. If MainActivity finished and started something, the UserAddNew screen is built from
 * that intent instead.
 */
package com.alvorio.dailyhoroscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.UserAddNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example start, run by `mvn -B -q test -Dtest=Start`: it does the host's part (the stand-in
 * server, the billing stand-in registered for its bind intent), launches MainActivity in
 * Robolectric and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    TestSupport.setUpHost();
    Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent next = shadowOf(screen).getNextStartedActivity();
    // Whatever class the intent names, the next screen is built as UserAddNew; this follows the
    // no-profile path, where MainActivity finishes.
    if (screen.isFinishing() && next != null) {
      System.out.println("MainActivity opens " + next.getComponent().getClassName());
      screen = Robolectric.buildActivity(UserAddNew.class, next).setup().get();
    }
    System.out.println("== " + screen.getClass().getSimpleName() + " shows ([ ] a field, ( ) a button):");
    print(screen.getWindow().getDecorView());
  }

  private static void print(View view) {
    // An invisible view hides its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      boolean empty = text.getText().length() == 0;
      // Empty texts are skipped, except an EditText that has a hint, which prints the hint in
      // brackets. Clickable texts, such as buttons, are printed in parentheses.
      if (!empty || (view instanceof EditText && text.getHint() != null)) {
        String[] marks = view instanceof EditText ? new String[] {"[ ", " ]"}
            : view.isClickable() ? new String[] {"( ", " )"} : new String[] {"  ", ""};
        System.out.println(marks[0] + (empty ? text.getHint() : text.getText()) + marks[1]);
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
