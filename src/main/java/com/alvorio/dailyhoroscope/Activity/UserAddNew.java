/*
 * Collects a new birth profile (name, gender, date, time, place and chart style), validates it,
 * stores it in the local user database and then posts it to the API server. Place selection goes
 * through the Places autocomplete screen. The returned place id is resolved to coordinates, which
 * feed a time zone request run on a background thread and later the profile input built at save
 * time. Validation happens twice: text watchers and check listeners flag fields as they change,
 * and the save handler rechecks them in a fixed order. The static launch context and the "from"
 * and "PICK_PROFILE" extras decide where the screen goes after a successful save and what back
 * does.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import av.app.timetravel.lite.R;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.components.DPButton;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.ServerConfig;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ApiRequest;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserAddNew extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
  private static final LatLngBounds SYDNEY_BOUNDS = new LatLngBounds(
      new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
  /**
   * Static, so it is shared by every instance. onCreate sets it from the "CONTEXT" extra,
   * defaulting to 0. The value 1005 stops the new profile from being made current and makes a
   * successful save return a result instead of opening the main screen.
   */
  private static int launchContext;
  private GoogleApiClient apiClient;
  private FirebaseAnalytics analytics;
  /**
   * Set by placeBufferCallback once a place id is resolved. It stays null until then and is passed
   * as it stands to AppUtils.buildProfileInput at save time.
   */
  LatLng placeLatLng;
  AutocompleteFilter placeFilter;
  UserProfile userProfile;
  ProgressDialog progressDialog;
  EditText nameInput;
  DPButton dobButton;
  DPButton timeButton;
  Button placeButton;
  RadioButton maleRadio;
  RadioButton femaleRadio;
  Spinner horoStyleSpinner;
  Button saveButton;
  String userName;
  String dob;
  String time;
  String placeOfBirth;
  /**
   * Replaced in onCreate by AppConstants.languageCode when that code is non-null and non-empty.
   */
  String language = "Eng";
  /**
   * Holds the spinner position as a string. It is first read from a resource, then kept in step by
   * the spinner listener.
   */
  String horoStyle = "0";
  String gender;
  /**
   * Matched in onActivityResult to recognise the autocomplete screen's result.
   */
  int placeRequestCode = 101;
  /**
   * Stays empty when no "from" extra is given. The value "start" hides the back arrow and makes a
   * back press end the process.
   */
  String origin = "";

  public static int getLaunchContext() {
    return launchContext;
  }

  public static void setLaunchContext(int ctx) {
    launchContext = ctx;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_add_new);

    Toolbar toolbar = findViewById(R.id.toolbar);
    analytics = FirebaseAnalytics.getInstance(this);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(R.string.birth_details));
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // The default keeps origin non-null, so the later equals calls on it cannot fail.
      origin = bundle.getString("from", "");
    }
    // A back arrow is added only when the screen was not opened with "from" set to "start".
    if (!origin.equals("start")) {
      toolbar.setNavigationIcon(R.drawable.backarrow);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
          overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
      });
    }
    if (AppConstants.languageCode != null && !AppConstants.languageCode.equals("")) {
      language = AppConstants.languageCode;
    }
    setLaunchContext(intent.getIntExtra("CONTEXT", 0));
    nameInput = findViewById(R.id.user_name);
    // Refreshes the shared profile list in UserListAll. When that list is empty and a Google
    // account is signed in, the name field is prefilled with the Google display name.
    UserListAll.profiles = new UserDatabaseHelper(this).getAllUsers();
    if (GoogleLogin.getSignedInAccount() != null && UserListAll.profiles.size() < 1) {
      nameInput.setText(GoogleLogin.displayName);
    }
    dobButton = findViewById(R.id.user_dob);
    dobButton.setFragmentManager(getFragmentManager());

    timeButton = findViewById(R.id.user_time);
    timeButton.setFragmentManager(getFragmentManager());

    placeButton = findViewById(R.id.user_place);
    horoStyleSpinner = findViewById(R.id.user_horo_style);
    saveButton = findViewById(R.id.save);

    timeButton.setType(1);
    maleRadio = findViewById(R.id.radio_male);
    femaleRadio = findViewById(R.id.radio_female);
    // This dialog is what placeBufferCallback shows until showProgressDialog replaces the field
    // with a new dialog at save time.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getResources().getString(R.string.please_wait));
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);

    // The resource value is parsed as a spinner index. A non-numeric value only logs the exception
    // and leaves the spinner on its first item.
    horoStyle = getResources().getString(R.string.default_horoscope_style);
    ArrayAdapter adapter = ArrayAdapter
        .createFromResource(this, R.array.chartstyles, R.layout.horoscope_style_spinner_text_view);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    horoStyleSpinner.setAdapter(adapter);
    try {
      horoStyleSpinner.setSelection(Integer.parseInt(horoStyle));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    horoStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps positions 0 to 3 onto "0" to "3", so for these four items horoStyle is the position
        // as a string. For example, position 2 gives "2".
        String[] styleValues = {"0", "1", "2", "3"};
        horoStyle = styleValues[position];
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // enableAutoManage ties the client to this activity's lifecycle. Connection failures are
    // reported to onConnectionFailed, which takes no action.
    apiClient = new GoogleApiClient.Builder(this)
        .addApi(Places.GEO_DATA_API)
        .addApi(Places.PLACE_DETECTION_API)
        .enableAutoManage(this, this)
        .build();

    placeFilter = new AutocompleteFilter.Builder().setTypeFilter(5).build();
    placeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppUtils.isInternetAvailable(UserAddNew.this)) {
          // Disabled while the autocomplete screen is open. onActivityResult re-enables it at its
          // end, whatever the request and result codes.
          placeButton.setEnabled(false);
          try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                .setFilter(placeFilter).build(UserAddNew.this);
            intent.putExtra("primary_color",
                    ContextCompat.getColor(UserAddNew.this, R.color.colorPrimaryLight));
            intent.putExtra("primary_color_dark",
                    ContextCompat.getColor(UserAddNew.this, R.color.colorPrimaryLight));
            startActivityForResult(intent, placeRequestCode);
          } catch (GooglePlayServicesRepairableException
              | GooglePlayServicesNotAvailableException e) {
          }
        } else {
          AppUtils.showNoInternet(UserAddNew.this, v);
        }
      }
    });
    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Fewer than two characters shows the error. For example, "A" is flagged and "Al" clears
        // it.
        if (nameInput != null && nameInput.getText() != null && nameInput.getText().length() < 2) {
          nameInput.setError(getResources().getString(R.string.name_error));
        } else {
          nameInput.setError(null);
        }
      }
    });

    dobButton.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Until a date is picked, the button shows the placeholder string, so matching the
        // placeholder means nothing has been chosen yet.
        dob = dobButton.getText().toString();
        if (dob.equals(getResources().getString(R.string.date_of_birth))) {
          dobButton.setError(getResources().getString(R.string.dob_error));
          dobButton.requestFocus();
        } else {
          dobButton.setError(null);
        }
      }
    });
    timeButton.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        time = timeButton.getText().toString();
        if (time.equals(getResources().getString(R.string.time_of_birth))) {
          timeButton.setError(getResources().getString(R.string.tob_error));
          timeButton.requestFocus();
        } else {
          timeButton.setError(null);
        }
      }
    });
    placeButton.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        placeOfBirth = placeButton.getText().toString();
        if (placeOfBirth.equals(getResources().getString(R.string.place_of_birth))) {
          placeButton.setError(getResources().getString(R.string.pob_error));
          placeButton.requestFocus();
        } else {
          placeButton.setError(null);
        }
      }
    });
    // Both radio listeners run the same check, and the gender error is always placed on the female
    // button.
    maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
          femaleRadio.setError(getResources().getString(R.string.select_gender_text));
          femaleRadio.requestFocus();
        } else {
          femaleRadio.setError(null);
        }
      }
    });
    femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
          femaleRadio.setError(getResources().getString(R.string.select_gender_text));
          femaleRadio.requestFocus();
        } else {
          femaleRadio.setError(null);
        }
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        try {
          // If formatName throws ArrayIndexOutOfBoundsException, the raw field text is used as the
          // name instead.
          userName = AppUtils.formatName(nameInput.getText().toString());
        } catch (ArrayIndexOutOfBoundsException ae) {
          userName = nameInput.getText().toString();
          ae.printStackTrace();
        }
        dob = dobButton.getText().toString();
        time = timeButton.getText().toString();
        placeOfBirth = placeButton.getText().toString();
        // With neither button checked, gender keeps its earlier value, but the checks below then
        // stop before any save.
        if (maleRadio.isChecked()) {
          gender = "Male";
        } else if (femaleRadio.isChecked()) {
          gender = "Female";
        }
        // Checks run in the order name, gender, date, time, place. Only the first failing field
        // gets its error and focus, so fixing one field can reveal the next.
        if (userName.length() < 2) {
          nameInput.setError(getResources().getString(R.string.name_error));
        } else if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
          femaleRadio.setError(getResources().getString(R.string.select_gender_text));
          femaleRadio.requestFocus();
        } else if (dob.equals(getResources().getString(R.string.date_of_birth))) {
          dobButton.setError(getResources().getString(R.string.dob_error));
          dobButton.requestFocus();
        } else if (time.equals(getResources().getString(R.string.time_of_birth))) {
          timeButton.setError(getResources().getString(R.string.tob_error));
          timeButton.requestFocus();
        } else if (placeOfBirth.equals(getResources().getString(R.string.place_of_birth))) {
          placeButton.setError(getResources().getString(R.string.pob_error));
          placeButton.requestFocus();
        } else {
          // For a duplicate name, "change name" only closes the dialog. "No thanks" saves anyway
          // under the same name if the network is available.
          if (new UserDatabaseHelper(UserAddNew.this).userExists(userName)) {
            new AlertDialog.Builder(UserAddNew.this).setMessage(getResources().getString(R.string.profile_name_exists, userName))
                .setPositiveButton(getResources().getString(R.string.change_name), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                })
                .setNegativeButton(getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (AppUtils.isInternetAvailable(UserAddNew.this)) {
                      saveUserProfile();
                    } else {
                      AppUtils.showNoInternet(UserAddNew.this, v);
                    }
                    dialog.dismiss();
                  }
                }).show();
          } else if (AppUtils.isInternetAvailable(UserAddNew.this)) {
            saveUserProfile();
          } else {
            // Closes whatever dialog the field currently refers to, which may be the one opened
            // during the place lookup.
            dismissProgressDialog();
            AppUtils.showNoInternet(UserAddNew.this, v);
          }
        }
      }
    });
  }

  /**
   * Converts date and time to the app formats, fills a UserProfile and builds the server input
   * from it and placeLatLng. With usable input, it logs an analytics event, inserts the row
   * locally, sends an ADD-PROFILE request and, on a response, updates that row with the response
   * and input. With null or empty input, it only closes the dialog and shows a toast.
   */
  void saveUserProfile() {
    showProgressDialog();
    // For example, "05 Mar 1990" becomes "05-03-1990", and "09:30 PM" becomes "21:30:00".
    final String newDob = formatDob(dob);
    final String newTime = formatTime(time);
    userProfile = new UserProfile();
    userProfile.setName(userName);
    userProfile.setDateOfBirth(newDob);
    userProfile.setPlaceOfBirth(placeOfBirth);
    userProfile.setTimeOfBirth(newTime);
    userProfile.setLanguage(language);
    userProfile.setGender(gender);
    userProfile.setHoroscopeStyle(horoStyle);

    final String profileInput = AppUtils.buildProfileInput(userProfile, this, placeLatLng);
    if (profileInput != null && !profileInput.equals("")) {
      final UserDatabaseHelper dbHelper = new UserDatabaseHelper(this);
      Bundle bundle = new Bundle();
      bundle.putString("user_name", userName);
      bundle.putString("user_dob", newDob);
      bundle.putString("place_of_birth", placeOfBirth);
      bundle.putString("time_of_birth", newTime);
      bundle.putString("gender", gender);
      analytics.logEvent("new_user_addition", bundle);

      // An id of 0 is treated as a failed insert: only the network error toast is shown, and no
      // request is sent. The progress dialog is not closed on this path.
      final long profileId = dbHelper.insertUser(userProfile);
      if (profileId == 0) {
        Toast.makeText(getApplicationContext(),
            getString(R.string.network_error), Toast.LENGTH_LONG).show();
      } else {
        userProfile.setId(profileId);
        // Under launch context 1005, the new profile is not made the current one.
        if (getLaunchContext() != 1005)
          AppUtils.saveCurrentProfile(UserAddNew.this, userProfile);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("input", profileInput);
        requestParams.put("rt", AppUtils.getRequestType("ADD-PROFILE"));
        String serverUrl = ServerConfig.apiUrl;
        // The callback opens its own database helper, because dbHelper is closed straight after
        // execute returns.
        new ApiRequest(new ResponseListener() {
          @Override
          public void onResponse(String serverResponse) {
            // A null response keeps the local row without a server answer. While the network is
            // reported available, the dialog closes and the user is told.
            if (serverResponse != null) {
              dismissProgressDialog();
              userProfile.setServerResponse(serverResponse);
              userProfile.setInputData(profileInput);
              UserDatabaseHelper db = new UserDatabaseHelper(UserAddNew.this);
              // Navigation happens only when the update changed a row. Otherwise the screen stays
              // open with the dialog already closed.
              if (db.updateUser(userProfile) != 0) {
                // There are three exits. Launch context 1005 records the selected id and returns
                // RESULT_OK with CONTEXT 1005. A PICK_PROFILE extra of 1005 just finishes. Any
                // other case opens MainActivity. Each exit ends with finish.
                if (getLaunchContext() == 1005) {
                  Intent intent = new Intent();
                  UserProfile.setSelectedId(profileId);
                  intent.putExtra("CONTEXT", 1005);
                  setResult(RESULT_OK, intent);
                } else if (getIntent() != null &&
                    getIntent().hasExtra("PICK_PROFILE") &&
                    getIntent().getIntExtra("PICK_PROFILE", 0) == 1005) {
                  finish();
                } else {
                  Intent intent = new Intent(UserAddNew.this, MainActivity.class);
                  startActivity(intent);
                }
                finish();
              }
              db.close();
            } else if (AppUtils.isInternetAvailable(UserAddNew.this)) {
              dismissProgressDialog();
              Toast.makeText(getApplicationContext(),
                  getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
          }
        }).execute(this, serverUrl, requestParams);
        dbHelper.close();
      }
    } else {
      // Same steps as dismissProgressDialog, but it uses dismiss instead of cancel.
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          try {
            progressDialog.dismiss();
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          }
        }
      }
      Toast.makeText(this, "Unable to save, Please try again", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds a new dialog and replaces the field's reference to it. Back can cancel it, but touching
   * outside cannot.
   */
  void showProgressDialog() {
    progressDialog = ProgressDialog.show(UserAddNew.this, null,
        getResources().getString(R.string.please_wait), false, true);
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);
  }

  /**
   * Only a non-null dialog that is showing is cancelled. Any IllegalArgumentException from cancel
   * is logged and ignored.
   */
  void dismissProgressDialog() {
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        try {
          progressDialog.cancel();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  /**
   * For the autocomplete request, the address text and chart style are set at once. The
   * coordinates arrive later through placeBufferCallback, from the lookup by place id.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == placeRequestCode) {
      if (resultCode == RESULT_OK) {
        if (data != null) {
          Place place = PlaceAutocomplete.getPlace(this, data);
          if (place != null) {
            String placeId = place.getId();
            Places.GeoDataApi
                .getPlaceById(apiClient, placeId)
                .setResultCallback(placeBufferCallback);
            if (place.getAddress() != null) {
              placeButton.setText(place.getAddress());
              selectStyleForPlace(place.getAddress().toString());
            }
          }
        }
      } else if (resultCode == 2) {
        PlaceAutocomplete.getStatus(this, data);
      }
    }
    // Runs for every result, re-enabling the button that was disabled when the picker opened.
    placeButton.setEnabled(true);
  }

  // Picks the chart style that matches the region named in the place text.
  private void selectStyleForPlace(String placeAddress) {
    // Checks run in order and the first match wins. For example, "Kochi, Kerala, India" picks 3
    // before the ", India" check could pick 1. An address matching none of the checks keeps the
    // current selection. Changing the selection calls onItemSelected, which updates horoStyle.
    try {
      if (placeAddress.contains(", Kerala")) {
        horoStyleSpinner.setSelection(3);
      } else if (placeAddress.contains(", Tamil Nadu")
          || placeAddress.contains(", Karnataka")
          || placeAddress.contains(", Andhra Pradesh")
          || placeAddress.contains(", Telangana")) {
        horoStyleSpinner.setSelection(0);
      } else if (placeAddress.contains(", Sikkim")
          || placeAddress.contains(", Odisha")
          || placeAddress.contains(", West Bengal")
          || placeAddress.contains(", Assam")) {
        horoStyleSpinner.setSelection(2);
      } else if (placeAddress.contains(", India")) {
        horoStyleSpinner.setSelection(1);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Handles the lookup by place id. A failed status only releases the buffer. On success, it
   * stores the first place's coordinates and requests that location's time zone.
   */
  private ResultCallback<PlaceBuffer> placeBufferCallback = new ResultCallback<PlaceBuffer>() {
    @Override
    public void onResult(PlaceBuffer places) {
      if (!places.getStatus().isSuccess()) {
        places.release();
      } else if (places.getStatus().isSuccess()) {
        // Only the first place in the buffer is used.
        final Place place = places.get(0);
        placeLatLng = place.getLatLng();
        if (placeLatLng != null) {
          // Shows the dialog created in onCreate, or the one from the most recent
          // showProgressDialog.
          progressDialog.show();
          // The timestamp is in whole seconds, so 1234567 ms gives 1234.
          String url = ServerConfig.timeZoneUrl + "?location="
              + placeLatLng.latitude + "," + placeLatLng.longitude + "&timestamp="
              + System.currentTimeMillis() / 1000 + "&key=";
          ApiRequest timeZoneRequest = new ApiRequest(new ResponseListener() {
            @Override
            public void onResponse(final String response) {
              if (progressDialog != null && progressDialog.isShowing()) {
                try {
                  progressDialog.cancel();
                } catch (IllegalArgumentException e) {
                  e.printStackTrace();
                }
              }
              if (response != null && !response.equals("")) {
                if (placeLatLng != null && !placeLatLng.equals("")) {
                  // Time zone data is processed off the UI thread.
                  new Thread() {
                    @Override
                    public void run() {
                      try {
                        AppUtils.saveTimeZoneData(response, placeLatLng, UserAddNew.this);
                      } catch (Exception e) {
                      }
                    }
                  }.start();
                }
              }
            }
          });
          timeZoneRequest.execute(UserAddNew.this, url, new HashMap<String, String>());
          // Released after the coordinates have been copied out and the request has started.
          places.release();
        } else {
          // A place without coordinates sends focus back to the place button, so the user can pick
          // again.
          if (placeButton != null) {
            placeButton.requestFocus();
          }
        }
      } else {
        if (placeButton != null) {
          placeButton.requestFocus();
        }
      }
    }
  };

  @Override
  public void onBackPressed() {
    // The default back handling runs first. Then a screen opened from "start" kills its own
    // process before the home intent is sent, while any other origin just finishes.
    super.onBackPressed();
    if (origin.equals("start")) {
      android.os.Process.killProcess(android.os.Process.myPid());
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startActivity(startMain);
    } else {
      finish();
    }
  }

  /**
   * Parses "dd MMM yyyy" in English and reformats it as "dd-MM-yyyy". For example, "07 Aug 1985"
   * gives "07-08-1985". Text that does not parse is returned unchanged.
   */
  String formatDob(String dob) {
    SimpleDateFormat sdfUserDob = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    SimpleDateFormat sdfAppDob = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    try {
      Date d = sdfUserDob.parse(dob);
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      return sdfAppDob.format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return dob;
  }

  /**
   * Parses a 12-hour "hh:mm a" time and writes it as 24-hour "HH:mm:ss". For example, "09:30 PM"
   * gives "21:30:00". Only the time fields are formatted, and text that does not parse is returned
   * unchanged.
   */
  String formatTime(String time) {
    SimpleDateFormat sdfUserTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    SimpleDateFormat sdfAppTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    try {
      Date d = sdfUserTime.parse(time);
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      return sdfAppTime.format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return time;
  }
}
