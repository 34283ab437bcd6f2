// Stand-in for Google Maps' Marker: a marker kept on the stand-in map (position, title, icon,
// anchor, alpha, draggable) until removed; a change redraws the map view.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final View view;
    /**
     * The anchor is fixed by the MarkerOptions it was built from. This stub has no setAnchor,
     * which the library's Marker has.
     */
    public final float anchorU, anchorV;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float alpha;
    private boolean draggable;

    public Marker(MarkerOptions options, List<Marker> map, View view) {
        this.map = map;
        this.view = view;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        position = options.position;
        title = options.title;
        icon = options.icon;
        alpha = options.alpha;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        view.invalidate();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }
}
