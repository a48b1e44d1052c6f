/*
 * Shows nearby road-condition posts either as a pull-to-refresh list or as markers on an AMap map,
 * switching between the two through a split toggle icon in the header. A location fix from the
 * AMap location manager is saved into MyApplication.locationData, which moves the camera and
 * starts loading page 1 of posts within 3000 m of that point through GetLocationListTask. The
 * task's result replaces or extends the shared list, which feeds RoadListAdapter for the list view
 * and drawMarkers plus CustomInfoWindowAdapter for the map. Location updates are released in
 * onPause and onDestroy and requested again in onResume, and the nested map fragment is removed
 * when the view is destroyed.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.RoadTracks;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路况列表与地图切换显示
 */
public class RoadListFragment2 extends BaseFragmet {
    private static final String TAG = "RoadListFragment";
    /**
     * What value of the message that mHandler reacts to by asking the location manager for updates
     * again.
     */
    public static final int RESTART_LOCATION = 0;
    /**
     * Posts currently shown; RoadListAdapter, drawMarkers and the info window all read from it,
     * and a successful page-1 load replaces the whole reference rather than copying into it.
     */
    private List<RoadTracks> list = new ArrayList<RoadTracks>();
    private LocationManagerProxy mAMapLocManager = null; //高德地图定位管理工具
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESTART_LOCATION:
                    // Asks for updates again only while no fix has arrived yet and the fragment is
                    // still attached, so a late message cannot restart location after the fragment
                    // is detached.
                    if (aMapLocation == null && !isDetached()) {
                        mAMapLocManager.requestLocationUpdates(
                                "lbs", 10000, 10, location);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = RESTART_LOCATION;
            mHandler.sendMessage(msg);
        }
    };
    SlidingFragmentActivity activity;
    public AMap aMap;
    private PullToRefreshListView listView; //上拉，列表控件
    private CustomInfoWindowAdapter infoWindowAdapter;
    private RoadListAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    boolean isRoad = true;
    boolean currentShowRoad = true;
    private ImageView head_left, head_right;
    private ImageView head_img_toggle; //第二行开关图标
    /**
     * Receives location fixes; only the AMapLocation overload does any work, the plain Location
     * and provider callbacks are empty.
     */
    AMapLocationListener location = new AMapLocationListener() {
        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onLocationChanged(Location arg0) {
        }

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            if (aLocation != null) {
                // Keeping the fix non-null also stops mHandler from asking for location updates
                // again.
                aMapLocation = aLocation;
                double mlatitude = aMapLocation.getLatitude();
                double mlongitude = aMapLocation.getLongitude();
                lay_locationLoading.setVisibility(View.GONE);
                img_location_myplace.setVisibility(View.VISIBLE);
                // A stored latitude or longitude of 0.0 means no position has been saved yet, so
                // the first fix always saves its coordinates and reloads.
                if (MyApplication.locationData.geoLat != 0.0 && MyApplication.locationData.geoLng != 0.0) {
                    // An unchanged position with posts already loaded returns here, so it neither
                    // reloads nor updates locationString; for example, a repeat fix at the same
                    // latitude and longitude after page 1 arrived does nothing more than hide the
                    // loading indicator.
                    if (MyApplication.locationData.geoLat == mlatitude && MyApplication.locationData.geoLng == mlongitude && !list.isEmpty()) {
                        return;
                    } else {
                        MyApplication.locationData.geoLat = mlatitude;
                        MyApplication.locationData.geoLng = mlongitude;
                        loadLocationData();
                    }
                } else {
                    MyApplication.locationData.geoLat = mlatitude;
                    MyApplication.locationData.geoLng = mlongitude;
                    loadLocationData();
                }
                // Uses the "desc" text from the fix's extras when there are any, otherwise builds
                // the label from city and district separated by a space.
                Bundle locBundle = aLocation.getExtras();
                String locationString;
                if (locBundle == null) {
                    locationString = aLocation.getCity() + " " + aLocation.getDistrict();
                } else {
                    locationString = locBundle.getString("desc");
                }
                MyApplication.locationData.locationString = locationString;
            }
        }

    };
    /**
     * Latest fix from the listener; it stays null until the first one arrives, which is what the
     * RESTART_LOCATION branch checks.
     */
    private AMapLocation aMapLocation;
    /**
     * True only until changeMyPlace runs once with a usable position, so only the first camera
     * move forces zoom level 15.
     */
    boolean isFirstZoom = true;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private DisplayImageOptions optionsHeadC; //自定义形状圆形头像 map标记点
    private RelativeLayout listview_layout, listview_lay;
    private LinearLayout map_layout;
    boolean isFirstLoading = true;
    /**
     * Page number of the last requested page, starting at 1; pull-to-refresh and a new location
     * reset it and reaching the list end increments it.
     */
    private int mPage = 1;
    public boolean isLoadingNextPage = false;//记录当前是否正在加载
    /**
     * Maps a page number to the count of posts that page returned; a later page is appended only
     * when the previous page returned exactly 50.
     */
    HashMap<Integer, Integer> hashPage = new HashMap<>();
    ProgressBar progress_roadlist;
    /**
     * Marker whose info window was last rendered, kept so a tap on the map can hide that window.
     */
    Marker mMarker;
    TextView text_location;
    ImageView img_location_myplace;
    LinearLayout lay_locationLoading;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // Inflated with a null parent, so the layout's root parameters are not applied against a
        // container; the child views are looked up later through the activity once this view is
        // attached.
        return inflater.inflate(R.layout.fragment_roadlist, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView");
        // Removes the nested map fragment with this view; committing after the activity has saved
        // its state throws IllegalStateException, which is caught and only logged.
        try {
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            if (fragment != null) {
                getFragmentManager().beginTransaction()
                        .remove(fragment).commit();
            }
        } catch (IllegalStateException e) {
            log("map 异常 " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before init and the location request, because the location callback
        // and changeMyPlace write into them.
        initView();
        // Post thumbnails: placeholder while loading or on an empty URI, a failure image on error,
        // cached in memory and on disk, decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_people_head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_people_head) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 创建配置过得DisplayImageOption对象
        optionsHeadC = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_people_head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_people_head) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer2()) // 设置成圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 创建配置过得DisplayImageOption对象
        // Creates the AMap from the map fragment before any location fix can call changeMyPlace,
        // which uses aMap without a null check.
        init();
        mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
        // Starts location updates; the 10000 and 10 arguments follow Android LocationManager's
        // style of minimum time in milliseconds and minimum distance in meters between updates.
        mAMapLocManager.requestLocationUpdates("lbs", 10000, 10, location);
        if (infoWindowAdapter == null) {
            infoWindowAdapter = new CustomInfoWindowAdapter();
        }
        // A new adapter each time the activity is created, bound to the pull-to-refresh list.
        adapter = new RoadListAdapter();
        listView.setAdapter(adapter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach");
        // The host must be a SlidingFragmentActivity; any other activity makes this cast throw
        // ClassCastException, and the header and toggle code rely on it for the sliding menu.
        this.activity = (SlidingFragmentActivity) activity;

    }

    /**
     * Stops and destroys the location manager when the fragment leaves the foreground; nulling it
     * tells onResume to build a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(location);
            mAMapLocManager.destory();
        }
        mAMapLocManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        if (mAMapLocManager == null) { //onPause 中已销毁，回到界面时重新定位
            mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
            mAMapLocManager.requestLocationUpdates("lbs", 10000, 10, location);
        }
        // Counts a traffic-page view for statistics only while attached to an activity.
        Activity activity = getActivity();
        if (activity != null) {
            EventStatistics.kUMTrafficCount(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy>>");
        // Same release as onPause; the null check covers the case where onPause already destroyed
        // the manager.
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(location);
            mAMapLocManager.destory();
        }
        mAMapLocManager = null;
        super.onDestroy();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map object is created and configured once; later calls keep the existing instance
        // and its listeners.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getFragmentManager()
                    .findFragmentById(R.id.map_fragment)).getMap();
            aMap.getUiSettings().setLogoPosition(1);
            // Returning false leaves the map's default marker-click handling in place, which shows
            // the info window built by CustomInfoWindowAdapter.
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });
            // 监听地图被点击
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (mMarker != null) {
                        mMarker.hideInfoWindow();
                    }
                }
            });

        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // All views are looked up in the activity rather than in this fragment's view, so the ids
        // must be unique in the activity's whole layout.
        listview_lay = (RelativeLayout) getActivity().findViewById(R.id.listview_lay);
        progress_roadlist = (ProgressBar) getActivity().findViewById(R.id.progress_roadlist);
        head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
        head_img_toggle = (ImageView) getActivity().findViewById(R.id.head_img_toggle);
        head_right = (ImageView) getActivity().findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_add));
        listview_layout = (RelativeLayout) getActivity().findViewById(R.id.listview_layout);
        map_layout = (LinearLayout) getActivity().findViewById(R.id.map_layout);
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.listview_roadlist);
        text_location = (TextView) getActivity().findViewById(R.id.text_location);
        img_location_myplace = (ImageView) getActivity().findViewById(R.id.img_location_myplace);
        lay_locationLoading = (LinearLayout) getActivity().findViewById(R.id.lay_locationLoading);
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing a post needs a login token; without one, a dialog offers login or
                // cancel, and both buttons dismiss it and clear the inherited dialog field.
                if (Utility.hasToken()) {
                    IntentUtil.start_activity(getActivity(), RoadPublishActivity.class);
                } else {
                    MyDialog myDialog = new MyDialog();
                    dialog = myDialog.showMyDialog(getActivity());
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggle();
            }
        });
        // Only ACTION_DOWN is handled, using the touch x position to decide which half of the icon
        // was pressed; returning false leaves the event to other handlers.
        head_img_toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        head_img_toggleAction(motionEvent.getX(), motionEvent.getY());
                        break;
                }
                return false;
            }
        });
        img_location_myplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只是用户一个按钮，点击图标回到我的位置
                changeMyPlace();
            }
        });

        //下拉刷新部分
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新" + isLoadingNextPage + "  " + mPage);
                // The isLoadingNextPage check stops a refresh from starting a second task while
                // one is running; a refresh always restarts from page 1.
                if (!isLoadingNextPage) {
                    mPage = 1;
                    getItem(mPage);
                }
            }
        });
        // 当滑动列表到底的时候
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                log("下一页" + isLoadingNextPage + "  " + mPage);
                // The page is only advanced when no request is in flight, so repeated end-of-list
                // events while a page loads do not skip pages.
                if (!isLoadingNextPage) {
                    mPage++;
                    getItem(mPage);
                }
            }
        });
    }

    /**
     * 点击图标，切换显示路况 or 地图
     *
     * @param x
     * @param y
     */
    private void head_img_toggleAction(float x, float y) {
        // Treats the toggle icon as two halves: a touch left of half the measured width shows the
        // list, the right half shows the map; with a width of 200, x = 80 picks the list and x =
        // 120 the map.
        int head_img_toggle_with = head_img_toggle.getMeasuredWidth();
        log("head_img_toggleAction " + x + " " + y + " " + head_img_toggle.getMeasuredHeight() + " " + head_img_toggle.getMeasuredWidth());
        if (x < (head_img_toggle_with / 2)) {
            if (currentShowRoad == false) {
                //显示路况
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.img_roadlist_road));
                listview_layout.setVisibility(View.VISIBLE);
                map_layout.setVisibility(View.GONE);
                // With the list showing, the sliding menu can be dragged open from anywhere on the
                // screen.
                activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//全屏均可拖动
                currentShowRoad = true;
            }
        } else {
            if (currentShowRoad == true) {
                head_img_toggle.setImageDrawable(getResources().getDrawable(R.drawable.img_roadlist_map));
                listview_layout.setVisibility(View.GONE);
                map_layout.setVisibility(View.VISIBLE);
                // Entering map mode re-centres on the saved position and redraws markers, since
                // drawMarkers does nothing while the map layout is hidden.
                changeMyPlace();
                // Map mode turns off sliding-menu dragging so map gestures are not taken as menu
                // swipes.
                activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);//不允许滑动
                currentShowRoad = false;
            }
        }
    }

    /**
     * 获取位置成功后，请求热点，并处理listview
     */
    private void loadLocationData() {
        //根据当前位置，刷新地图位置
        changeMyPlace();
        // Markers drawn here come from the current list; the new page-1 request below redraws them
        // through notifyListDataChange when its result arrives.
        drawMarkers();
        //加载路况热点数据
        mPage = 1;
        // Loading always restarts from page 1 after a new position, whatever page the list had
        // reached.
        getItem(mPage);
    }

    /**
     * 更改位置到我的位置
     */
    private void changeMyPlace() {
        log("changeMyPlace   " + MyApplication.locationData);
        // Does nothing until a non-zero latitude and longitude have been saved by the location
        // listener.
        if (MyApplication.locationData != null&&MyApplication.locationData.geoLat != 0.0&&MyApplication.locationData.geoLng != 0.0) {
            // Clearing the map removes every marker, so the own-position marker and all post
            // markers are added again below.
            aMap.clear();
            LatLng latLng = new LatLng(MyApplication.locationData.geoLat, MyApplication.locationData.geoLng);
            float mZoom;
            // First move zooms to 15; later moves keep whatever zoom the user has set and only
            // change the centre.
            if (isFirstZoom) {
                mZoom = 15;
                isFirstZoom = false;
            } else {
                mZoom = aMap.getCameraPosition().zoom;
            }
            CameraPosition myPlace = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(mZoom)
                    .build();
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(myPlace));
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
            text_location.setText(MyApplication.locationData.locationString);
            drawMarkers();
        }
    }

    /**
     * 加载指定页的路况数据
     *
     * @param mPage
     */
    private void getItem(int mPage) {
        log("当前加载第" + mPage);
        // Without a 3G or WiFi connection the refresh spinner is stopped and a no-network toast is
        // shown, so the pull-to-refresh header does not stay open.
        if (OtherUtil.is3gWifi(getActivity())) {
            // A request only starts when a location object exists; the task itself still returns
            // an empty result if the longitude is 0.
            if (MyApplication.locationData != null) {
                new GetLocationListTask().execute(mPage);
            } else {
                isFirstLoading = false;
            }

        } else {
            listView.onRefreshComplete();
            ToastUtil.show(getActivity(), R.string.net_no);
        }
    }

    /**
     * 刷新路况列表，并更新地图上的标识
     */
    private void notifyListDataChange() {
        // Stops the refresh header, redraws the list and the map markers, and hides the progress
        // bar.
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
        progress_roadlist.setVisibility(View.GONE);
        // The 100 ms animation is used for its end callback, which makes the list container
        // visible once the data has been displayed.
        AlphaAnimation alphaAnimation_lay = new AlphaAnimation(0, 0);
        alphaAnimation_lay.setDuration(100);
        progress_roadlist.startAnimation(alphaAnimation_lay);
        alphaAnimation_lay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listview_lay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //更改地图上的标识
        drawMarkers();
    }

    /**
     * Adds one marker per post when the map layout is visible; a hidden map gets no markers until
     * changeMyPlace redraws on switching to map mode.
     */
    private void drawMarkers() {
       log("开始绘制 drawMarkers");
        if (map_layout.getVisibility() == View.VISIBLE) {
            log("开始绘制");
            // Marker icons by post mark: 1 uses the first icon, 7 the second, 8 the third, and any
            // other mark falls back to the first.
            int[] marker_icon = {R.drawable.traffic_map_block2, R.drawable.traffic_map_unimpeded2, R.drawable.traffic_map_ji};
            int listSize = list.size();
            log("地图上的mark 数据"+list);
            if (list != null && listSize > 0) {
                for (int i = 0, j = listSize; i < j; i++) {
                    int icon;
                    switch (list.get(i).mark) {
                        case 1:
                            icon = marker_icon[0];
                            break;
                        case 7:
                            icon = marker_icon[1];
                            break;
                        case 8:
                            icon = marker_icon[2];
                            break;
                        default:
                            icon = marker_icon[0];
                            break;
                    }
                    // The post's location array is read with index 1 as latitude and index 0 as
                    // longitude, the order the LatLng constructor expects.
                    LatLng latLng = new LatLng(list.get(i).location[1], list.get(i).location[0]);
                    // The marker title holds the post's index in the list as text, which render
                    // parses back to find the post when the info window opens.
                    aMap.addMarker(new MarkerOptions()
                            .position(latLng).title(""+i).icon(BitmapDescriptorFactory.fromResource(icon)));

                }
            }
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Supplies the info window for markers, filling one shared view from the post that the tapped
     * marker's title points to.
     */
    class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

        /**
         * A single view inflated when the adapter is created and reused for every info window, so
         * each render overwrites the previous marker's data.
         */
        View mContents = getActivity().getLayoutInflater().inflate(R.layout.map_item, null);

        @Override
        public View getInfoWindow(Marker marker) {
            // Both callbacks render into the same view and record the marker so a map click can
            // hide its window.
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

        protected void finalize() throws java.lang.Throwable{
            super.finalize();
            log("finalize");
        }

        private void render(Marker marker, View view) {
            log("点击了mark" + marker.getTitle() + "  " + marker.getId());
            ImageView img_head = (ImageView) view.findViewById(R.id.head_img);
            ImageView img_tranffic = (ImageView) view.findViewById(R.id.img_tranffic);
            TextView text_location = (TextView) view.findViewById(R.id.text_location);
            TextView text_name = (TextView) view.findViewById(R.id.text_name);
            // Converts the title back into the list index set by drawMarkers; list must still hold
            // that post, so the list should not shrink while a window is open.
            int postion = Integer.parseInt(marker.getTitle());
            RoadTracks mainInfo = list.get(postion);
            // Avatar, name and place are only written when non-empty, so an empty value leaves
            // what the shared view last showed for another marker.
            if (!TextUtils.isEmpty(mainInfo.avatar_url)) {
                imageLoader.displayImage(mainInfo.avatar_url, img_head, optionsHeadC);
            }
            if (!TextUtils.isEmpty(mainInfo.username)) {
                text_name.setText(mainInfo.username);
            }
            if (!TextUtils.isEmpty(mainInfo.place)) {
                text_location.setText(mainInfo.place);
            }
            // Traffic status icon: mark 7 and mark 1 have their own images, every other mark uses
            // the third one, the same mapping as the list rows.
            if (mainInfo.mark == 7) {
                img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_ok));
            } else if (mainInfo.mark == 1) {
                img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_du));
            } else {
                img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_ji));
            }

        }
    }

    /**
     * Holds a list row's child views so getView looks them up once per inflated row instead of on
     * every bind.
     */
    static class ViewHolder {
        ImageView img_avatar;
        ImageView img_thum;
        View img_thumbnail_empty;
        TextView text_title;
        TextView text_location, text_content;
        TextView text_distance, text_time;
        ImageView img_tranffic;
        AudioPlayButton2 audioPlayButton;
    }

    /**
     * Binds each post in list to a row, reusing recycled row views through ViewHolder.
     */
    private class RoadListAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        private AnimationDrawable animationDrawable;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its views are stored in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_road_list_5, null);

                holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
                holder.text_location = (TextView) convertView.findViewById(R.id.text_location);
                holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
                holder.text_distance = (TextView) convertView.findViewById(R.id.text_distance);
                holder.img_thumbnail_empty = convertView.findViewById(R.id.img_thumbnail_empty);
                holder.audioPlayButton = (AudioPlayButton2) convertView.findViewById(R.id.audio_play_btn);
                holder.img_tranffic = (ImageView) convertView.findViewById(R.id.img_tranffic);
                holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_thum = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call because a recycled row still shows the previous
            // post's data.
            final RoadTracks info = list.get(position);
            holder.text_title.setText(info.username);
            holder.text_location.setText(info.place);
            // The distance string is parsed and truncated to whole meters, so "152.7" is shown as
            // "152米"; a null or non-numeric value throws NumberFormatException here.
            double distance = Double.parseDouble(info.distance);
            holder.text_distance.setText((int) distance + "米");
            String time = YouLe.formatDate(info.created);
            holder.text_time.setText(time + " ");
            if (info.mark == 7) {
                holder.img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_ok));
            } else if (info.mark == 1) {
                holder.img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_du));
            } else {
                holder.img_tranffic.setImageDrawable(getResources().getDrawable(R.drawable.ing_pub_ji));
            }
            // Tapping the avatar opens the user's own profile when the post's user id matches the
            // session user, otherwise that user's space with name and id passed as extras.
            holder.img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId();
                    if (currenUserId.equals(info.user_id)) {
                        IntentUtil.start_activity(getActivity(), MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(getActivity(), intent);
                    }
                }
            });
            if (TextUtils.isEmpty(info.text)) {
                holder.text_content.setVisibility(View.GONE);
            } else {
                holder.text_content.setVisibility(View.VISIBLE);
                holder.text_content.setText(info.text);
            }
            // An audio URL shows the play button and passes it the URL with the audio length as
            // text; no URL hides the button.
            if (TextUtils.isEmpty(info.audio_url)) {
                holder.audioPlayButton.setVisibility(View.GONE);
            } else {
                holder.audioPlayButton.setVisibility(View.VISIBLE);
                holder.audioPlayButton.play(info.audio_url, ""+info.audio_time);
            }
            // Without an image URL both the thumbnail and its empty placeholder are hidden;
            // otherwise both are shown and a tap opens the full image.
            if (TextUtils.isEmpty(info.image_url)) {
                holder.img_thum.setVisibility(View.GONE);
                holder.img_thumbnail_empty.setVisibility(View.GONE);
            } else {
                holder.img_thumbnail_empty.setVisibility(View.VISIBLE);
                holder.img_thum.setVisibility(View.VISIBLE);
                holder.img_thum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_to_img(getActivity(), info.image_url);
                    }
                });
                // The size helper receives the image view, the post's width and height, and the
                // image URL, and returns the URL the loader then fetches.
                String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thum, info.width, info.height, info.image_url);
                imageLoader.displayImage(img_url_qn, holder.img_thum, options, animateImageSizeDisplayListener.setTheImageSize(info.width, info.height));

            }
            // No avatar URL falls back to the default head image; otherwise the 120-size avatar
            // URL is loaded with the rounded head options.
            if (TextUtils.isEmpty(info.avatar_url)) {
                holder.img_avatar.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
            } else {
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url), holder.img_avatar, optionsHead, animateFirstListener);

            }

            return convertView;
        }
    }

    /**
     * 获取路况列表
     */
    private class GetLocationListTask extends AsyncTask<Integer, Void, String> {
        /**
         * Posts parsed from the response in the background thread and read in onPostExecute on the
         * main thread.
         */
        private List<RoadTracks> mList;

        /**
         * Cancellation also clears the in-flight flag, otherwise refresh and next-page requests
         * would stay blocked.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoadingNextPage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the request runs, so the refresh and end-of-list
            // listeners see it straight away.
            isLoadingNextPage = true;
        }


        @Override
        protected String doInBackground(Integer... params) {
            String res = "";
            // The page comes from execute's argument; onPostExecute instead reads the fragment's
            // mPage field.
            int mPage = params[0];
            // With no saved position or a longitude of 0 the task returns an empty string, which
            // onPostExecute ignores.
            if (MyApplication.locationData == null||MyApplication.locationData.geoLng == 0) {
                return res;
            }
            int mDistance = 0;
            // The search radius is 3000 only for a positive longitude; otherwise 0 is sent.
            if (MyApplication.locationData.geoLng > 0) {
                mDistance = 3000;
            }
            // Requests up to 50 posts per page around the saved longitude and latitude; 50 is also
            // the full-page count that paging checks in hashPage.
            res = YouLe.getInfoList(getActivity(), mDistance, MyApplication.locationData.geoLng,
                    MyApplication.locationData.geoLat, mPage, 50);
            // A successful response starts with "999" followed by a JSON object whose "tracks"
            // array holds the posts; the prefix is cut off before parsing.
            if (res.startsWith("999")) {
                String tag = "tracks";
                try {
                    JSONObject jsonObjectStr = new JSONObject(res.substring(3));
                    String jsonStr = jsonObjectStr.getString(tag);
                    mList = JSONArray.parseArray(jsonStr, RoadTracks.class);
                    // The result is reduced to "999" once the posts are parsed, so onPostExecute
                    // only checks the prefix.
                    res = "999";
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error turns the result into an empty string, so nothing is changed on
                    // the main thread.
                    res = "";
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared and the refresh header closed before the result is checked, so
            // failed or empty responses still end the loading state.
            isLoadingNextPage = false;
            listView.onRefreshComplete();
            log("发表的路况列表的帖子...");
            if (!OtherUtil.isNullOrEmpty(result)) {
                if (result.startsWith("999")) {
                    //进行数据填充
                    if (mPage == 1) {
                        // An empty first page leaves the current list and hashPage untouched; a
                        // non-empty one replaces the list and records its size for page 1.
                        if (mList.size() > 0) {
                            list = mList;
                            notifyListDataChange();
                            hashPage.put(mPage, list.size());
                        }
                    } else {
                        // A later page with an empty current list moves mPage back by one and
                        // drops the result.
                        if (list.size() == 0) {
                            mPage--;
                        } else if (hashPage.get(mPage - 1) != null && hashPage.get(mPage - 1) == 50) {
                            list.addAll(mList);
                            notifyListDataChange();
                            // Records this page's own count so the page after it can apply the
                            // same full-page check.
                            hashPage.put(mPage, mList.size());
                        }
                    }
                }
            }
        }
    }

    private void log(String... msg) {
    }

}
