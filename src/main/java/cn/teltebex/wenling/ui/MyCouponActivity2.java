/*
 * Shows the signed-in user's coupons in two tabs, each with its own pull-to-refresh list,
 * empty-state layout and page counter. onResume and every tab tap call getItem, which, when a
 * network is available, starts a GetUserCoupons task with a page number, the tab code in
 * currentShow and the user id. The task fetches and parses the coupons off the main thread.
 * onPostExecute then picks the target list from currentShow, replaces it on page 1 or appends to
 * it on later pages, and redraws that tab. Tapping a row opens the coupon detail screen for its
 * uc_id.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CouponListItem;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity2 extends BaseActivity {
    private TextView head_title;
    private ImageView head_left;
    private ImageView head_right;
    /**
     * Tab labels: the selected one is drawn in the bg_head color and the other in font_9.
     */
    TextView counpon_my_use_not,counpon_my_have_use;
    View divline;   //动画线
    LinearLayout lay1,lay2,lay_list1,lay_list2;
    PullToRefreshListView listview1,listview2;
    /**
     * Each is shown in place of its tab's list container when that tab has no coupons.
     */
    RelativeLayout no_coupon_lay1,no_coupon_lay2;

    /**
     * Rebuilt around list1 or list2 each time the list changes, rather than updated in place.
     */
    public MyBaseAdapter1 adapter1;
    MyBaseAdapter1 adapter2;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options, optionsHead;

    String user_id;
    private final String TAG = "" + getClass().toString();

    int mPage1 = 1 ;   //第一个选项的页码
    int mPage2 = 1 ;   //第二个选项的页码
    /**
     * 1 selects the left tab and list1, and any other value selects the right tab and list2; the
     * same number is sent to the server as the show parameter.
     */
    int currentShow = 1;  //点击的初始标记是1
    /**
     * Replaced by the server result on page 1 and appended to on later pages; the item click
     * handlers index into these same lists.
     */
    List<CouponListItem>  list1 = new ArrayList<CouponListItem>();
    List<CouponListItem>  list2 = new ArrayList<CouponListItem>();
    /**
     * Only the first request shows the loading dialog; onPostExecute clears this flag, so later
     * reloads and tab switches load without it.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        YLSession session = new YLSession(this);

        // The user id is read once here and reused for every request made while the activity
        // lives.
        user_id = session.getMe().getUserId();
        setContentView(R.layout.activity_my_coupon2);

        options =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.img_loading)
                        .showImageForEmptyUri(R.drawable.img_loading)
                        .showImageOnFail(R.drawable.img_loading_fail)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
        optionsHead =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.img_people_head)
                        .showImageForEmptyUri(R.drawable.img_people_head)
                        .showImageOnFail(R.drawable.img_people_head)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .displayer(new RoundedBitmapDisplayer(90))
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

         // initView must run after setContentView so that findViewById can resolve the views.
         initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the selected tab on every resume, including the first one after onCreate, so
        // this request supplies the data the screen opens with.
        getItem(mPage1,currentShow);
        EventStatistics.kUMMyCouponCount(getApplicationContext());
    }

    //请求某个页面
    private void getItem(int _page, int _show) {
        // Without a network only a toast is shown; the lists and page counters stay as they were.
        if(OtherUtil.is3gWifi(this)){
            log(_page+"  "+_show+"  "+user_id);
            // All three values are passed as strings, in the order doInBackground reads them:
            // page, show, user id.
            new GetUserCoupons().execute(_page+"",_show+"",user_id);    //int page, int show, String userId
        }else{
            ToastUtil.show(this, R.string.net_no);
        }
    }

    private void initView(){
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_title.setText("我的优惠劵");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.back_activity(MyCouponActivity2.this);
            }
        });
        counpon_my_use_not = (TextView) findViewById(R.id.counpon_my_use_not);
        counpon_my_have_use = (TextView) findViewById(R.id.counpon_my_have_use);
        no_coupon_lay1 = (RelativeLayout) findViewById(R.id.no_coupon_lay1);
        no_coupon_lay2 = (RelativeLayout) findViewById(R.id.no_coupon_lay2);
        divline =  findViewById(R.id.diviline);
        final int press_color = getResources().getColor(R.color.bg_head);  //按下和原色
        final int normal_color = getResources().getColor(R.color.font_9);

        counpon_my_use_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counpon_my_use_not.setTextColor(press_color);   //颜色变化
                counpon_my_have_use.setTextColor(normal_color);
                if(mCurrentCoupon == 1){  // 现在是1才转成0  否则的话动画都是反的
                    moveTheDivLin(0);
                }
                mCurrentCoupon = 0;
                // lay1 and lay2 are only looked up further down in initView, which works because
                // this listener runs later, on a tap.
                lay1.setVisibility(View.VISIBLE);
                lay2.setVisibility(View.GONE);
                // currentShow is set before getItem so that onPostExecute routes the result into
                // list1.
                currentShow = 1;
                getItem(mPage1,currentShow);
            }
        });

        counpon_my_have_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counpon_my_use_not.setTextColor(normal_color);   //颜色变化
                counpon_my_have_use.setTextColor(press_color);
                // Same guard as the left tab: the line slides right only when leaving the left
                // tab, so a second tap here leaves mCurrentCoupon at 1 and plays nothing.
                if(mCurrentCoupon == 0){
                    moveTheDivLin(1);
                }
                mCurrentCoupon = 1;
                lay1.setVisibility(View.GONE);
                lay2.setVisibility(View.VISIBLE);
                currentShow = 2;
                getItem(mPage1,currentShow);
            }
        });

        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        lay_list1 = (LinearLayout) findViewById(R.id.lay_list1);
        lay_list2 = (LinearLayout) findViewById(R.id.lay_list2);
        listview1 = (PullToRefreshListView) findViewById(R.id.listview_lay1);
        listview2 = (PullToRefreshListView) findViewById(R.id.listview_lay2);

        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Subtracts one from the row position to get the index into list1, so position 1
                // opens list1.get(0); the handler for listview2 does the same with list2.
                enterCouponDetailInfoActivity("uc_id",list1.get(i-1).uc_id);
            }
        });
    listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                enterCouponDetailInfoActivity("uc_id",list2.get(i-1).uc_id);
            }
        });

    }

    /**
     * 0 while the left tab is selected and 1 for the right one; both tab handlers check it before
     * animating, so the line only moves on a real switch.
     */
    int mCurrentCoupon = 0;
    private void moveTheDivLin(int type){ //移动下面的动画线
        if(type == 0){      //点击左边

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_coupon_title_left);
            divline.startAnimation(animation);
        }else{
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_coupon_title_right);
            divline.startAnimation(animation);
        }
    }


    //通知列表改变  1
    private void notiListView1Change() {
        // A null or empty list hides the list container and shows the no-coupon layout; otherwise
        // a fresh adapter is set on the list view.
        if(list1 == null || list1.size() == 0){
            lay_list1.setVisibility(View.GONE);
            no_coupon_lay1.setVisibility(View.VISIBLE);
        }else{
            lay_list1.setVisibility(View.VISIBLE);
            no_coupon_lay1.setVisibility(View.GONE);

            adapter1 = new MyBaseAdapter1(list1);
            listview1.setAdapter(adapter1);
        }

    }
    //通知列表改变  2
    private void notiListView2Change() {
        log("notiListView2Change"+list2.size());
        if(list2 == null || list2.size() == 0){
            lay_list2.setVisibility(View.GONE);
            no_coupon_lay2.setVisibility(View.VISIBLE);
        }else{
            lay_list2.setVisibility(View.VISIBLE);
            no_coupon_lay2.setVisibility(View.GONE);

            adapter2 = new MyBaseAdapter1(list2);
            listview2.setAdapter(adapter2); //显示
        }

    }



    private class MyBaseAdapter1 extends BaseAdapter {
        List<CouponListItem> list;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        /**
         * Keeps a reference to the given list, not a copy, so later addAll calls on list1 or list2
         * show up in this adapter's count.
         */
        private MyBaseAdapter1(List<CouponListItem> _list) {
            list = _list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when
            // convertView is null; otherwise the cached holder is reused and findViewById is
            // skipped.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_my_coupon_detail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CouponListItem data = list.get(position);
            // The image is loaded only for a non-empty URL, using the shared options: placeholder
            // drawables while loading or on failure, caching in memory and on disc.
            if (!TextUtils.isEmpty(data.image_url)) {
                imageLoader.displayImage(data.image_url, holder.img_left, options);
            }
            holder.text_title.setText(data.name);
            holder.text_address.setText(data.address);

            return convertView;
        }
    }

    /**
     * Caches the child views of one coupon row so that getView looks them up once per inflated
     * row.
     */
    class ViewHolder {
        public ImageView img_left;  //左边图片
        public TextView text_title; //标题
        public TextView text_address;
        public TextView text_distance; //距离


        public ViewHolder(View convertView) {
            img_left = (ImageView) convertView.findViewById(R.id.img_left);
            text_title = (TextView) convertView.findViewById(R.id.text_title);
            text_address = (TextView) convertView.findViewById(R.id.text_address);
            text_distance = (TextView) convertView.findViewById(R.id.text_distance);
        }
    }

      /////////////////////////////////  以下请求数据
