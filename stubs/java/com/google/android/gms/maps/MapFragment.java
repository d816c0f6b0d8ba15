// Stand-in for Google Maps' MapFragment (play-services-maps is not served here); a renderer that
// is not rebuilt. Its view is a plain frame: no tiles are drawn, only open info windows are shown.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMapOptions options;
    private GoogleMap map;

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        map = new GoogleMap(frame, options == null ? null : options.camera);
        return frame;
    }

    /** The map once the fragment's view exists, else null. */
    public GoogleMap getMap() {
        return map;
    }
}
