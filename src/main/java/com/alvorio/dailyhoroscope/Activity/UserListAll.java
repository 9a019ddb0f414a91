/*
 * Loads all saved profiles through UserDatabaseHelper in id order and lists their names. The
 * choice goes back through the static UserProfile current user id rather than through the result
 * intent. Adding a profile runs UserAddNew for a result, and any OK answer from it is passed
 * straight back to this screen's caller.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.UserProfile;
import com.alvorio.dailyhoroscope.utilities.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a saved profile: a tap makes it the current user id and returns RESULT_OK. The add button
 * creates a profile, which comes back picked.
 */
public class UserListAll extends BaseActivity {
  /**
   * Refilled on every onCreate; list positions index it directly because the adapter's names are
   * built from it in the same order.
   */
  public static List<UserProfile> profiles;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_list_all);
    profiles = new UserDatabaseHelper(this).getAllUsers();
    List<String> names = new ArrayList<>();
    for (UserProfile profile : profiles) {
      names.add(profile.getName());
    }
    ListView list = findViewById(R.id.profile_list);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserProfile.setCurrentUserId(profiles.get(position).getId());
        setResult(RESULT_OK);
        finish();
      }
    });
    findViewById(R.id.add_profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UserListAll.this, UserAddNew.class);
        intent.putExtra("CONTEXT", 1005);
        startActivityForResult(intent, 1005);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The request code is not checked, so any OK result closes this screen with the same data; a
    // cancelled add leaves the list open.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
