// Stand-in for Google Maps' MapView (a map service no registry here serves): a plain FrameLayout
// holding one GoogleMap stand-in, handed to getMapAsync's callback on the main thread. It draws no
// map and no tiles: on a plain background, each polyline as a line in its colour and width and over
// them each marker's icon (drawable resource) at its projected point, by its anchor and alpha. A tap
// on a marker (within 24dp of its position) calls the marker click listener, a tap elsewhere the map
// click listener; pressing a draggable marker and moving drags it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private Marker pressed;
    private Point down;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Empty, like the other lifecycle methods here. The library's MapView needs these calls
     * forwarded from the host to create and show its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8EAE6);
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            Point last = null;
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null)
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                last = p;
            }
        }
        for (Marker marker : map.markers) {
            Drawable icon = getContext().getDrawable(marker.getIcon().resourceId).mutate();
            Point p = projection.toScreenLocation(marker.getPosition());
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            int left = p.x - Math.round(marker.anchorU * w), top = p.y - Math.round(marker.anchorV * h);
            icon.setBounds(left, top, left + w, top + h);
            icon.setAlpha(Math.round(marker.getAlpha() * 255));
            icon.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Picks the nearest marker position within 24dp of the touch. The library instead hits a
     * marker by the area of its drawn icon.
     */
    private Marker markerAt(Point at) {
        Marker hit = null;
        double best = 24 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - at.x, p.y - at.y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Point at = new Point((int) ev.getX(), (int) ev.getY());
        boolean moved = down != null && Math.hypot(at.x - down.x, at.y - down.y) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = at;
                pressed = markerAt(at);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null && pressed.isDraggable() && map.markerDragListener != null && (dragging || moved)) {
                    if (!dragging)
                        map.markerDragListener.onMarkerDragStart(pressed);
                    dragging = true;
                    pressed.setPosition(map.getProjection().fromScreenLocation(at));
                    map.markerDragListener.onMarkerDrag(pressed);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The result of onMarkerClick is ignored. In the library, a false result also
                // centres the camera on the marker and opens its info window.
                if (dragging)
                    map.markerDragListener.onMarkerDragEnd(pressed);
                else if (!moved && pressed != null && map.markerClickListener != null)
                    map.markerClickListener.onMarkerClick(pressed);
                else if (!moved && pressed == null && map.mapClickListener != null)
                    map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(at));
                pressed = null;
                down = null;
                break;
        }
        return true;
    }
}
