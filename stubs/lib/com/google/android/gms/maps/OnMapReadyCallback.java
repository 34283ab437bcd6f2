// Stand-in for Google Maps' OnMapReadyCallback (a map service no registry here serves).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
