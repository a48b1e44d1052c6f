/*
 * Shows one merchant's details: on each resume a background task fetches the merchant whose id
 * came in the intent. The reply fills the logo, name, phone, address, summary and a map marker.
 * onCreate builds the image options and wires the views once, onResume starts a load, and onPause
 * cancels the running task and closes its loading dialog. The parsed merchantsDetail is shared
 * with the phone row, which dials only after a load has succeeded. The coupon row passes
 * merchant_id on to the coupon list.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.MerchantsDetail;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商家概况
 */
public class MerchantActivity extends BaseFragmentActivity {
    private ImageView head_left, head_right;
    private TextView head_title;
    /**
     * Map handle taken once from the map fragment in initView2 and reused for every camera move
     * and marker.
     */
    private AMap aMap;
    ImageView img_logo;
    TextView text_summary, text_title, text_phone_no, text_location;
    LinearLayout lay_phone, lay1;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays true until the first setLocationInMap; after that each reload keeps the zoom the map
     * already has.
     */
    boolean isFirstZoom = true;
    /**
     * Null if the launching intent has no "merchant_id" extra; it is passed as is to the detail
     * request and to the coupon list.
     */
    String merchant_id;
    /**
     * Null until a load succeeds; the phone row checks it before dialing.
     */
    MerchantsDetail merchantsDetail;
    AsyncTask<String, String, String> loadTask;// 正在加载商家信息的任务和它的加载框
    /**
     * Dialog of the most recently started task, kept here so onPause can close it from outside the
     * task.
     */
    Dialog loadingDialog;

    private String TAG = "" + String.valueOf(this.getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory each
        // decoded logo takes.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        merchant_id = getIntent().getStringExtra("merchant_id");
        // Both run after setContentView because they look up views in activity_merchant.
        initView();
        initView2();
    }

    private void loaddingData() {
        // Offline, only a toast is shown and no task starts, so loadTask keeps its previous value.
        if (OtherUtil.is3gWifi(this)) {
            loadTask = new AsyncTask<String, String, String>() {
                Dialog loadingDialog1;

                @Override
                protected String doInBackground(String... strings) {
                    return YouLe.getMerchantDetailByID(getApplicationContext(), merchant_id);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog1 = LoadingDialog.show(MerchantActivity.this);
                    // Published to the field so onPause can dismiss it; each new task overwrites
                    // the previous reference.
                    loadingDialog = loadingDialog1;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // onPostExecute does not run for a cancelled AsyncTask, so the dialog must be
                    // closed here as well.
                    loadingDialog1.dismiss();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    loadingDialog1.dismiss();
                    if (s != null) {
                        // Only replies starting with "999" are parsed: the three characters are
                        // cut off, so "999{...}" becomes "{...}" before JSON mapping. Any other
                        // non-null reply leaves the screen unchanged.
                        if (s.startsWith("999")) {
                            s = s.substring(3);
                            merchantsDetail = JSONObject.parseObject(s, MerchantsDetail.class);
                            setLocationInMap();
                            // An empty logo_url skips the loader, so img_logo keeps what it showed
                            // before.
                            if (!TextUtils.isEmpty(merchantsDetail.logo_url))
                                imageLoader.displayImage(merchantsDetail.logo_url, img_logo, options);
                            text_title.setText(merchantsDetail.name);
                            text_phone_no.setText(merchantsDetail.phone);
                            text_location.setText(merchantsDetail.address);
                            text_summary.setText(merchantsDetail.summary);
                        }
                        log(s);
                    }
                }
            }.execute();
        } else {
            ToastUtil.show(this, R.string.net_no);
        }
    }


    private void setLocationInMap() {
        // location holds longitude at index 0 and latitude at index 1, so the two are swapped when
        // building LatLng, which takes latitude first.
        log(merchantsDetail.location[0] + " " + merchantsDetail.location[1]);
        LatLng l = new LatLng(merchantsDetail.location[1], merchantsDetail.location[0]);
        float mZoom;
        // Example: the first load zooms to 15. If the user then zooms to 12 and the screen
        // resumes, the camera only recenters and stays at 12.
        if (isFirstZoom) {
            mZoom = 15;
            isFirstZoom = false;
        } else
            mZoom = aMap.getCameraPosition().zoom;
        CameraPosition myPlace = new CameraPosition.Builder()
                .target(l).zoom(mZoom)
                .build();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(myPlace));
        // A new marker is added on every successful load.
        aMap.addMarker(new MarkerOptions().position(l).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_title.setText("商家信息");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(MerchantActivity.this);
            }
        });
    }

    private void initView2() {
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment)).getMap();
            // Skipped once aMap is set, so later calls reuse the same handle and UI settings.
            aMap.getUiSettings().setLogoPosition(2);
            aMap.getUiSettings().setZoomControlsEnabled(false);

        }
        img_logo = (ImageView) findViewById(R.id.img_logo);

        text_summary = (TextView) findViewById(R.id.text_summary);
        text_phone_no = (TextView) findViewById(R.id.text_phone_no);
        text_location = (TextView) findViewById(R.id.text_location);
        text_title = (TextView) findViewById(R.id.text_title);

        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay_phone = (LinearLayout) findViewById(R.id.lay_phone);

        // Opens the coupon list for merchant_id, which works even before the details have loaded.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MerchantActivity.this, MerchantCouponListActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                IntentUtil.start_activity(MerchantActivity.this, intent);
            }
        });
        lay_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchantsDetail != null) {
                    if (TextUtils.isEmpty(merchantsDetail.phone))
                        ToastUtil.show(getApplicationContext(), "无电话号码！");
                    else {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Uri uri = Uri.parse("tel:" + merchantsDetail.phone);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                } else
                    ToastUtil.show(getApplicationContext(), "未获取到商家信息");

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so returning from the
        // dialer or coupon list reloads the details.
        loaddingData();

    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开时不再等商家信息，onResume 会重新加载
        if (loadTask != null) {
            // cancel(true) interrupts doInBackground. Dismissing here closes the dialog at once
            // rather than waiting for onCancelled, which runs only after doInBackground returns.
            loadTask.cancel(true);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Discards every message, so the log calls in this class produce no output.
     */
    private void log(String... mes) {
    }


}
