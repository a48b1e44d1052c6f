/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. The map asks its location source for the own position once "my location" is enabled.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
