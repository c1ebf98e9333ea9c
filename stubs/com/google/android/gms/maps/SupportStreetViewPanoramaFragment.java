/*
 * Stand-in for Google Maps (not available here): the fragment that holds a Street View panorama. Its
 * view is a TextView in which the panorama shows its position.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportStreetViewPanoramaFragment extends Fragment {

    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        panorama = new StreetViewPanorama(view);
        return view;
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
