/*
 * Stand-in for AMap's old location SDK 1.x (com.amap.api.location), which no registry serves in this form.
 * It hands on to android.location.LocationManager: requesting updates registers with it ("lbs", AMap's network
 * locating, is the network provider), and each Location it reports is looked up with android.location.Geocoder
 * on a background thread, then given to the listener on the main thread as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final Context mContext;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener inner = mListeners.get(listener);
		if (inner == null) {
			inner = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					locate(location, listener);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					listener.onStatusChanged(provider, status, extras);
				}

				@Override
				public void onProviderEnabled(String provider) {
					listener.onProviderEnabled(provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onProviderDisabled(provider);
				}
			};
			mListeners.put(listener, inner);
		}
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		mManager.requestLocationUpdates(name, minTime, minDistance, inner, Looper.getMainLooper());
	}

	private void locate(final Location location, final AMapLocationListener listener) {
		new Thread() {
			@Override
			public void run() {
				final AMapLocation aLocation = new AMapLocation(location);
				// The extras carry only "desc", the Geocoder's first address line, and stay null
				// when it finds none. AMap fills "desc" from its own lookup.
				aLocation.setExtras(null);
				try {
					List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						Address address = list.get(0);
						aLocation.city = address.getLocality() == null ? "" : address.getLocality();
						aLocation.district = address.getSubLocality() == null ? "" : address.getSubLocality();
						if (address.getAddressLine(0) != null) {
							Bundle extras = new Bundle();
							extras.putString("desc", address.getAddressLine(0));
							aLocation.setExtras(extras);
						}
					}
				} catch (Exception e) {
					// 没有地址也照样报告位置
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListeners.containsKey(listener)) {
							listener.onLocationChanged(aLocation);
						}
					}
				});
			}
		}.start();
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener inner = mListeners.remove(listener);
		if (inner != null) {
			mManager.removeUpdates(inner);
		}
	}

	public void destory() {
		for (LocationListener inner : mListeners.values()) {
			mManager.removeUpdates(inner);
		}
		mListeners.clear();
	}
}
