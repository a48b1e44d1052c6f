/*
 * Stand-in for the AMap search SDK (com.amap.api.services), kept to the members this app calls: reverse
 * geocoding hands on to android.location.Geocoder.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
