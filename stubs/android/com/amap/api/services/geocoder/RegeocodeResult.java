/*
 * Stand-in for the AMap search SDK (com.amap.api.services), kept to the members this app calls: reverse
 * geocoding hands on to android.location.Geocoder.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
