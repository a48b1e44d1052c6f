/*
 * Shows coupons from merchants near the device, as AMap pins or as a pull-to-refresh list,
 * switched by tapping either half of a header image. The map's location source starts AMap
 * updates; the first fix requests page 1, and every fix recenters the camera and marks the
 * position. MyTask fetches a page in the background and replaces or extends the shared list.
 * notifyDataChange then refreshes the adapter, draws one pin per entry and re-adds the position
 * marker. Each pin's title holds its list index, which the info window adapter parses back to find
 * its entry.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.NearByMerchant;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NearByCouponActivity extends BaseFragmentActivity {
    private static final String TAG = "Co";
    private ImageView head_left, head_img_toggle;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    LinearLayout map_layout;
    LinearLayout lay_list;
    ImageView img_location_myplace;
    PullToRefreshListView listview;
    MyBaseAdapter adapter;
    /**
     * Page number of the last page requested. Pull-to-refresh resets it to 1, reaching the last
     * row increments it, and an empty later page decrements it back.
     */
    int mPage = 1;
    /**
     * Shared by the adapter, the pins and the info windows. A pin's title is an index into this
     * list, so pins are redrawn after every change to it.
     */
    List<NearByMerchant> list = new ArrayList<NearByMerchant>();
    boolean isShowMap = true;
    /**
     * True while a MyTask is running. Both list triggers check it, so only one page request runs
     * at a time.
     */
    boolean isLoadingNextPage = false;
    /**
     * Whether the map (true) or the list (false) is showing. It only changes in
     * head_img_toggleAction.
     */
    boolean currentShowMap = true;
    public AMap aMap;
    private CustomInfoWindowAdapter infoWindowAdapter;
    /**
     * Last fix from aMapLocationListener. While both coordinates are still 0, no fix has arrived,
     * and refresh and paging do nothing.
     */
    double latitude;
    double longitude;
    /**
     * 地图locationResource
     */
    LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener listener) {
            // The map's own listener; it draws the location layer when onLocationChanged forwards
            // each fix to it.
            mListener = listener;
            // The null check stops a second activate from opening another manager; deactivate sets
            // it back to null so a later activate can start again.
            if (mAMapLocationManager == null) {
                mAMapLocationManager = LocationManagerProxy.getInstance(NearByCouponActivity.this);
                try {
                    // Asks for updates every 5000 ms or every 10 metres of movement, delivered to
                    // aMapLocationListener.
                    mAMapLocationManager.requestLocationUpdates(
                            "lbs", 5000, 10, aMapLocationListener);
                } catch (Exception e) {
                    log("地图异常。。。。。");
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
        public void onLocationChanged(Location location) {
            log("onLocationChanged ");
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            log("onStatusChanged ");
        }

        @Override
        public void onProviderEnabled(String s) {
            log("onProviderEnabled ");
        }

        @Override
        public void onProviderDisabled(String s) {
            log("onProviderDisabled ");
        }

        // Handles each AMap fix: it passes the fix to the map layer, stores the coordinates and
        // recenters the map. Only the first fix loads page 1, because MyTask clears isFirst when
        // it finishes.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            log("onLocationChanged ");
            mListener.onLocationChanged(aMapLocation);
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            if (isFirst) {// 之后的定位只更新位置，下拉刷新时按新位置重新加载
                getNearByMerchant(latitude, longitude, mPage);
            }
            changeMyPlace(latitude,longitude);
        }
    };

    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    Marker mMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_nearby_coupon);
        // Loading and empty-URL placeholders, a failure image, and memory and disk caching.
        // RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Views must be bound before init and before the adapter is attached to listview.
        initView();
        init();
        adapter = new MyBaseAdapter();
        listview.setAdapter(adapter);
        if (infoWindowAdapter == null) {
            // Created here but only installed on the map in drawMarker, which runs after the first
            // page of data arrives.
            infoWindowAdapter = new CustomInfoWindowAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an event count through EventStatistics each time the screen comes to the front.
        EventStatistics.kUMNearybyCouponCount(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates and releases the manager while the screen is in the background.
        locationSource.deactivate();
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        Drawable left = getResources().getDrawable(R.drawable.img_back);
        head_left.setImageDrawable(left);
        head_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(NearByCouponActivity.this);
            }
        });
        head_img_toggle = (ImageView) findViewById(R.id.head_img_toggle);
        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        lay_list = (LinearLayout) findViewById(R.id.lay_list);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        img_location_myplace = (ImageView) findViewById(R.id.img_location_myplace);
        head_img_toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        head_img_toggleAction(event.getX(), event.getY());
                        break;
                }
                // Returns false, so the touch still passes on to the view's normal handling.
                return false;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 跳转至详情
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(NearByCouponActivity.this, CouponDetailInfoActivity.class);
                    // Subtracts one because the pull-to-refresh list counts its header row in the
                    // click position. For example, the first coupon arrives as position 1 and maps
                    // to index 0.
                    intent.putExtra("coupon_id", list.get(position - 1).delivery_id);
                    IntentUtil.start_activity(NearByCouponActivity.this, intent);
                }
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新" + isLoadingNextPage + "  " + mPage);
                // Skips the reload if a request is already running or no fix has arrived yet.
                // Either way onRefreshComplete is called, so the refresh indicator stops.
                if (!isLoadingNextPage && latitude != 0 && longitude != 0) {
                    mPage = 1;
                    getNearByMerchant(latitude, longitude, mPage);
                } else {
                    listview.onRefreshComplete();
                }
            }
        });
        listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                log("下一页" + isLoadingNextPage + "  " + mPage);
                // mPage is raised before the request. MyTask lowers it again if that page comes
                // back empty.
                if (!isLoadingNextPage && latitude != 0 && longitude != 0) {
                    mPage++;
                    getNearByMerchant(latitude, longitude, mPage);
                }
            }
        });
    }

    /**
     * Touches left of the middle show the map, others show the list. For example, with a width of
     * 200, x = 50 is below 100 and picks the map. Nothing changes if the chosen view is already
     * showing.
     */
    private void head_img_toggleAction(float x, float y) {
        int head_img_toggle_with = head_img_toggle.getMeasuredWidth();
        if (x < head_img_toggle_with / 2) {// 显示地图
            if (!currentShowMap) {
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.img_coupon_map));
                map_layout.setVisibility(View.VISIBLE);
                lay_list.setVisibility(View.GONE);
                currentShowMap = true;
            }
        } else {// 显示列表
            if (currentShowMap) {
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.img_coupon_list));
                map_layout.setVisibility(View.GONE);
                lay_list.setVisibility(View.VISIBLE);
                currentShowMap = false;
            }
        }
    }

    private void init() {
        if (aMap == null) {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            // Runs only once, while aMap is null. It needs the map fragment from the layout set in
            // onCreate.
            aMap = fragment.getMap();
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false lets the map run its default marker-click handling.
                    return false;
                }
            });
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng lng) {
                    // mMarker is the marker whose info window was last built, so a tap on empty
                    // map closes it.
                    if (mMarker != null) {
                        mMarker.hideInfoWindow();
                    }
                }
            });
            setUpMap();
        }

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        // Turning on the location layer below makes the map call locationSource.activate, which
        // starts the fixes.
        aMap.setLocationSource(locationSource);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位

    }

    boolean isFirstZoom = true;

    /**
     * 改变位置
     */
    private void changeMyPlace(double latitude, double longitude) {
        LatLng location = new LatLng(latitude, longitude);
        float mZoom;
        // The first call zooms to 15. Later calls keep the user's current zoom level and only move
        // the centre.
        if (isFirstZoom) {
            mZoom = 15f;
            isFirstZoom = false;
        } else {
            mZoom = aMap.getCameraPosition().zoom;
        }
        CameraPosition position = new CameraPosition.Builder().target(
                location).zoom(mZoom).build();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        // 在新的位置添加一个marker
        aMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
    }

    /**
     * 请求数据
     */
    private void getNearByMerchant(double latitude, double longitude, int page) {
        // Sends the request only when the device has a network connection. Otherwise it shows the
        // no-network message and leaves the list as it is.
        if (OtherUtil.is3gWifi(this)) {
            new MyTask().execute(latitude + "", longitude + "", page + "");
        } else {
            ToastUtil.show(this, R.string.net_no);
        }

    }

    /**
     * Order matters: drawMarker clears the whole map, so changeMyPlace must come after it to put
     * the position marker back.
     */
    private void notifyDataChange() {
        adapter.notifyDataSetChanged();
        drawMarker();
        changeMyPlace(latitude, longitude);
    }

    /**
     * 绘制坐标
     */
    private void drawMarker() {
        // Removes every overlay, including old pins and the position marker, before drawing pins
        // for the current list.
        aMap.clear();
        int mark_ico;
        int listSize = list.size();
        if (list != null && listSize > 0) {
            for (int i = 0, j = listSize; i < j; i++) {
                NearByMerchant data = list.get(i);
                log(">>>>>>>" + data);
                // Picks a pin icon by category id. -1 and any unknown id use the same icon as
                // category 1.
                switch (data.category_id) {
                    case 1://美食
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                    case 2://购物
                        mark_ico = R.drawable.img_nearby_pin_shop;
                        break;
                    case 3://娱乐
                        mark_ico = R.drawable.img_nearby_pin_entertainment;
                        break;
                    case 4://美发
                        mark_ico = R.drawable.img_nearby_pin_beauty;
                        break;
                    case 5://婚纱摄影
                        mark_ico = R.drawable.img_nearby_pin_marry;
                        break;
                    case 6://运动健身
                        mark_ico = R.drawable.img_nearby_pin_motion;
                        break;
                    case 7://酒店预订
                        mark_ico = R.drawable.img_nearby_pin_hotels;
                        break;
                    case 8://便民生活
                        mark_ico = R.drawable.img_nearby_pin_life;
                        break;
                    case -1:// 全部
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                    default:
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                }
                // The location array is read as longitude first, then latitude. For example,
                // {120.1, 30.2} is placed at latitude 30.2, longitude 120.1.
                LatLng location = new LatLng(data.location[1], data.location[0]);
                // The title is the entry's list index as text; render parses it back to find the
                // entry shown in the info window.
                aMap.addMarker(new MarkerOptions().position(location).title("" + i).icon(BitmapDescriptorFactory.fromResource(mark_ico)));
            }
        }
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setMyLocationEnabled(true);

    }

    /**
     * 弹窗设置
     */
    class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
        /**
         * A single inflated view is reused for every info window, so each render overwrites the
         * previous contents.
         */
        View mContents = getLayoutInflater().inflate(R.layout.map_coupon, null);

        @Override
        public View getInfoWindow(Marker marker) {
            // Recording the marker lets a tap on the map close this window later.
            render(marker, mContents);
            mMarker = marker;
            return mContents;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            mMarker = marker;
            return mContents;
        }

        /**
         * 弹窗设置
         */
        private void render(Marker marker, View mContents) {
            ImageView img = (ImageView) mContents.findViewById(R.id.img);
            TextView text_name = (TextView) mContents.findViewById(R.id.text_name);
            TextView text_merchant_name = (TextView) mContents.findViewById(R.id.text_merchant_name);
            LinearLayout lay_root = (LinearLayout) mContents.findViewById(R.id.lay_root);
            // Depends on the title set in drawMarker and on list not having changed since the pins
            // were drawn.
            int postion = Integer.parseInt(marker.getTitle());
            final NearByMerchant data = list.get(postion);
            // Without a URL no image is loaded, so a reused view keeps the last image it showed.
            if (!TextUtils.isEmpty(data.image_url)) {
                imageLoader.displayImage(data.image_url, img, options);
            }
            text_name.setText(data.name);
            text_merchant_name.setText(data.merchant_name);
            // A new listener is set on each render, so a tap opens the detail screen for the entry
            // shown right now.
            lay_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 跳转
                    Intent intent = new Intent(NearByCouponActivity.this, CouponDetailInfoActivity.class);
                    intent.putExtra("coupon_id", data.delivery_id);
                    IntentUtil.start_activity(NearByCouponActivity.this, intent);
                }
            });
        }
    }

    /**
     * listView 适配器
     */
    private class MyBaseAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_my_coupon_detail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NearByMerchant data = list.get(i);
            // As in render, a row with no image URL keeps whatever image the recycled view last
            // showed.
            if (!TextUtils.isEmpty(data.image_url)) {
                imageLoader.displayImage(data.image_url, holder.img_left, options);
            }
            log(">>>" + data);
            holder.text_title.setText(data.name);
            holder.text_address.setText(data.address);
            holder.text_distance.setText(data.distance);

            return convertView;
        }
    }

    /**
     * viewholder
     */
    class ViewHolder {
        public ImageView img_left;
        public TextView text_title;
        public TextView text_address;
        public TextView text_distance;

        public ViewHolder(View convertView) {
            img_left = (ImageView) convertView.findViewById(R.id.img_left);
            text_title = (TextView) convertView.findViewById(R.id.text_title);
            text_address = (TextView) convertView.findViewById(R.id.text_address);
            text_distance = (TextView) convertView.findViewById(R.id.text_distance);

        }
    }

    /**
     * 网络请求
     */
    private class MyTask extends AsyncTask<String, String, String> {
        Dialog loadingDialog;

        @Override
        protected String doInBackground(String... strings) {
            String latitude = strings[0];
            String longitude = strings[1];
            String page = strings[2];
            // The three execute arguments arrive as strings in the order latitude, longitude,
            // page, and are passed on in the order page, latitude, longitude.
            return YouLe.getNearByMerchant(getApplicationContext(), page, latitude, longitude, "0");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the work starts, so list triggers that fire during the request are
            // ignored.
            isLoadingNextPage = true;
            // The blocking dialog is shown only when isShowMap is false and no request has
            // finished yet.
            if (!isShowMap && isFirst)
                loadingDialog = LoadingDialog.show(NearByCouponActivity.this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isLoadingNextPage = false;
            listview.onRefreshComplete();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Cleared whatever the result, so later location fixes only recenter the map and never
            // reload.
            isFirst = false;
            if (result != null) {
                // A result is handled only if it starts with "999"; the rest of the string is
                // parsed as JSON holding a "coupons" array. Any other result, or null, leaves the
                // list and pins unchanged.
                if (result.startsWith("999")) {
                    JSONObject jsonObject = JSONObject.parseObject(result.substring(3));
                    String coupons = jsonObject.getString("coupons");
                    List<NearByMerchant> merchantsLists = JSONObject.parseArray(coupons, NearByMerchant.class);
                    if (mPage == 1) {
                        // An empty first page keeps the old list but still redraws the pins and
                        // the position.
                        if (merchantsLists != null && merchantsLists.size() > 0) {
                            list = merchantsLists;
                        }
                        notifyDataChange();
                    } else {
                        if (merchantsLists == null || merchantsLists.size() == 0) {
                            // Undoes the increment from onLastItemVisible, so the next scroll to
                            // the end asks for the same page again.
                            mPage--;
                        } else {
                            if (merchantsLists != null && merchantsLists.size() > 0) {
                                list.addAll(merchantsLists);
                            }
                            notifyDataChange();
                        }
                    }

                }
            }
        }

    }

    boolean isFirst = true;

    /**
     * Discards its arguments, so the log calls in this class have no effect.
     */
    private void log(String... msg) {
    }
}
