/*
 * Shows nearby coupon offers either as a scrolling list or as pins on an AMap map, with a tab
 * strip of coupon categories whose drop-down picks a subcategory. On start the fragment fetches
 * the category tree in the background and rebuilds the pager adapter so the tabs match it. The
 * map's location source starts AMap location updates; each new fix is stored in
 * MyApplication.locationData and triggers a nearby-coupon fetch through MyTask. MyTask's result
 * fills the shared list field, and both MyBaseAdapter and the map markers read from it. Each
 * marker's title holds its index into that list, which is how the info window finds its row.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PoupCouponList;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.Categories;
import cn.teltebex.wenling.managerData.info.CategoriesRoot;
import cn.teltebex.wenling.managerData.info.NearByMerchant;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogDebug;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseFragmet {
    private ImageView head_left, head_right, head_img_toggle;
    private LinearLayout map_layout;
    private LinearLayout lay_list;
    private TabPageIndicator indicator;
    private ViewPager viewpager;
    private Dialog mLoadingDialog;
    private CategoriesRoot mCategoriesRoot;
    private PoupCouponList mPoupCouponList;
    /**
     * Top-level categories from loadMeun. The list is empty until the fetch succeeds, and while it
     * is empty the pager shows a single blank tab.
     */
    public List<Categories> categories = new ArrayList<>();
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    /**
     * Set to true when the toggle makes the list visible and to false when it makes the map
     * visible; MyTask reads it to decide whether to show its loading dialog.
     */
    boolean currentShowMap = true;
    /**
     * Cleared on the first switch to the map, so the camera is centred on the stored location only
     * that first time.
     */
    boolean isFistMap = true;
    public AMap aMap;
    ImageView img_location_myplace;
    /**
     * Marker whose info window was built most recently; a plain map click hides that window.
     */
    Marker mMarker;
    LayoutInflater inflater;

    /**
     * 定位需要的数据
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created in activate and destroyed and nulled in deactivate, so a null value means location
     * updates are not running.
     */
    private LocationManagerProxy mAMapLocationManager;
    LinearLayout lay_locationLoading;

    /**
     * Built once and installed again on every drawMarker call, because aMap.clear() comes first
     * there.
     */
    private CustomInfoWindowAdapter infoWindowAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_couponlist, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Shared by list rows and map info windows; RGB_565 decoding and the memory and disc
        // caches apply to both.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_loading) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_loading_fail) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 创建配置过得DisplayImageOption对象
        // initView must run first, because it looks up listview and the other views used on the
        // next lines.
        initView();
        // Obtains the map once and installs the location source; this starts location updates.
        init();
        adapter = new MyBaseAdapter();
        listview.setAdapter(adapter);
        if (infoWindowAdapter == null) {
            infoWindowAdapter = new CustomInfoWindowAdapter();
        }
        // MyBaseAdapter.getView inflates its rows with this field.
        inflater = LayoutInflater.from(getActivity());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                    // The clicked position is shifted down by one before indexing list, so the
                    // first data row is expected at position 1 and position 0 is never used as an
                    // index.
                    intent.putExtra("coupon_id", list.get(position-1).delivery_id);
                    IntentUtil.start_activity(getActivity(), intent);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are fetched only while none have been parsed yet, so coming back to this
        // fragment after a successful load does not fetch them again.
        if (mCategoriesRoot == null)
            loadMeun();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // Stops location updates and releases the location manager before the map fragment is
        // removed.
        locationSource.deactivate();
        try {
            // The map fragment is held by getFragmentManager(), not the child manager, so it is
            // removed explicitly when this fragment is destroyed.
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_fragment_);
            if (fragment != null)
                getFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (IllegalStateException e) {
            // A commit after the state has been saved throws IllegalStateException; here that case
            // is only logged, and the map fragment is left in place.
            LogDebug.d("地图 奔溃...");
        }
    }

    /**
     * Some views come from the activity layout and others from this fragment's own view, so this
     * must run after onCreateView has returned a view.
     */
    private void initView() {
        head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
        head_right = (ImageView) getView().findViewById(R.id.head_right_img);
        head_img_toggle = (ImageView) getActivity().findViewById(R.id.head_img_toggle);
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_ticket));
        map_layout = (LinearLayout) getView().findViewById(R.id.map_layout);
        lay_list = (LinearLayout) getView().findViewById(R.id.lay_list);
        listview = (PullToRefreshListView) getView().findViewById(R.id.listview);
        img_location_myplace = (ImageView) getActivity().findViewById(R.id.img_location_myplace);
        lay_locationLoading= (LinearLayout) getActivity().findViewById(R.id.lay_locationLoading);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingFragmentActivity) getActivity()).toggle();
            }
        });
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user of type 1 goes to MyCouponCenterActivity and every other type
                // goes to MyCouponActivity2. Without a token a login prompt is shown instead.
                if (Utility.hasToken()) {
                    YLSession session=new YLSession(getActivity());
                    if(session.getUserType()==1)
                    IntentUtil.start_activity(getActivity(), MyCouponCenterActivity.class);
                    else
                        IntentUtil.start_activity(getActivity(), MyCouponActivity2.class);
                } else {
                    MyDialog myDialog = new MyDialog();
                    dialog = myDialog.showMyDialog(getActivity());
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each dialog button dismisses the dialog and clears the reference, so
                            // a second tap cannot dismiss it twice.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            IntentUtil.start_activity(getActivity(), LoginActivity.class);
                        }
                    });
                    myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            }
        });
        head_img_toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the press is acted on, using its x position within the image.
                        // Returning false leaves the event unconsumed.
                        head_img_toggleAction(event.getX(), event.getY());
                        break;
                }
                return false;
            }
        });
        indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
        // This first adapter is built while categories is still empty, so it shows one untitled
        // tab until notifyData replaces it.
        couponListAdapetr = new CouponListAdapetr(getChildFragmentManager());
        viewpager.setAdapter(couponListAdapetr);
        indicator.setViewPager(viewpager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogDebug.d(" 点击的 。。。onPageSelected" + position + "  ");
                // Both selecting a tab and tapping the current tab again open that category's
                // subcategory drop-down.
                showMenu(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                LogDebug.d(" 点击的 。。。onTabReselected" + position + "  ");
                showMenu(position);
            }
        });

        img_location_myplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres the map on the last stored fix; changeMyPlace ignores the call while
                // the latitude is still 0.
                changeMyPlace(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng);
            }
        });
    }

    /**
     * Any open drop-down is closed first, so at most one is showing. An index past the loaded
     * categories does nothing.
     */
    private void showMenu(final int i) {
        if (mPoupCouponList != null) {
            mPoupCouponList.dismiss();
            mPoupCouponList = null;
        }
        if (i >= categories.size()) {// 类别还没加载到，只有一个空的标签
            return;
        }
        mPoupCouponList = new PoupCouponList(getActivity(), categories.get(i).sub_categories);
        // The popup is anchored directly below the tab indicator.
        mPoupCouponList.showAsDropDown(getActivity().findViewById(R.id.indicator), 0, 0);
        mPoupCouponList.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogDebug.d("点击" + categories.get(i).sub_categories.get(position).toString());
                mPoupCouponList.dismiss();
                mPoupCouponList = null;
                // Fetches page 1 of the chosen subcategory. MyTask receives empty latitude and
                // longitude strings on this path.
                loadCouponByID("1", categories.get(i).sub_categories.get(position).category_id);
            }
        });


    }

    /**
     * A press on the left half of the toggle image shows the list and a press on the right half
     * shows the map. For example, with a width of 120, x = 40 is below 60 and picks the list. Each
     * branch acts only when it changes the current state.
     */
    private void head_img_toggleAction(float x, float y) {
        int head_img_toggle_with = head_img_toggle.getMeasuredWidth();
        if (x < (head_img_toggle_with / 2)) {
            if (!currentShowMap) {
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.button_list_coupon));
                map_layout.setVisibility(View.GONE);
                lay_list.setVisibility(View.VISIBLE);
                currentShowMap = true;
            }
        } else {
            if (currentShowMap) {
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.button_map_coupon));
                map_layout.setVisibility(View.VISIBLE);
                lay_list.setVisibility(View.GONE);
                currentShowMap = false;
                // The first switch to the map centres the camera on the stored fix; later switches
                // keep whatever view the user left.
                if (isFistMap)
                    changeMyPlace(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng);
                isFistMap = false;
            }
        }
    }


    /**
     * Fetches the category tree off the UI thread with a loading dialog showing. Every completion
     * path dismisses and clears that dialog.
     */
    private void loadMeun() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = YouLe.getCategoriesAll(MyApplication.mContext);
                LogDebug.d(new String(result));
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                // An empty response, or one that does not begin with "999", leaves the categories
                // unchanged, so onStart will try again next time.
                if (OtherUtil.isNullOrEmpty(s)) {
                    return;
                }
                if (s != null && s.startsWith("999")) {
                    // The three-character prefix is stripped before the rest is parsed as JSON
                    // into CategoriesRoot.
                    mCategoriesRoot = JSONObject.parseObject(s.substring(3), CategoriesRoot.class);
                    LogDebug.d(mCategoriesRoot.toString());
                    if (mCategoriesRoot != null) {
                        // The field is replaced rather than filled, and the pager adapter and
                        // showMenu read it on each call.
                        categories = mCategoriesRoot.categories;
                        notifyData();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground, so the dialog is already showing
                // while the request runs.
                mLoadingDialog = LoadingDialog.show(getActivity(), "正在加载..");
            }
        }.execute("");
    }


    /**
     * A new pager adapter is built so that the tab count and titles are recomputed from
     * categories. The indicator is then rebound and redrawn.
     */
    private void notifyData() {
        if (mCategoriesRoot.categories != null) {
            LogDebug.d("开始改变数据.." + categories.size());
            couponListAdapetr = new CouponListAdapetr(getChildFragmentManager());
            viewpager.setAdapter(couponListAdapetr);
            indicator.setViewPager(viewpager);
            indicator.notifyDataSetChanged();
        }
    }

    private void init() {
        // Runs only while aMap is unset, so the map listeners and the location source are
        // installed once.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_fragment_)).getMap();
            aMap.getUiSettings().setLogoPosition(1);
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default marker-click handling.
                    return false;
                }
            });

            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Hides the info window of the last rendered marker when empty map area is
                    // tapped.
                    if (mMarker != null)
                        mMarker.hideInfoWindow();
                }
            });
            setUpMap();
        }
    }

    /**
     * 设置定位图标
     */
    private void setUpMap() {
        // Styles the own-location dot, then installs locationSource. Enabling the my-location
        // layer afterwards causes the map to call activate.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.strokeWidth(0.1f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        aMap.setLocationSource(locationSource);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * The map drives this source: it calls activate when the my-location layer is enabled.
     * onDestroy also calls deactivate directly.
     */
    LocationSource locationSource = new LocationSource() {


        @Override
        public void activate(OnLocationChangedListener listener) {
            // Stored so that each fix can be passed back to the map for the location dot.
            mListener = listener;
            // A second activate while a manager exists keeps the current listener but starts no
            // new requests.
            if (mAMapLocationManager == null) {
                LogDebug.d("开始定位ing");
                mAMapLocationManager = LocationManagerProxy.getInstance(MyApplication.mContext);
                try {
                    // Requests updates from the "lbs" provider with a 5000 ms interval and a 10 m
                    // distance threshold, delivered to aMapLocationListener.
                    mAMapLocationManager.requestLocationUpdates(
                            "lbs", 5000, 10, aMapLocationListener);
                } catch (Exception e) {
                    // 定位请求失败时不做处理
                }

            }

        }


        @Override
        public void deactivate() {
            System.out.println("地图  deactivate  ");
            // Clears the listener and stops updates. Nulling the manager lets a later activate
            // start again.
            mListener = null;
            if (mAMapLocationManager != null) {
                mAMapLocationManager.removeUpdates(aMapLocationListener);
                mAMapLocationManager.destory();
            }
            mAMapLocationManager = null;

        }
    };


    /**
     * Only the AMapLocation callback does any work; the provider callbacks and the plain Location
     * overload are left empty.
     */
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The fix goes to the map first, so the location dot moves even when no reload
            // follows.
            mListener.onLocationChanged(aMapLocation);
            double mlatitude = aMapLocation.getLatitude();
            double mlongitude = aMapLocation.getLongitude();
            // The first fix swaps the locating indicator for the recentre button.
            lay_locationLoading.setVisibility(View.GONE);
            img_location_myplace.setVisibility(View.VISIBLE);
            // A stored latitude and longitude of 0 mean no fix has been kept yet. A later fix
            // reloads only if either coordinate differs exactly; for example, a repeat of the same
            // values returns without loading.
            if (MyApplication.locationData.geoLat != 0 && MyApplication.locationData.geoLng != 0) {//已经定位过，这次再定位
                if (MyApplication.locationData.geoLat == mlatitude && MyApplication.locationData.geoLng == mlongitude) {//定位地址没有变
                    return;
                } else {
                    MyApplication.locationData.geoLat = mlatitude ;
                    MyApplication.locationData.geoLng = mlongitude ;
                    loadLocationData();
                }
            } else {
                MyApplication.locationData.geoLat = mlatitude ;
                MyApplication.locationData.geoLng = mlongitude ;
                loadLocationData();
            }
            LogDebug.d("  " + MyApplication.locationData.geoLng + "  " + MyApplication.locationData.geoLng);
        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };
    /**
     * Only the first MyTask may show a loading dialog; onPostExecute clears this flag whether or
     * not the request succeeds.
     */
    boolean isFirst = true;
    /**
     * Page sent with location-based fetches. A page-1 result replaces list, and any other page
     * appends to it.
     */
    int mPage = 1;
    boolean isShowMap=true;

    private void loadLocationData() {
        // Fetches nearby coupons for the stored fix, then centres the camera on it.
        getNearByMerchant(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng, mPage);
        changeMyPlace(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng);
    }

    private void loadCouponByID(String page,String category_id) {
        // Without a 3G or Wi-Fi connection, a toast is shown and no request is made.
        if (OtherUtil.is3gWifi(MyApplication.mContext)) {
            new MyTask().execute( "", "",page+"",category_id);
        } else {
            ToastUtil.show(MyApplication.mContext, R.string.net_no);
        }
    }

    private void getNearByMerchant(double latitude, double longitude, int page) {
        // Fetches only while list is empty, so once results exist a new fix only moves the camera.
        // Category id "0" is sent on this path.
        if(list == null || list.size()<=0){
            if (OtherUtil.is3gWifi(MyApplication.mContext)) {
                new MyTask().execute( ""+latitude, ""+longitude, "" + page,"0");
            } else {
                ToastUtil.show(MyApplication.mContext, R.string.net_no);
            }
        }
    }

    /**
     * Arguments are positional: latitude, longitude, page and category id, all as strings.
     */
    private class MyTask extends AsyncTask<String, String, String> {
        Dialog loadingDialog;

        @Override
        protected String doInBackground(String... strings) {
            String latitude = strings[0];
            String longitude = strings[1];
            String page = strings[2];
            String cid = strings[3];
            return YouLe.getNearByMerchant(MyApplication.mContext, page, latitude, longitude, cid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only on the first request and only while the map, not the
            // list, is showing.
            if (!currentShowMap && isFirst) {
                loadingDialog = LoadingDialog.show(getActivity());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // Cleared before the response is checked, so even a failed first request turns off
            // later loading dialogs.
            isFirst = false;
            if (s != null && s.startsWith("999")) {
                // After the three-character prefix is stripped, the "coupons" array of the JSON
                // object is parsed into NearByMerchant items.
                List<NearByMerchant> merchantsLists = JSONObject.parseArray(JSONObject.parseObject(s.substring(3)).getString("coupons"), NearByMerchant.class);
                if (mPage == 1) {
                    // On page 1 an empty result keeps the previous list, but the list view and
                    // markers are still refreshed.
                    if (merchantsLists != null && merchantsLists.size() > 0) {
                        list = merchantsLists;
                    }
                    notifyDataChange();
                } else {
                    // An empty later page steps mPage back by one, so the same page number is used
                    // again next time.
                    if (merchantsLists.size() == 0)
                        mPage--;
                    else {
                        if (merchantsLists != null && merchantsLists.size() > 0) {
                            list.addAll(merchantsLists);
                        }
                        notifyDataChange();
                    }
                }
            }
        }
    }

    /**
     * Shared by the list adapter and the map. Row i and the marker titled "i" refer to the same
     * item.
     */
    List<NearByMerchant> list = new ArrayList<>();
    /**
     * Makes the first camera move use zoom 15; later moves keep the current zoom.
     */
    boolean isFirstZoom=true;

    /**
     * The list is refreshed first, then the markers are redrawn. changeMyPlace comes last because
     * aMap.clear() in drawMarker also removes its location pin.
     */
    private void notifyDataChange() {
        adapter.notifyDataSetChanged();
        drawMarker();
        changeMyPlace(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng);
    }

    private void drawMarker() {
        // Removes every marker, including any pins that changeMyPlace added earlier.
        aMap.clear();
        int mark_ico;
        int listSize = list.size();
        if (list != null && listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                NearByMerchant data = list.get(i);
                // Picks the pin icon by category. Ids -1 and 1, and any id without its own case,
                // use the diet pin.
                switch (data.category_id) {
                    case -1:
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                    case 1:
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                    case 2:
                        mark_ico = R.drawable.img_nearby_pin_shop;
                        break;
                    case 3:
                        mark_ico = R.drawable.img_nearby_pin_entertainment;
                        break;
                    case 4:
                        mark_ico = R.drawable.img_nearby_pin_beauty;
                        break;
                    case 5:
                        mark_ico = R.drawable.img_nearby_pin_marry;
                        break;
                    case 6:
                        mark_ico = R.drawable.img_nearby_pin_motion;
                        break;
                    case 7:
                        mark_ico = R.drawable.img_nearby_pin_hotels;
                        break;
                    case 8:
                        mark_ico = R.drawable.img_nearby_pin_life;
                        break;
                    default:
                        mark_ico = R.drawable.img_nearby_pin_diet;
                        break;
                }
                // The location array is read as longitude at index 0 and latitude at index 1.
                // LatLng takes latitude first.
                LatLng latLng = new LatLng(data.location[1],data.location[0]);
                // The title is the item's index as text; render parses it back to find the item.
                aMap.addMarker(new MarkerOptions().position(latLng).title("" + i)
                        .icon(BitmapDescriptorFactory
                                .fromResource(mark_ico)));
            }
        }
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // The my-location layer is enabled again after the clear.
        aMap.setMyLocationEnabled(true);
    }

    /**
     * A latitude of exactly 0 is treated as no fix and does nothing. Otherwise the camera moves to
     * the point and a location_marker pin is added there.
     */
    private void changeMyPlace(double latitude, double longitude) {
        if (latitude != 0) {
            LatLng latLng = new LatLng(latitude, longitude);
            float mZoom;
            if (isFirstZoom) {
                // The first move zooms to 15; each later move reads the camera's current zoom, so
                // the user's zoom is kept.
                mZoom = 15;
                isFirstZoom = false;
            }else
                mZoom = aMap.getCameraPosition().zoom;
            CameraPosition myPlace = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(mZoom)
                    .build();
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(myPlace));
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.location_marker)));
        }
    }

    /**
     * 地图附近商家小提示
     */
    class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
        /**
         * One view is inflated when the adapter is built and reused for every marker. Building it
         * needs getActivity(), which is why the adapter is created in onActivityCreated.
         */
        View mContents = getActivity().getLayoutInflater().inflate(R.layout.map_coupon, null);

        public CustomInfoWindowAdapter() {

        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Fills the shared view for this marker and records the marker so a map click can hide
            // its window.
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
         * 自定义infowinfow窗口
         */
        private void render(Marker marker, View mContents) {
            ImageView img = (ImageView) mContents.findViewById(R.id.img);
            TextView text_name = (TextView) mContents.findViewById(R.id.text_name);
            TextView text_merchant_name = (TextView) mContents.findViewById(R.id.text_merchant_name);
            LinearLayout lay_root = (LinearLayout) mContents.findViewById(R.id.lay_root);
            // The marker title is the item's index in list, as set in drawMarker.
            int postion = Integer.parseInt(marker.getTitle());
            final NearByMerchant data = list.get(postion);
            // An image is requested only when the item has a URL.
            if (!TextUtils.isEmpty(data.image_url)) {
                imageLoader.displayImage(data.image_url, img, options);
            }
            text_name.setText(data.name);
            text_merchant_name.setText(data.merchant_name);
            // Tapping the window opens the coupon detail for this item's delivery_id.
            lay_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                    intent.putExtra("coupon_id", data.delivery_id);
                    IntentUtil.start_activity(getActivity(), intent);
                }
            });
        }


    }

    /**
     * Rows come straight from list. getItem and getItemId return placeholders and are not used in
     * this class.
     */
    private class MyBaseAdapter extends BaseAdapter {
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
            // New rows get a ViewHolder stored as their tag, and recycled rows reuse it, so each
            // view is looked up once per row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_my_coupon_detail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            NearByMerchant data = list.get(i);
            // With an empty URL no image is requested for this row.
            if (!TextUtils.isEmpty(data.image_url)){
                imageLoader.displayImage(data.image_url, holder.img_left, options);
            }

            holder.text_title.setText(data.name);
            holder.text_address.setText(data.address);
            holder.text_distance.setText(data.distance);
            return convertView;
        }
    }

    /**
     * Caches the four child views of one list row.
     */
    class ViewHolder {
        public TextView text_title;
        public ImageView img_left;
        public TextView text_address;
        public TextView text_distance;

        public ViewHolder(View view) {
            img_left = (ImageView) view.findViewById(R.id.img_left);
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_address = (TextView) view.findViewById(R.id.text_address);
            text_distance = (TextView) view.findViewById(R.id.text_distance);
        }
    }

    private CouponListAdapetr couponListAdapetr;

    /**
     * One page per category, with at least one page so the indicator has a tab before categories
     * arrive; that tab's title is "".
     */
    private class CouponListAdapetr extends FragmentPagerAdapter {

        public CouponListAdapetr(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Every page is the same empty placeholder fragment. Category content is chosen
            // through the drop-down instead.
            return new CategotiesDetailFragemnt();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.size() == 0 ? "" : categories.get(position).name;
        }

        @Override
        public int getCount() {
            return categories.size() == 0 ? 1 : categories.size();
        }
    }

    /**
     * Page content for each category tab; it only inflates its layout.
     */
    public static class CategotiesDetailFragemnt extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_categoties_detail, null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
}
