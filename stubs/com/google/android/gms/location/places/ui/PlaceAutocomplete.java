// Stand-in: the place picker. Its intent opens the picker; the picked place comes back in the
// result intent as EXTRA_ADDRESS and EXTRA_LAT_LNG.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
  public static final String ACTION_PICK = "com.google.android.gms.location.places.ui.PICK_PLACE";
  public static final String EXTRA_ADDRESS = "address";
  public static final String EXTRA_LAT_LNG = "lat_lng";
  public static final String EXTRA_STATUS = "status";

  /** The picked place, or null when the result holds none. */
  public static Place getPlace(Context context, Intent result) {
    LatLng latLng = result.getParcelableExtra(EXTRA_LAT_LNG);
    return latLng == null ? null : new Place(result.getStringExtra(EXTRA_ADDRESS), latLng);
  }

  /** The picker's error status (result code 2). */
  public static Status getStatus(Context context, Intent result) {
    return result == null ? null : (Status) result.getParcelableExtra(EXTRA_STATUS);
  }

  public static class IntentBuilder {
    private final Intent intent = new Intent(ACTION_PICK);

    public IntentBuilder(int mode) {
      intent.putExtra("mode", mode);
    }

    public IntentBuilder setFilter(AutocompleteFilter filter) {
      intent.putExtra("type_filter", filter.getTypeFilter());
      return this;
    }

    public Intent build(Activity activity)
        throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
      // Never throws, ignores the activity and hands back the same intent on every call, where the
      // real builder checks Google Play services and throws when they are missing or need repair.
      return intent;
    }
  }
}
