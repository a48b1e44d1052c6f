/*
 * Lets the user pick a shop position on an AMap map and returns it together with its address. A
 * long press stores the point, marks it and asks for confirmation; confirming, or tapping
 * text_ok_lg, runs a reverse geocode. The geocoded address fills text_current_location_1 and
 * enables the header confirm button, which returns result code 2 with the address and the point.
 * The map's own location layer is fed by locationSource, which starts AMap location updates when
 * the map activates it and stops them on deactivate, also called from onDestroy. The confirmation
 * dialog and the loading dialog share the single dialog field.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class SelectLocationActivity extends BaseFragmentActivity {

	private ImageView head_left;
	private ImageView head_right;
	private TextView head_title;
	public AMap aMap;
	TextView text_current_location;
	TextView text_current_location_1;
	TextView text_ok_lg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocation);

		initView();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates and releases the location proxy when the screen is destroyed.
		locationSource.deactivate();
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);

		head_title.setText("选择商家的位置");
		// Stays disabled until a reverse geocode for the current point succeeds, so a point cannot
		// be returned without an address.
		head_right.setEnabled(false);

		head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("BUSINESS_LOCATION",
						text_current_location_1.getText().toString());
				intent.putExtra("LATLNG", latLng1);
				// Returns result code 2 with the extras BUSINESS_LOCATION, the geocoded address
				// text, and LATLNG, the chosen point, which putExtra accepts because LatLng is
				// Parcelable.
				setResult(2, intent);
				finish();
			}
		});
		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back));
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(SelectLocationActivity.this);
			}
		});

		text_current_location = (TextView) findViewById(R.id.text_current_location);
		text_current_location_1 = (TextView) findViewById(R.id.text_current_location_1);
		text_ok_lg = (TextView) findViewById(R.id.text_ok_lg);
		text_ok_lg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLocation();

			}
		});
	}

	/**
	 * Holds whichever dialog is showing, confirmation or loading. Each path dismisses it and sets
	 * it to null before the next dialog takes the field.
	 */
	Dialog dialog;

	/**
	 * With no chosen point, it shows only a hint. Otherwise it shows a loading dialog and starts
	 * an asynchronous reverse geocode of latLng1, whose callback dismisses that dialog before it
	 * handles the result.
	 */
	private void getLocation() {
		if (latLng1 == null) {
			ToastUtil.show(this, "请选择长按地图上的坐标，选择店铺所在的位置.");
		} else {
			dialog = LoadingDialog.show(this, "正在获取地理位置...");
			GeocodeSearch geocodeSearch = new GeocodeSearch(this);
			geocodeSearch
					.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							// An rCode of 0 is treated as success; any other code shows a generic
							// location error.
							if (rCode == 0) {
								// The address is used only when the result, its address object and
								// the formatted address are all non-null. Otherwise a no-result
								// message is shown and the confirm button stays disabled.
								if (result != null
										&& result.getRegeocodeAddress() != null
										&& result.getRegeocodeAddress()
												.getFormatAddress() != null) {
									String addressName = result
											.getRegeocodeAddress()
											.getFormatAddress();
									text_current_location_1.setText(addressName);
									head_right.setImageDrawable(getResources()
											.getDrawable(R.drawable.img_ok));
											((TextView) findViewById(R.id.head_right_text)).setText("确定");
									head_right.setEnabled(true);
									ToastUtil.show(
											SelectLocationActivity.this,
											addressName);
								} else {
									ToastUtil.show(
											SelectLocationActivity.this,
											"地位坐标无结果..");
								}
							} else {
								ToastUtil.show(SelectLocationActivity.this,
										"定位错误..");
							}
						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {

							// Only reverse queries are sent from this class, but this callback
							// still clears the loading dialog.
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					});

			LatLonPoint latLonPoint = new LatLonPoint(0, 0);
			latLonPoint.setLatitude(latLng1.latitude);
			latLonPoint.setLongitude(latLng1.longitude);
			// Searches within 200 metres of the point, using AMap coordinates.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP); // 经纬度
			geocodeSearch.getFromLocationAsyn(query);
		}
	}

	private void init() {
		// The map is set up only once, on the first call, while aMap is still null.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_fragment)).getMap();
			aMap.getUiSettings().setLogoPosition(1);
			aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning false leaves the marker click unconsumed.
					return false;
				}
			});
			aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng latLng) {
					// Each long press replaces the previous point. It disables confirm until a new
					// address is fetched, clears every marker, adds one at the new point, then
					// asks the user to confirm it.
					latLng1 = latLng;
					head_right.setEnabled(false);// 新的位置要重新获取地址后才能确定
					text_ok_lg.setVisibility(View.VISIBLE);
					String s = "当前位置坐标: " + latLng.latitude + "  "
							+ latLng.longitude;
					text_current_location.setText(s);
					aMap.clear();
					aMap.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_map_block2)));
					showOk(s);
				}
			});
			setUpMap();
		}
	}

	/**
	 * OK dismisses this dialog and nulls the field before getLocation stores the loading dialog
	 * there. Cancel keeps the point, so text_ok_lg can still fetch its address later.
	 */
	private void showOk(String ok_content) {
		MyDialog myDialog = new MyDialog();
		dialog = myDialog.showMyDialog(this);
		myDialog.text_title.setText("确定当前点击的位置吗？");
		myDialog.text_msg.setText(ok_content);
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				getLocation();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	/**
	 * Styles the my-location marker and attaches locationSource. Enabling the location layer lets
	 * the map call activate on it.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.strokeWidth(0.1f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// 设置定位资源
		aMap.setLocationSource(locationSource);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
	}

	/**
	 * The point chosen by the last long press; it stays null until the first press, which
	 * getLocation checks for.
	 */
	LatLng latLng1;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * activate keeps the map's listener and creates the proxy only while none exists, requesting
	 * "lbs" updates at most every 5000 ms or 10 m of movement. deactivate drops the listener,
	 * unregisters the updates, destroys the proxy and nulls it, so a later activate starts fresh.
	 */
	LocationSource locationSource = new LocationSource() {

		@Override
		public void activate(OnLocationChangedListener onLocationChangedListener) {
			mListener = onLocationChangedListener;
			if (mAMapLocationManager == null) {
				LogDebug.d("开始定位ding");
				mAMapLocationManager = LocationManagerProxy
						.getInstance(MyApplication.mContext);
				try {
					mAMapLocationManager.requestLocationUpdates(
							"lbs", 5000, 10,
							aMapLocationListener);
				} catch (Exception e) {

				}
			}
		}

		@Override
		public void deactivate() {
			System.out.println("地图  deactivate  ");
			mListener = null;
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(aMapLocationListener);
				mAMapLocationManager.destory();
			}
			mAMapLocationManager = null;
		}
	};
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Only this AMapLocation overload passes fixes on, to the listener the map gave to
			// activate; the plain Location callbacks do nothing.
			mListener.onLocationChanged(aMapLocation);
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

}
