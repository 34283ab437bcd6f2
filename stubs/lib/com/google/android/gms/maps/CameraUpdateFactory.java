// Stand-in for Google Maps' CameraUpdateFactory: camera moves to a position, a point and zoom, or
// the zoom that fits bounds (with padding) into the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate() {
            CameraPosition apply(GoogleMap map) {
                return camera;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return newCameraPosition(new CameraPosition(target, zoom, 0, 0));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(GoogleMap map) {
                double n = Projection.y(bounds.northeast.latitude), s = Projection.y(bounds.southwest.latitude);
                double w = Projection.x(bounds.southwest.longitude), e = Projection.x(bounds.northeast.longitude);
                double tile = Projection.TILE * map.view.getResources().getDisplayMetrics().density;
                // A view that has not been sized gives no error here, while the Maps library
                // throws IllegalStateException for a zero-sized map.
                double fit = Math.min((map.view.getWidth() - 2 * padding) / ((e - w) * tile),
                        (map.view.getHeight() - 2 * padding) / ((s - n) * tile));
                float zoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
                return new CameraPosition(new LatLng(Projection.lat((n + s) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2), zoom, 0, 0);
            }
        };
    }
}
