// Stand-in: the Places APIs. getPlaceById answers the place that the picker returned, from the
// coordinates its id names; an id that names none answers an error status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Places {
  public static final Api GEO_DATA_API = new Api();
  public static final Api PLACE_DETECTION_API = new Api();

  public static final GeoDataApi GeoDataApi = new GeoDataApi() {
    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
      // The client is ignored and no Places server is asked: each id is read back as the latitude
      // and longitude that Place.getId wrote, where real ids are opaque server ids.
      List<Place> places = new ArrayList<>();
      try {
        for (String id : placeIds) {
          String[] coordinates = id.split(",");
          places.add(new Place(null, new LatLng(Double.parseDouble(coordinates[0]),
              Double.parseDouble(coordinates[1]))));
        }
      } catch (RuntimeException e) {
        return new PendingResult<>(new PlaceBuffer(new Status(CommonStatusCodes.ERROR), places));
      }
      return new PendingResult<>(new PlaceBuffer(Status.RESULT_SUCCESS, places));
    }
  };
}