//    int page, int show, String userId
private class GetUserCoupons extends AsyncTask<String, Void, List<CouponListItem>> {

    Dialog loadingDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is only created while isFirst is true; in later tasks loadingDialog stays
        // null and the dismiss calls are skipped.
        if(isFirst){
            loadingDialog = LoadingDialog.show(MyCouponActivity2.this);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(List<CouponListItem> _list) {  //请求的数据
        super.onPostExecute(_list);
        // Cleared on every completion, even when _list is null.
        isFirst = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //根据留下的标志来判断显示
        if(_list != null){
            // currentShow is read here, when the result arrives, so the result goes to whichever
            // tab is selected at this moment.
            if(currentShow == 1){
                // Page 1 replaces the list outright: a fresh page of 5 coupons makes list1 exactly
                // those 5.
                if(mPage1 == 1){
                    list1 = _list;
                    notiListView1Change();
                }else{
                    if(_list.size() == 0){  //说明已经是最后一页了
                        // Steps the page counter back by one: if page 3 comes back empty, mPage1
                        // is left at 2, and list1 and its adapter are left untouched.
                        mPage1 -- ;
                        ToastUtil.show(getApplicationContext(), "已是最后一页");
                    }else{
                        // Appends to the same list the adapter already holds, then rebuilds the
                        // adapter all the same.
                        list1.addAll(_list);
                        notiListView1Change();
                    }
                }
            }else{
                if(mPage2 == 1){
                    list2 = _list;
                    notiListView2Change();
                }else{
                    if(_list.size() == 0){  //说明已经是最后一页了
                        mPage2 -- ;
                        ToastUtil.show(getApplicationContext(), "已是最后一页");
                    }else{
                        list2.addAll(_list);
                        notiListView2Change();
                    }
                }
            }
        }



    }

    @Override
    protected List<CouponListItem> doInBackground(String... params) {
        // Stays null when the request returns null or when nothing is left after trimming; in that
        // case onPostExecute changes neither list.
        List<CouponListItem> mList = null;
        String _page = params[0];
        String _show = params[1];
        String u_id = params[2];
        String result = YouLe.getUserCoupons(getApplicationContext(), u_id, _page, _show);
        if(result != null){
            // The first three characters of the response are dropped before JSON parsing; what is
            // left must be an object whose coupons field holds the array.
            result = result.substring(3);
            log(">>>" + result);
            if(result != null && !TextUtils.isEmpty(result)){
                result = JSONObject.parseObject(result).getString("coupons");
                // fastjson maps each element of the array onto the fields of a CouponListItem.
                mList = JSONArray.parseArray(result, CouponListItem.class);
            }
        }
        return mList;
    }
}

    /////////////////////////////////---  以上请求数据

    private void log(String... data){
    }


}
