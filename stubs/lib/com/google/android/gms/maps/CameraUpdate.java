// Stand-in for Google Maps' CameraUpdate: works out the camera a move leads to on a given map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
