/*
 * Shows the matching-report offer. The buy button opens LanguageList with the sku and reqid this
 * screen was started with. No url extra is passed, so the language list goes on to buying rather
 * than to a sample.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import av.app.timetravel.lite.R;

/** The offer of the matching report; buying it goes on to the report's language. */
public class MrgReportPurchase extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mrg_report_purchase);
    findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MrgReportPurchase.this, LanguageList.class);
        intent.putExtra("sku", getIntent().getStringExtra("sku"));
        intent.putExtra("reqid", getIntent().getStringExtra("reqid"));
        startActivity(intent);
      }
    });
  }
}
