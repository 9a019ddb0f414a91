/*
 * Turns a button into a date or time field. A click shows PickerFragment, which finds the button
 * again by its view id and uses it as the picker's listener, so the pick comes back to onDateSet
 * or onTimeSet and becomes the button's text. setFragmentManager must be called before the first
 * click, and setType must be called before a click to decide which picker opens.
 */
package com.alvorio.dailyhoroscope.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A button that opens a date picker, or a time picker after setType(1), and shows the pick as
 * "dd MMM yyyy" or "hh:mm a".
 */
public class DPButton extends Button implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
  private FragmentManager fragmentManager;
  /**
   * 0, the default, gives a date picker and 1 gives a time picker; any other value also gives a
   * date picker.
   */
  private int type;

  public DPButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  public void setFragmentManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public void onClick(View v) {
    PickerFragment picker = new PickerFragment();
    Bundle args = new Bundle();
    // The arguments carry the id, not the button itself, so the button needs an id that is unique
    // within its activity.
    args.putInt("button", getId());
    picker.setArguments(args);
    picker.show(fragmentManager, "picker");
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    Calendar calendar = Calendar.getInstance();
    // DatePicker months start at 0, as Calendar's do, so no shift is needed: month 0 prints as
    // Jan.
    calendar.set(year, month, dayOfMonth);
    setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);
    // The text uses a twelve-hour clock: hour 14, minute 5 gives "02:05 PM".
    setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime()));
  }

  /** The picker dialog; it finds its button by id, so it survives being recreated. */
  public static class PickerFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      DPButton button = getActivity().findViewById(getArguments().getInt("button"));
      Calendar now = Calendar.getInstance();
      if (button.type == 1) {
        // false asks for a 12-hour clock, which matches the text format.
        return new TimePickerDialog(getActivity(), button, now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE), false);
      }
      return new DatePickerDialog(getActivity(), button, now.get(Calendar.YEAR),
          now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }
  }
}
