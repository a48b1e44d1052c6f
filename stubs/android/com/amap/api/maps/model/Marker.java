/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. A marker the map holds; its info window is shown and hidden by the map.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap mMap;
	private final String mId;
	private final MarkerOptions mOptions;

	public Marker(AMap map, String id, MarkerOptions options) {
		mMap = map;
		mId = id;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}
}
