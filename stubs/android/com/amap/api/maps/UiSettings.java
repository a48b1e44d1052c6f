/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. The map's own controls: none are drawn, so their settings are not kept.
 */
package com.amap.api.maps;

public class UiSettings {

	public void setLogoPosition(int position) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
