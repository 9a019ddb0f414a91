/*
 * Builds a dialog with no title from the message_dialog layout, with the message fixed at
 * construction. The heading and button text can be changed later through the two setters, which
 * write to views found once in the constructor.
 */
package com.alvorio.dailyhoroscope.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import av.app.timetravel.lite.R;

/** A message under a heading with one button; the button runs the given listener, or dismisses. */
public class MessageDialog extends Dialog {
  private final TextView heading;
  private final Button button;

  public MessageDialog(Context context, String message, View.OnClickListener listener) {
    super(context);
    // This must come before setContentView, because Android accepts window features only before
    // the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.message_dialog);
    ((TextView) findViewById(R.id.message)).setText(message);
    heading = findViewById(R.id.heading);
    button = findViewById(R.id.button);
    if (listener == null) {
      // Only this default dismisses the dialog; a listener passed in has to dismiss it itself.
      listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      };
    }
    button.setOnClickListener(listener);
  }

  public void setButtonText(String text) {
    button.setText(text);
  }

  public void setHeading(String text) {
    heading.setText(text);
  }
}
