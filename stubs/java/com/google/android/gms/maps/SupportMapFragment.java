// Stand-in for the maps API's SupportMapFragment: a support-v4 fragment (inflated from a layout's
// <fragment> tag) whose view is a plain View and whose map is the GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        getMap().view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.setMyLocationEnabled(false);
            map.view = null;
        }
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        // Unlike the real getMap, this gives a map even before onCreateView has run.
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }
}
