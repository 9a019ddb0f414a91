package com.alvorio.dailyhoroscope.Activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The app's screens. */
public class BaseActivity extends AppCompatActivity {
  /** Click handling shared by the screens; a screen that handles clicks calls it first. */
  public void onClick(View v) {
  }
}
