/*
 * Lists the report languages from a string array and, on a tap, forwards the extras of the intent
 * that opened this screen to the next screen. The url extra is checked again on each tap, so one
 * screen serves both the sample-report flow and the buying flow.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import av.app.timetravel.lite.R;

/**
 * The report languages. With a "url" extra a tap opens that sample report; otherwise it buys the
 * report ("sku", "reqid") in the picked language.
 */
public class LanguageList extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.language_list);
    final String[] languages = getResources().getStringArray(R.array.report_languages);
    ListView list = findViewById(R.id.language_list);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        String url = getIntent().getStringExtra("url");
        if (url != null) {
          intent = new Intent(LanguageList.this, MatchSampleReport.class);
          // The sample screen reads the address under the key "uri", not "url".
          intent.putExtra("uri", url);
        } else {
          intent = new Intent(LanguageList.this, InAppBilling.class);
          intent.putExtra("sku", getIntent().getStringExtra("sku"));
          intent.putExtra("reqid", getIntent().getStringExtra("reqid"));
          // The tapped row's text is sent as the report language; for position 2 that is the third
          // entry of the array.
          intent.putExtra("rptLang", languages[position]);
        }
        startActivity(intent);
      }
    });
  }
}
