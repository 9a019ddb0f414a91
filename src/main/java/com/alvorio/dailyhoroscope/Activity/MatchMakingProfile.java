/*
 * Lets the user pair two stored birth profiles and launches the matching report for them. Slot 1
 * starts from the app's current profile and slot 2 starts as a prompt. Tapping either slot opens
 * UserListAll for a result, and onActivityResult fills the slot named by the static
 * editingFirstProfile flag, using the user id that the list left in UserProfile's current id. The
 * static selectedUserId remembers slot 2, so the current id can be put back to it after slot 1
 * changes. The report button has buildRequestJson turn the two profiles, ordered by gender, into a
 * JSON string, which MatchMakingResult receives along with the region spinner position.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.DebugLog;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.alvorio.dailyhoroscope.helper.TimeZoneInfo;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on slot 2 and the report button, and selections on the region spinner.
 */
public class MatchMakingProfile extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Id of the profile shown in slot 2, or 0 while none is picked. It is static, so it outlives
     * this instance and is zeroed only when onCreate runs without saved state.
     */
    public static long selectedUserId;
    /**
     * Number of stored profiles, counted when the screen opens.
     */
    public static int profileCount;
    // porutham type sent for each position of the region spinner
    private static final int[] poruthamValues = {2, 3, 4, 1};
    private ImageView profileImage1, profileImage2;
    private TextView profileData1, profileData2;
    private View profileHolder1, profileHolder2;
    private Tracker tracker;
    private Spinner regionSpinner;
    /**
     * Set just before UserListAll opens and read in onActivityResult to choose the slot the
     * returned profile fills: true for slot 1, false for slot 2.
     */
    public static boolean editingFirstProfile = false;
    private Button reportButton;
    private FirebaseAnalytics analytics;

    /**
     * The first three characters of this, uppercased, are sent as the request language. onCreate
     * replaces the default with the app's language setting.
     */
    private String language = "ENG";

    public void onCreate(Bundle savedInstanceState) {
        UserProfile userProfile;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.matchmaking_profile);

        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.horoscope_matching));
        }

        analytics = FirebaseAnalytics.getInstance(this);

        myToolbar.setNavigationIcon(R.drawable.backarrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        language = AppUtils.getLanguage(this);

        // The app's current profile fills slot 1 and also gives the initial region selection
        // below.
        userProfile = AppUtils.getCurrentProfile(MatchMakingProfile.this);
        profileImage1 = this.findViewById(R.id.profile1);
        profileImage2 = this.findViewById(R.id.profile2);
        profileData1 = this.findViewById(R.id.profile_data1);
        profileData2 = this.findViewById(R.id.profile_data2);

        reportButton = this.findViewById(R.id.getreport);
        reportButton.setOnClickListener(this);

        profileHolder2 = this.findViewById(R.id.profile_holder2);
        profileHolder1 = this.findViewById(R.id.profile_holder1);

        profileCount = new UserDatabaseHelper(this).getAllUsers().size();
        // A new visit starts slot 2 as a prompt, so no id from an earlier visit stands for it.
        if (savedInstanceState == null) {
            selectedUserId = 0;
            UserProfile.setCurrentUserId(0);
        }
        // With exactly one stored profile the prompt uses the create wording. With two or more it
        // uses the select wording.
        String action = profileCount == 1 ? getString(R.string.create) : getString(R.string.select);
        profileData2.setText(getString(R.string.tap_to_select, action));

        regionSpinner = this.findViewById(R.id.spnRegion);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.region_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);
        regionSpinner.setOnItemSelectedListener(this);

        // The screen view is reported both to Firebase Analytics here and to the application's
        // tracker at the end of onCreate.
        analytics.setCurrentScreen(this, "Match Making", null);

        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();

        // The profile stores its region as a decimal string such as "2", which becomes the spinner
        // position. That position later indexes poruthamValues, so only positions 0 to 3 map to a
        // value.
        int regionIndex = Integer.parseInt(userProfile.getRegionIndex(), 10);
        regionSpinner.setSelection(regionIndex, true);

        try {
            // Slot 1 shows the accent image for the current profile's gender. Slot 2 gets the
            // inactive image of the opposite gender until a profile is picked.
            if (userProfile.getGender().equals("Male")) {
                profileImage1.setImageResource(R.drawable.boy_ac);
                profileData1.setText(buildBornOnText(userProfile));
                profileImage2.setImageResource(R.drawable.girl);
            } else {
                profileImage1.setImageResource(R.drawable.girl_ac);
                profileData1.setText(buildBornOnText(userProfile));
                profileImage2.setImageResource(R.drawable.boy);
            }
            // Grey text marks slot 2 as empty; onActivityResult switches it to the accent colour
            // once the slot is filled.
            profileData2.setTextColor(Color.GRAY);
            profileHolder2.setOnClickListener(MatchMakingProfile.this);
            // Slot 1 has its own listeners, so its taps come here rather than through onClick. A
            // tap and a long press both open the same list.
            profileHolder1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editingFirstProfile = true;

                    Intent intentUserList = new Intent(v.getContext(), UserListAll.class);
                    intentUserList.putExtra("CONTEXT", 1005);
                    startActivityForResult(intentUserList, 1005);
                }
            });
            profileHolder1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    editingFirstProfile = true;

                    Intent intentUserList = new Intent(v.getContext(), UserListAll.class);
                    intentUserList.putExtra("CONTEXT", 1005);
                    startActivityForResult(intentUserList, 1005);
                    return true;
                }
            });
        } catch (Exception e) {
        }

        AppUtils.trackScreen(tracker, "Match Making");
    }

    /**
     * Fills the born_on string with the profile's name, birth date-time and place. The date uses
     * English month names and a 12-hour clock, for example 05 March 1990 at 07:30PM.
     */
    private String buildBornOnText(UserProfile userProfile) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy 'at' hh:mma", Locale.ENGLISH);
        String dateStr = sdf.format(userProfile.getBirthDateTime().getTime());

        return String.format(getString(R.string.born_on),
                userProfile.getName(), dateStr, userProfile.getBirthPlace());
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Slot 2 taps open the profile list for slot 2. The report button first checks that slot 2 is
     * filled and the network is up, then builds the request.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.profile_holder1:
                editingFirstProfile = true;
                Intent intentUserList = new Intent(v.getContext(), UserListAll.class);
                intentUserList.putExtra("CONTEXT", 1005);
                startActivityForResult(intentUserList, 1005);
            case R.id.profile_holder2:
                editingFirstProfile = false;

                intentUserList = new Intent(v.getContext(), UserListAll.class);
                intentUserList.putExtra("CONTEXT", 1005);
                startActivityForResult(intentUserList, 1005);
                break;

            case R.id.getreport:

                // A current user id of 0 means slot 2 is still empty, so the slot shakes instead
                // of a report being requested.
                if (UserProfile.currentUserId == 0) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    profileHolder2.startAnimation(shake);
                } else {

                    if (AppUtils.isInternetAvailable(MatchMakingProfile.this)) {
                        // A null result means a profile was missing, both profiles share a gender,
                        // or building the JSON failed. In each case no screen is launched.
                        String inputData = buildRequestJson();

                        if (inputData != null) {
                            Intent intent = new Intent(this, MatchMakingResult.class);
                            intent.putExtra("input", inputData);
                            // The region is passed as the spinner position in string form, for
                            // example "2". MatchMakingResult puts it into sample report URLs.
                            intent.putExtra("region", "" + regionSpinner.getSelectedItemPosition());
                            startActivity(intent);
                        }
                    } else {
                        AppUtils.showNoInternet(MatchMakingProfile.this, v);
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile list is expected to have set the current user id to the picked profile.
        if (resultCode == RESULT_OK) {
            DebugLog.log(requestCode + "::" + resultCode);

            UserProfile userProfile;
            try {
                // The list reports its pick only through UserProfile's current id, so that id is
                // read here. A ParseException from getUser leaves both slots unchanged.
                userProfile = new UserDatabaseHelper(this).getUser(UserProfile.getCurrentUserId());

                if (MatchMakingProfile.editingFirstProfile) {
                    AppUtils.saveProfile(this, userProfile);

                    profileData1.setText(buildBornOnText(userProfile));
                    int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
                    profileData1.setTextColor(colorAccent);

                    int drawableId = R.drawable.boy_ac;
                    if (!userProfile.getGender().equals("Male")) {
                        drawableId = R.drawable.girl_ac;
                    }
                    profileImage1.setImageResource(drawableId);
                    // Picking for slot 1 moved the current id to that profile, so it is set back
                    // to slot 2's id. If slot 2 was never filled this id is 0, and the report
                    // button will then shake slot 2.
                    UserProfile.setCurrentUserId(MatchMakingProfile.selectedUserId);

                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    profileHolder2.startAnimation(shake);
                } else {
                    profileData2.setText(buildBornOnText(userProfile));
                    // Slot 2's id is kept here so a later slot 1 pick can restore it as the
                    // current id.
                    MatchMakingProfile.selectedUserId = userProfile.getId();
                    int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
                    profileData2.setTextColor(colorAccent);

                    int drawableId = R.drawable.boy_ac;
                    if (!userProfile.getGender().equals("Male")) {
                        drawableId = R.drawable.girl_ac;
                    }
                    profileImage2.setImageResource(drawableId);

                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    profileHolder2.startAnimation(shake);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // After a cancelled pick, the prompt is refilled only when slot 2 has no text. The
            // stored profiles are counted again to choose the create or select wording.
            if (profileData2.getText() == null) {
                int profileCount = new UserDatabaseHelper(this).getAllUsers().size();
                String action = profileCount == 1 ? getString(R.string.create) : getString(R.string.select);
                profileData2.setText(getString(R.string.tap_to_select, action));
            }
        }
    }

    /**
     * Region changes need no handling here, because buildRequestJson reads the spinner position
     * only when a report is requested.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        switch (view.getId()) {
            case R.id.spnRegion:

                break;

        }
    }

    /**
     * Builds the report request as a JSON string. Returns null when either profile is missing or
     * both share a gender. After the swap below, keys starting with B come from the male profile
     * and keys starting with G from the other one.
     */
    private String buildRequestJson() {

        String inputData = null;

        JSONObject requestData = new JSONObject();

        try {

            UserProfile userProfile = AppUtils.getCurrentProfile(MatchMakingProfile.this);
            UserProfile userProfile2 = new UserDatabaseHelper(this).getUser(UserProfile.getCurrentUserId());

            if (userProfile == null) {
                return null;
            }

            if (userProfile2 == null) {
                return null;
            }

            // Two profiles of the same gender cannot be matched, so the toast asks for the other
            // gender, for example female when slot 1 is male.
            if (userProfile.getGender().equals(userProfile2.getGender())) {
                String gender = userProfile.getGender().equals("Male") ? getString(R.string.female) : getString(R.string.male);
                String text = getString(R.string.select_profile, gender);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                return null;
            }

            // userProfile2 ends up holding the male profile
            if (userProfile.getGender().equals("Male")) {
                UserProfile temp = userProfile;
                userProfile = userProfile2;
                userProfile2 = temp;
            }

            // Calendar months start at 0, hence the +1: March gives 2 and is sent as 3. Hours come
            // from the 24-hour field, so 7 PM is sent as 19.
            Calendar dt = userProfile2.getBirthDateTime();

            int bbDay = dt.get(Calendar.DAY_OF_MONTH);
            int bbMonth = dt.get(Calendar.MONTH) + 1;
            int bbYear = dt.get(Calendar.YEAR);
            int bbHour = dt.get(Calendar.HOUR_OF_DAY);
            int bbMinute = dt.get(Calendar.MINUTE);

            dt = userProfile.getBirthDateTime();

            int gbDay = dt.get(Calendar.DAY_OF_MONTH);
            int gbMonth = dt.get(Calendar.MONTH) + 1;
            int gbYear = dt.get(Calendar.YEAR);
            int gbHour = dt.get(Calendar.HOUR_OF_DAY);
            int gbMinute = dt.get(Calendar.MINUTE);

            // Only the first three characters are sent, uppercased, so the language value needs at
            // least three characters. For example "tamil" becomes "TAM".
            String sLang = language.substring(0, 3);
            sLang = sLang.toUpperCase(Locale.ENGLISH);


            // A JSONException in this inner block is only logged, so the G fields are still added
            // and the request may carry only part of the B fields. An exception in the G block
            // escapes to the outer catch, and the method then returns null.
            try {
                // ********** "B" request data (userProfile2) **********

                if (userProfile2.getTimeZoneDetails() != null) {
                    JSONObject jsonObject = userProfile2.getTimeZoneDetails();

                    requestData.put("language", sLang);
                    // The spinner position picks the porutham type: position 0 sends 2 and
                    // position 3 sends 1.
                    requestData.put("poruthamType", poruthamValues[regionSpinner.getSelectedItemPosition()]);

                    requestData.put("BBirthday", bbDay);
                    requestData.put("BBirthMonth", bbMonth);
                    requestData.put("BBirthYear", bbYear);
                    requestData.put("BBirthHour", bbHour);
                    requestData.put("BBirthMinute", bbMinute);
                    requestData.put("BBirthPlace", userProfile2.getBirthPlace());
                    requestData.put("BName", userProfile2.getName());

                    if (jsonObject != null) {
                        // The profile's stored geo details give the time correction, plus latitude
                        // and longitude, each as degree, minute and direction.
                        requestData.put("BCorrection", jsonObject.getInt("timeCorrection"));
                        requestData.put("BLatDegree", jsonObject.getInt("latitude_deg"));
                        requestData.put("BLatMinute", jsonObject.getInt("latitude_min"));
                        requestData.put("BLatDir", jsonObject.getString("lat_dir"));
                        requestData.put("BLongDegree", jsonObject.getInt("longitude_deg"));
                        requestData.put("BLongMinute", jsonObject.getInt("longitude_min"));
                        requestData.put("BLongDir", jsonObject.getString("long_dir"));

                        // TimeZoneInfo splits the stored time_zone string into its hour, minute
                        // and direction fields.
                        TimeZoneInfo info = TimeZoneInfo.parse(jsonObject.getString("time_zone"));
                        requestData.put("BTZHour", info.hour);
                        requestData.put("BTZMinute", info.minute);
                        requestData.put("BTZDir", info.direction);
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // ********* "G" request data (userProfile) **********
            if (userProfile.getTimeZoneDetails() != null) {
                // Same layout as the B block, filled from the other profile's birth data and place
                // details.
                JSONObject geoInfo = userProfile.getTimeZoneDetails();

                requestData.put("GBirthday", gbDay);
                requestData.put("GBirthMonth", gbMonth);
                requestData.put("GBirthYear", gbYear);
                requestData.put("GBirthHour", gbHour);
                requestData.put("GBirthMinute", gbMinute);
                requestData.put("GBirthPlace", userProfile.getBirthPlace());
                requestData.put("GName", userProfile.getName());

                if (geoInfo != null) {
                    requestData.put("GCorrection", geoInfo.getInt("timeCorrection"));
                    requestData.put("GLatDegree", geoInfo.getInt("latitude_deg"));
                    requestData.put("GLatMinute", geoInfo.getInt("latitude_min"));
                    requestData.put("GLatDir", geoInfo.getString("lat_dir"));
                    requestData.put("GLongDegree", geoInfo.getInt("longitude_deg"));
                    requestData.put("GLongMinute", geoInfo.getInt("longitude_min"));
                    requestData.put("GLongDir", geoInfo.getString("long_dir"));

                    TimeZoneInfo info = TimeZoneInfo.parse(geoInfo.getString("time_zone"));
                    requestData.put("GTZHour", info.hour);
                    requestData.put("GTZMinute", info.minute);
                    requestData.put("GTZDir", info.direction);

                }


            }

            // Reached only when no JSONException escaped; otherwise inputData stays null.
            inputData = requestData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return inputData;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
