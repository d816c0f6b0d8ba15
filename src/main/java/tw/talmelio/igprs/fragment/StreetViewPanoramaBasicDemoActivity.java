/*
 * Full-screen Street View for a point given as the intent's lat and lng double extras; a missing
 * extra counts as 0, so no extras opens at 0,0.
 */
package tw.talmelio.igprs.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

/**
 *  街景畫面：開在傳入的 lat, lng
 */
public class StreetViewPanoramaBasicDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LatLng position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        setContentView(new StreetViewPanoramaView(this, new StreetViewPanoramaOptions().position(position)));
    }
}
