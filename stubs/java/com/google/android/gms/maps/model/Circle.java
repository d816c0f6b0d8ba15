// Stand-in for Google Maps' Circle: the project names it only as a field type.
package com.google.android.gms.maps.model;

public final class Circle {
}
