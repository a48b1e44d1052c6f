/*
 * Shows the coupon screen: a header button that opens the sliding menu, four tiles that each start
 * a coupon activity, and a swipeable banner strip fetched from the server. onCreate builds the
 * image options, and onActivityCreated looks up views in the host activity and wires their
 * listeners. Every onResume starts a background MyTask that fetches the banner text. MyTask hands
 * the parsed AdBanners list to notiDataChange on the main thread, which either shows the loading
 * image or installs an ImgAdAdpter. Each page is an ImgFragment that loads its picture through
 * this fragment's shared imageLoader and options, and routes taps by its type.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.AdBanners;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;

public class CouponFragment extends BaseFragmet {
    private static final String TAG = "Co";

    /**
     * Built once in onCreate and read by every ImgFragment through getParentFragment; a missing or
     * failed image shows the coupon loading drawable, and RGB_565 uses two bytes per pixel instead
     * of four for ARGB_8888.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    /**
     * Process-wide loader singleton, reached by child pages through this field rather than their
     * own lookup.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView head_left;
    private ImageView head_right;
    private TextView head_title;

    ViewPager viewPager;
    LinePageIndicator mIndicator;
    ImageView img_loading;
    RelativeLayout lay_rl;

    LinearLayout lay_root;

    RelativeLayout img_coupon_everyday;
    RelativeLayout img_coupon_mycoupon;
    RelativeLayout img_coupon_shake;
    RelativeLayout img_coupon_myfujin;
    GestureDetector mDetector;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout_ attributes are not resolved
        // against the container; the views inside are looked up later in initView.
        return inflater.inflate(R.layout.fragment_coupon2, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_coupon_log_loading)
                .showImageOnFail(R.drawable.img_coupon_log_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookup waits until here because initView searches through
        // getActivity().findViewById, which can only find these views after onCreateView's result
        // is attached to the activity's view tree.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new request, so coming back to this screen reloads the banners; an
        // earlier task is not cancelled.
        loadAd();
        Activity activity = getActivity();
        if(activity != null) {
            EventStatistics.kUMCouponCount(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView");
    }

    private void initView(){
        // Lookups walk the activity's whole view tree rather than the view returned by
        // onCreateView.
        img_loading = (ImageView) getActivity().findViewById(R.id.img_loading);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        mIndicator = (LinePageIndicator)getActivity().findViewById(R.id.indicator);
        lay_rl = (RelativeLayout)getActivity().findViewById(R.id.lay_rl);

        head_left = (ImageView)getActivity().findViewById(R.id.head_left_img);
        head_title = (TextView)getActivity().findViewById(R.id.head_title_text);
        head_right= (ImageView)getActivity().findViewById(R.id.head_right_img);
        head_title.setText("优惠劵");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
        ((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
        // The cast requires the host activity to be a SlidingFragmentActivity; any other host
        // throws ClassCastException when this is tapped.
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingFragmentActivity)getActivity()).toggle();
            }
        });

        lay_root = (LinearLayout)getActivity().findViewById(R.id.lay_root);

        img_coupon_everyday = (RelativeLayout)getActivity().findViewById(R.id.img_coupon_everyday);
        img_coupon_mycoupon = (RelativeLayout)getActivity().findViewById(R.id.img_coupon_mycoupon);
        img_coupon_myfujin = (RelativeLayout)getActivity().findViewById(R.id.img_coupon_myfujin);
        img_coupon_shake = (RelativeLayout)getActivity().findViewById(R.id.img_coupon_shake);

        img_coupon_everyday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.start_activity(getActivity(), ChouJianMarqueeActivity2.class);
            }
        });
        img_coupon_shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.start_activity(getActivity(), ShakesActivity.class);
            }
        });
        img_coupon_mycoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session's user type decides the screen: 1 opens MyCouponCenterActivity, any
                // other value opens MyCouponActivity2.
                if(new YLSession(getActivity()).getUserType()==1){
                    IntentUtil.start_activity(getActivity(),MyCouponCenterActivity.class);
                }else{
                    IntentUtil.start_activity(getActivity(), MyCouponActivity2.class);
                }
            }
        });
        img_coupon_myfujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.start_activity(getActivity(), NearByCouponActivity.class);
            }
        });
    }

    private void loadAd(){//加载广告图片
        // Without a connection no task runs and only a toast is shown, so the banner area keeps
        // whatever state it last had.
        if(OtherUtil.is3gWifi(getActivity())){
            MyTask task = new MyTask();
            task.execute();
        }else{
            ToastUtil.show(getActivity(),R.string.net_no);
        }
    }

    /**
     * Runs on the main thread from MyTask.onPostExecute. An empty list shows img_loading and hides
     * the pager container; a list of, say, three banners gets a fresh adapter with three pages,
     * and the indicator is rebound so it draws three marks.
     */
    private void notiDataChange(List<AdBanners> adBannerses){
        if(adBannerses.size()==0){
            img_loading.setVisibility(View.VISIBLE);
            lay_rl.setVisibility(View.GONE);
        }else{
            img_loading.setVisibility(View.GONE);
            lay_rl.setVisibility(View.VISIBLE);
            // The child fragment manager makes each page a nested fragment, which is what lets
            // ImgFragment reach this fragment through getParentFragment.
            ImgAdAdpter imgAdAdpter = new ImgAdAdpter(getChildFragmentManager(),adBannerses);
            viewPager.setAdapter(imgAdAdpter);
            mIndicator.setViewPager(viewPager);
        }
    }

    /**
     * Does nothing with its arguments, though callers still build their concatenated strings
     * before calling it.
     */
    private static void log(String... strings){
    }

    /**
     * Static so the framework can recreate it with the no-argument constructor; all of its state
     * comes from the arguments Bundle set by ImgAdAdpter.getItem.
     */
    public static class ImgFragment extends Fragment{
       String url;
       String banner_url;
       int type;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if(bundle!=null){
                url = bundle.getString("image_uri");
                banner_url = bundle.getString("BANNER_URL");
                // The "type" argument must be a decimal integer string, since Integer.parseInt
                // throws NumberFormatException on null or non-numeric text.
                type = Integer.parseInt(bundle.getString("type"));//1 HTML 页面
            }
            log(">>>"+url);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view =  inflater.inflate(R.layout.lay_img,null);
            ImageView  img = (ImageView)view.findViewById(R.id.img);
            // A null or empty url skips loading, leaving the ImageView as the layout defines it.
            if(!TextUtils.isEmpty(url)){
                // The cast holds because ImgAdAdpter is created with this fragment's child
                // manager, so the parent is always a CouponFragment.
                CouponFragment parent = (CouponFragment) getParentFragment();
                parent.imageLoader.displayImage(ImgURLUtils.getImg640(url), img, parent.options, parent.animateFirstListener);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    log(">>>");
                    // Type 1 opens banner_url through start_to_img; 2 and 3 open the same screens
                    // as the everyday and shake tiles; any other value, including 0 when no
                    // arguments were set, shows a toast.
                    switch (type){
                        case 1:{
                            IntentUtil.start_to_img(getActivity(),banner_url);
                            break;
                        }
                        case 2:{
                            IntentUtil.start_activity(getActivity(),ChouJianMarqueeActivity2.class);
                            break;
                        }
                        case 3:{
                            IntentUtil.start_activity(getActivity(),ShakesActivity.class);
                            break;
                        }
                        default:{
                            ToastUtil.show(getActivity(),"未找到对应的广告类型!");
                            break;
                        }

                    }
                }
            });
            return  view;
        }
    }



    /**
     * Keeps the list it is given; FragmentPagerAdapter calls getItem only for positions whose
     * fragment the manager does not already hold.
     */
    class ImgAdAdpter extends FragmentPagerAdapter{
        List<AdBanners> list;
        public ImgAdAdpter(FragmentManager fm,List<AdBanners> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int i) {
           ImgFragment imgFragment = new ImgFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_uri",list.get(i).image_url);
            bundle.putString("type",list.get(i).type);
            bundle.putString("BANNER_URL",list.get(i).banner_url);
            imgFragment.setArguments(bundle);
            return imgFragment;
        }

        @Override
        public int getCount() {
            log("list.size() " + list.size());
            // Page count follows the list size, so an empty list would give no pages, though
            // notiDataChange never builds an adapter for one.
            return list.size();
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, where touching
     * views is allowed.
     */
    class MyTask extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            return  YouLe.getBanners(MyApplication.mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            log(">>>"+s);
            // Only text that is non-empty and starts with "999" is parsed: the first three
            // characters are cut off, and the rest must be a JSON object whose "banners" field
            // holds an array of AdBanners. For example "999{"banners":[...]}" becomes
            // "{"banners":[...]}". Any other response is dropped without a message.
            if(!OtherUtil.isNullOrEmpty(s)){
                if(s.startsWith("999")){
                    JSONObject jb = JSONObject.parseObject(s.substring(3));
                    String bar = jb.getString("banners");
                    List<AdBanners> list = JSONArray.parseArray(bar,AdBanners.class);
                    log("开始加载 bar"+list);
                    notiDataChange(list);
                }
            }
        }
    }
}
