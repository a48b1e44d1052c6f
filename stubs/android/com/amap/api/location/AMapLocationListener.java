/*
 * Stand-in for AMap's old location SDK 1.x (com.amap.api.location), which no registry serves in this form:
 * the listener is an android.location.LocationListener that also hears located positions as AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
