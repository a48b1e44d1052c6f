/*
 * Stand-in for AMap's old location SDK 1.x (com.amap.api.location), which no registry serves in this form:
 * a Location of android.location.LocationManager, with the city and district found for it by the Geocoder.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String city = "";
	String district = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
