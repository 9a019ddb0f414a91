/*
 * Stores profiles in SQLite through SQLiteOpenHelper at schema version 1. Reads go through query,
 * which maps each cursor row to a UserProfile by column position. Writes go through toValues,
 * which maps the other way and leaves out the id. Every public call opens the database and closes
 * the helper before returning, so callers can create a helper for each use.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvorio.dailyhoroscope.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/** The saved birth profiles, one row each in the profiles table; each call closes what it opened. */
public class UserDatabaseHelper extends SQLiteOpenHelper {
  private static final String TABLE = "profiles";
  /**
   * The order matters: query reads the cursor by index, so id must stay at 0 and response at 9.
   */
  private static final String[] COLUMNS = {"id", "name", "dob", "tob", "place", "gender", "language",
      "style", "input", "response"};

  public UserDatabaseHelper(Context context) {
    super(context, "profiles.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT ids start at 1 and are not reused, so 0 never names a stored row.
    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
        + " dob TEXT, tob TEXT, place TEXT, gender TEXT, language TEXT, style TEXT, input TEXT,"
        + " response TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Version 1 is the only schema so far.
  }

  public List<UserProfile> getAllUsers() {
    return query(null, null);
  }

  /** The profile with this id, or null when there is none. */
  public UserProfile getUser(long id) {
    // Matches the primary key, so the list holds at most one profile.
    List<UserProfile> users = query("id = ?", String.valueOf(id));
    return users.isEmpty() ? null : users.get(0);
  }

  public boolean userExists(String name) {
    // An exact, case-sensitive match on the stored name; the column is not unique, so two profiles
    // may share a name.
    return !query("name = ?", name).isEmpty();
  }

  /** Returns the new row's id, or 0 when the insert fails. */
  public long insertUser(UserProfile profile) {
    // The id in the profile is ignored because toValues leaves it out, and SQLite's -1 failure
    // code is turned into 0.
    long id = getWritableDatabase().insert(TABLE, null, toValues(profile));
    close();
    return id == -1 ? 0 : id;
  }

  /** Returns the number of rows updated. */
  public int updateUser(UserProfile profile) {
    // Rewrites every column except id; 0 means no row had that id.
    int rows = getWritableDatabase().update(TABLE, toValues(profile), "id = ?",
        new String[] {String.valueOf(profile.getId())});
    close();
    return rows;
  }

  private List<UserProfile> query(String selection, String argument) {
    List<UserProfile> users = new ArrayList<>();
    // A null selection with a null argument returns every row, and results are always sorted by
    // id.
    Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection,
        argument == null ? null : new String[] {argument}, null, null, "id");
    while (cursor.moveToNext()) {
      UserProfile profile = new UserProfile();
      profile.setId(cursor.getLong(0));
      profile.setName(cursor.getString(1));
      profile.setDateOfBirth(cursor.getString(2));
      profile.setTimeOfBirth(cursor.getString(3));
      profile.setPlaceOfBirth(cursor.getString(4));
      profile.setGender(cursor.getString(5));
      profile.setLanguage(cursor.getString(6));
      profile.setHoroscopeStyle(cursor.getString(7));
      profile.setInputData(cursor.getString(8));
      profile.setServerResponse(cursor.getString(9));
      users.add(profile);
    }
    cursor.close();
    close();
    return users;
  }

  private ContentValues toValues(UserProfile profile) {
    ContentValues values = new ContentValues();
    values.put("name", profile.getName());
    values.put("dob", profile.getDateOfBirth());
    values.put("tob", profile.getTimeOfBirth());
    values.put("place", profile.getBirthPlace());
    values.put("gender", profile.getGender());
    values.put("language", profile.getLanguage());
    values.put("style", profile.getRegionIndex());
    values.put("input", profile.getProfileData());
    values.put("response", profile.getServerResponse());
    return values;
  }
}
