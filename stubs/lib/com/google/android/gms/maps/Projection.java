// Stand-in for Google Maps' Projection: Web Mercator between LatLng and pixels of the map view,
// from the current camera (256dp tiles, camera target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores the camera's tilt and bearing, which the library's projection applies. Only the target
 * and zoom shape the mapping here.
 */
public final class Projection {
    static final int TILE = 256;
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }

    private double scale() {
        return TILE * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    public Point toScreenLocation(LatLng point) {
        LatLng c = map.getCameraPosition().target;
        return new Point((int) Math.round((x(point.longitude) - x(c.longitude)) * scale() + map.view.getWidth() / 2.0),
                (int) Math.round((y(point.latitude) - y(c.latitude)) * scale() + map.view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng c = map.getCameraPosition().target;
        return new LatLng(lat(y(c.latitude) + (point.y - map.view.getHeight() / 2.0) / scale()),
                (x(c.longitude) + (point.x - map.view.getWidth() / 2.0) / scale()) * 360 - 180);
    }
}
