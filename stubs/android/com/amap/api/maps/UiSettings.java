/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. The map's own controls, which are not drawn.
 */
package com.amap.api.maps;

public class UiSettings {

	private int logoPosition;
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled;

	public void setLogoPosition(int position) {
		logoPosition = position;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
