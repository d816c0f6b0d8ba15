// Stand-in for Google Maps' BitmapDescriptor: a drawable resource id, or 0 for a default marker
// of the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
