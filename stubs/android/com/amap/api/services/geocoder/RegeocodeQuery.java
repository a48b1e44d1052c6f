/*
 * Stand-in for the AMap search SDK (com.amap.api.services), kept to the members this app calls: reverse
 * geocoding hands on to android.location.Geocoder.
 * The point to look up; the radius and coordinate type are left to the Geocoder.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
