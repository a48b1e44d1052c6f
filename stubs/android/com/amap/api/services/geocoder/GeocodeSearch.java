/*
 * Stand-in for the AMap search SDK (com.amap.api.services), kept to the members this app calls: reverse
 * geocoding hands on to android.location.Geocoder.
 * getFromLocationAsyn looks the point up with the Geocoder on a background thread and answers on the main
 * thread, with rCode 0 when the lookup ran (the address is null when nothing was found) and 1 when it failed.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				RegeocodeAddress address = null;
				int rCode = 0;
				try {
					List<Address> list = new Geocoder(mContext).getFromLocation(query.point.getLatitude(),
							query.point.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
						address = new RegeocodeAddress(list.get(0).getAddressLine(0));
					}
				} catch (Exception e) {
					rCode = 1;
				}
				final RegeocodeResult result = new RegeocodeResult(address);
				final int code = rCode;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onRegeocodeSearched(result, code);
						}
					}
				});
			}
		}.start();
	}
}
