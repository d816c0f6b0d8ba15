// Stand-in for Google Maps' StreetViewPanoramaView, a renderer that is not rebuilt: a plain
// placeholder that says the panorama's position and shows no imagery.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StreetViewPanoramaView extends FrameLayout {

    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
        TextView text = new TextView(context);
        text.setText("街景 " + options.position);
        addView(text);
    }
}
