/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
