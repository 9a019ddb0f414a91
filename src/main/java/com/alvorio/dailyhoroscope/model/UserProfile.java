/*
 * Plain holder for one row of the profiles table, whose fields UserDatabaseHelper maps one to one
 * to the columns, plus a static currentUserId shared by every screen. Two methods derive values:
 * getBirthDateTime parses the stored date and time together, and getTimeZoneDetails parses the
 * stored input JSON.
 */
package com.alvorio.dailyhoroscope.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved birth profile. The date of birth is kept as "dd-MM-yyyy" and the time as "HH:mm:ss".
 */
public class UserProfile {
  /** Id of the profile that a profile picker last chose; 0 when none has been picked. */
  public static long currentUserId;

  private long id;
  private String name;
  private String dateOfBirth;
  private String timeOfBirth;
  private String placeOfBirth;
  private String gender;
  private String language;
  /**
   * Kept in the style column and returned by getRegionIndex, so the two names refer to one value.
   */
  private String horoscopeStyle;
  /**
   * Kept in the input column and returned by getProfileData.
   */
  private String inputData;
  /**
   * Kept in the response column; AppUtils.getServerUserId reads its userid key.
   */
  private String serverResponse;

  public static long getCurrentUserId() {
    return currentUserId;
  }

  public static void setCurrentUserId(long id) {
    currentUserId = id;
  }

  /**
   * Has the same effect as setCurrentUserId.
   */
  public static void setSelectedId(long id) {
    setCurrentUserId(id);
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDateOfBirth() {
    return dateOfBirth;
  }

  public void setDateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
  }

  public String getTimeOfBirth() {
    return timeOfBirth;
  }

  public void setTimeOfBirth(String timeOfBirth) {
    this.timeOfBirth = timeOfBirth;
  }

  public String getBirthPlace() {
    return placeOfBirth;
  }

  public void setPlaceOfBirth(String placeOfBirth) {
    this.placeOfBirth = placeOfBirth;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  /** The chart style, "0" to "3", which is also the index of the matching region. */
  public String getRegionIndex() {
    return horoscopeStyle;
  }

  public void setHoroscopeStyle(String horoscopeStyle) {
    this.horoscopeStyle = horoscopeStyle;
  }

  /** The JSON sent to the server for this profile, time-zone details included. */
  public String getProfileData() {
    return inputData;
  }

  public void setInputData(String inputData) {
    this.inputData = inputData;
  }

  public String getServerResponse() {
    return serverResponse;
  }

  public void setServerResponse(String serverResponse) {
    this.serverResponse = serverResponse;
  }

  /** The date and time of birth; a stored value that does not parse is an IllegalStateException. */
  public Calendar getBirthDateTime() {
    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    Calendar calendar = Calendar.getInstance();
    try {
      // The date and time are joined with one space to fit the pattern, and the moment is taken in
      // the device's default time zone. A null date or time turns the text into "null ..." and so
      // also throws.
      calendar.setTime(format.parse(dateOfBirth + " " + timeOfBirth));
    } catch (ParseException e) {
      throw new IllegalStateException(e);
    }
    return calendar;
  }

  /** The input data as JSON (timeCorrection, latitude_deg ... time_zone), or null when there is none. */
  public JSONObject getTimeZoneDetails() {
    // Empty text is treated like no data, and text that is not a JSON object also gives null
    // rather than an exception.
    if (inputData == null || inputData.equals("")) {
      return null;
    }
    try {
      return new JSONObject(inputData);
    } catch (JSONException e) {
      return null;
    }
  }
}
