// Stand-in: the Places lookup by place id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface GeoDataApi {
  PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
