/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps). Maps are not
 * rebuilt here; see SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
