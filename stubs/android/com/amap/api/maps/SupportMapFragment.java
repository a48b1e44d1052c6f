/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. A support-v4 Fragment (declared in layouts with <fragment android:name=...>) whose view is the map's.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private AMap mMap;

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
		}
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().createView(inflater.getContext());
	}
}
