// Stand-in: a place that the place picker returned, with its address and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
  private final CharSequence address;
  private final LatLng latLng;

  public Place(CharSequence address, LatLng latLng) {
    this.address = address;
    this.latLng = latLng;
  }

  /** The place's id names its coordinates, so that getPlaceById can answer it. */
  public String getId() {
    return latLng.latitude + "," + latLng.longitude;
  }

  public CharSequence getAddress() {
    // Null for places that getPlaceById builds, where a real place carries its address.
    return address;
  }

  public LatLng getLatLng() {
    return latLng;
  }
}
