// Stand-in for Google Maps' Polyline: the points it joins, its colour and width.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private float width;

    public Polyline(PolylineOptions options) {
        this.points = options.points;
        this.color = options.color;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
