// Stand-in for Google Maps' Polyline: a line (points, colour, width) kept on the stand-in map
// until removed; removing it redraws the map view.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final View view;
    private final List<LatLng> points;
    public final int color;
    public final float width;

    public Polyline(PolylineOptions options, List<Polyline> map, View view) {
        this.map = map;
        this.view = view;
        points = options.points;
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }
}
