/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), kept to the members this app calls: the map keeps its
 * markers and camera and draws nothing. Its view takes taps: a tap near a marker (by the camera's Web Mercator
 * projection) is a marker click, which, unless the listener takes it, shows the info window of a marker with
 * a title (the adapter's view, added on top of the map); any other tap is a map click, and a press held for the
 * long-press time is a long click, each with the point under the finger. "My location" activates the location
 * source, whose first fix centres the camera (the zoom as it is).
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/** 点中标记的距离（像素） */
	private static final float TOUCH_SLOP = 48;

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mMarkerCount;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
	private FrameLayout mView;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;
	private OnMapLongClickListener mMapLongClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private Marker mInfoMarker;
	private View mInfoView;
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mLocated;

	private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!mLocated) { // the own position is not drawn; the first fix centres the camera
				mLocated = true;
				mCamera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), mCamera.zoom);
			}
		}
	};

	View createView(Context context) {
		mView = new FrameLayout(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// A drag ends as a tap here. The real map pans on a drag and reports no click.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A long press counts only when the finger lifts, while AMap reports it as the
					// press is held.
					tap(event.getX(), event.getY(),
							event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout());
				}
				return true;
			}
		};
		return mView;
	}

	private void tap(float x, float y, boolean longPress) {
		if (longPress) {
			if (mMapLongClickListener != null) {
				mMapLongClickListener.onMapLongClick(fromScreen(x, y));
			}
			return;
		}
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			float[] p = toScreen(marker.getPosition());
			if (Math.hypot(p[0] - x, p[1] - y) <= TOUCH_SLOP) {
				if ((mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker))
						&& marker.getTitle() != null) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	private double worldSize() {
		return 256 * Math.pow(2, mCamera.zoom);
	}

	private static double mercatorX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double mercatorY(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private float[] toScreen(LatLng p) {
		double size = worldSize();
		return new float[] {
				(float) (mView.getWidth() / 2 + (mercatorX(p) - mercatorX(mCamera.target)) * size),
				(float) (mView.getHeight() / 2 + (mercatorY(p) - mercatorY(mCamera.target)) * size) };
	}

	private LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double mx = mercatorX(mCamera.target) + (x - mView.getWidth() / 2) / size;
		double my = mercatorY(mCamera.target) + (y - mView.getHeight() / 2) / size;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, mx * 360 - 180);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "Marker" + (++mMarkerCount), options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		hideInfoWindow(mInfoMarker);
		mMarkers.clear();
	}

	public void showInfoWindow(Marker marker) {
		hideInfoWindow(mInfoMarker);
		// Without an adapter this stub shows no window, where AMap draws a default one with the
		// marker's title.
		if (mInfoWindowAdapter == null || mView == null) {
			return;
		}
		View view = mInfoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			view = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
			mInfoMarker = marker;
			mInfoView = view;
		}
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == mInfoMarker) {
			mView.removeView(mInfoView);
			mInfoMarker = null;
			mInfoView = null;
		}
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.position;
	}

	/** nothing is drawn, so the style is not kept */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocationEnabled) {
			return;
		}
		mMyLocationEnabled = enabled;
		if (mLocationSource != null) {
			if (enabled) {
				mLocationSource.activate(mMyLocationListener);
			} else {
				mLocationSource.deactivate();
			}
		}
	}
}
