/*
 * Shows one coupon's details fetched from the server and lets a member claim it, open its QR code
 * or visit its merchant, while a merchant sees claim statistics instead. Intent extras captured in
 * onCreate decide which query runs. Each onResume runs loaddingData, whose AsyncTask fetches the
 * coupon, parses it into theCoupon and passes it to changeTheUIData. theCoupon is shared state:
 * the merchant row and the use button read it and do nothing until a load succeeds. A claim goes
 * through receiveCoupon, which either redraws with the returned coupon or, for the two error codes
 * it checks, opens a dialog saying the coupon was already claimed.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.ErrorStatus;
import cn.teltebex.wenling.managerData.info.TheCoupon;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CouponDetailInfoActivity extends BaseActivity {
    //head view
    private ImageView head_left, head_right;
    private TextView head_title;

    ImageView img_bg;
    TextView text_title, text_time, text_summary;

    Button btn_use;

    /**
     * lay1 opens the merchant page, lay_btn holds the member's action button and lay_tongji holds
     * the three statistics texts; changeTheUIData shows exactly one of the last two.
     */
    LinearLayout lay1,lay_btn, lay_tongji;

    // <editor-fold desc="统计一块的view">
    TextView text_remains, text_gotten, text_have_use;
    // </editor-fold>

    String coupon_id;
    /**
     * Claim-record id; when present, its query runs after the coupon_id query and its result is
     * the one used.
     */
    String uc_id;
    String qr_code;

    /**
     * Created by showHaveUse and dismissed in onDestroy if one exists.
     */
    MyDialog myDialog;


    TheCoupon theCoupon;

    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by both AsyncTasks: each onPreExecute replaces it with a new loading dialog, and the
     * matching onPostExecute or onCancelled dismisses it.
     */
    Dialog loadingDialog;
    private final String TAG = "" + getClass().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail_info);
        // Besides the placeholders, images are cached in memory and on disk and decoded as RGB_565
        // at two bytes per pixel rather than four for ARGB_8888, halving memory per cached bitmap.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_big_noword) // 此处需要固定的noword 底图.图片未加载好前显示此图
                .showImageForEmptyUri(R.drawable.img_loading_big_noword)//图片url为空的时候显示这张图
                .showImageOnFail(R.drawable.img_loading_failed_noword)//图片加载出错显示此图.
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // A missing extra comes back as null; loaddingData picks its query from whichever of
        // coupon_id and uc_id is non-null.
        coupon_id = getIntent().getStringExtra("coupon_id");
        uc_id = getIntent().getStringExtra("uc_id");
        qr_code = getIntent().getStringExtra("qr_code");
        initView();
        initView2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the coupon whenever the screen
        // returns to the front, for instance after the QR or merchant screen, so a changed status
        // shows up.
        loaddingData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }

        if(myDialog!=null){
            myDialog.dismiss();
        }

    }



    private void loaddingData() {
        // Without a network only a toast appears, and any previously loaded data stays on screen.
        if (OtherUtil.is3gWifi(this)) {
            new AsyncTask<String, String, String>() {
                //APP获取优惠券详细信息
                @Override
                protected String doInBackground(String... strings) {
                    String result = null;


                    if(coupon_id!=null){
                        log("coupon_id");
                        //优惠劵ID
                        result = YouLe.getCouponsDetailByID(getApplicationContext(), coupon_id);
                    }
                    // When both ids are present this second request's result replaces the first;
                    // with neither, result stays null and onPostExecute draws nothing.
                    if(uc_id!=null){
                        log("uc_id");
                        //优惠券领取记录ID
                        result = YouLe.getCouponsDetailByUCID(getApplicationContext(), uc_id);
                    }

                    return result;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog = LoadingDialog.show(CouponDetailInfoActivity.this);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadingDialog.dismiss();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    loadingDialog.dismiss();
                    log(s);
                    // Success responses carry a three-character 999 prefix before the JSON, so
                    // "999{...}" becomes "{...}" after substring(3); any other response, including
                    // null, leaves the screen unchanged.
                    if (s != null && s.startsWith("999")) {
                        String s1 = s.substring(3);
                        theCoupon = JSONObject.parseObject(s1, TheCoupon.class);
                        log(theCoupon.toString());
                        changeTheUIData(theCoupon);
                    }

                }
            }.execute();


        } else {
            ToastUtil.show(CouponDetailInfoActivity.this, R.string.net_no);
        }
    }

    /**
     * Fills the page from one coupon: image, title, summary and the date range joined with " 至 ",
     * then picks the member layout or the statistics layout from is_merchant.
     */
    private void changeTheUIData(TheCoupon datas) {
        if (!TextUtils.isEmpty(datas.image_url)) {
            imageLoader.displayImage(datas.image_url, img_bg, options);
        }
        text_title.setText(datas.name);
        text_summary.setText(datas.summary);
        //时间.
        text_time.setText(datas.from_date + " 至 " + datas.to_date);

        // Only the exact string "0" selects the member layout; any other value shows the
        // statistics.
        if(datas.is_merchant.equals("0")){
            //会员
            lay_btn.setVisibility(View.VISIBLE);
            lay_tongji.setVisibility(View.GONE);

            // status must parse as an integer, and values outside 1 to 5 leave the button as it
            // was. Cases 1, 4 and 5 disable and grey the button, while 2 and 3 only change its
            // text; these two are also the statuses the click handler acts on.
            int statu=Integer.parseInt(datas.status);
            switch (statu) {
                case 1://已经领取过
                    btn_use.setEnabled(false);
                    btn_use.setBackgroundResource(R.color.pub_btn_gray);
                    btn_use.setText("不可领取");
                    break;
                case 2://没有领取可以领取
                    btn_use.setText("立即领取");
                    break;
                case 3://已经领取可以使用
                    btn_use.setText("立即使用");
                    break;
                case 4://过期
                    btn_use.setEnabled(false);
                    btn_use.setBackgroundResource(R.color.pub_btn_gray);
                    btn_use.setText("已失效");
                    break;

                case 5://已经使用
                    btn_use.setEnabled(false);
                    btn_use.setBackgroundResource(R.color.pub_btn_gray);
                    btn_use.setText("已使用");
                    break;
            }
        }else{
            //统计
            lay_btn.setVisibility(View.GONE);
            lay_tongji.setVisibility(View.VISIBLE);

            // The three counts are shown exactly as the response gives them.
            text_remains.setText(datas.remains);
            text_gotten.setText(datas.gotten);
            text_have_use.setText(datas.used);
        }


    }


    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_title.setText("优惠劵详情");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(CouponDetailInfoActivity.this);
            }
        });
    }

    private void initView2() {
        img_bg = (ImageView) findViewById(R.id.img_bg);
        //活动
        text_title = (TextView) findViewById(R.id.text_title);
        text_time = (TextView) findViewById(R.id.text_time);
        text_summary = (TextView) findViewById(R.id.text_summary);

        btn_use = (Button) findViewById(R.id.btn_use);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay_btn= (LinearLayout) findViewById(R.id.lay_btn);
        lay_tongji= (LinearLayout) findViewById(R.id.lay_tongji);

        text_remains = (TextView) findViewById(R.id.text_remains);
        text_gotten = (TextView) findViewById(R.id.text_gotten);
        text_have_use = (TextView) findViewById(R.id.text_have_use);

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until a load has stored a coupon, since merchant_id comes from it.
                if(theCoupon!=null){
                    Intent intent = new Intent(CouponDetailInfoActivity.this, MerchantActivity.class);
                    intent.putExtra("merchant_id", theCoupon.merchant_id);
                    IntentUtil.start_activity(CouponDetailInfoActivity.this, intent);
                }
            }
        });

        btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(theCoupon!=null){
                    log(">>>>" + theCoupon);
                    // Status "3" opens the QR screen with the coupon's qr_code and "2" claims it
                    // by delivery_id; any other status shows a toast.
                    if (theCoupon.status.equals("3")) {
                        //立即使用
                        Intent intent_qr = new Intent(CouponDetailInfoActivity.this, CouponQrActivity.class);
                        intent_qr.putExtra("COUPON_QR", theCoupon.qr_code);
                        IntentUtil.start_activity(CouponDetailInfoActivity.this, intent_qr);
                    }
                    else if (theCoupon.status.equals("2")) {
                        receiveCoupon(theCoupon.delivery_id);
                    }
                    else {
                        ToastUtil.show(getApplicationContext(),"信息获取失败.");
                    }
                }


            }
        });

    }


    /**
     * Claims the coupon on a background thread; the id is passed through execute and read back as
     * strings[0].
     */
    private void receiveCoupon(String delivery_id){
        new AsyncTask<String,String,String>(){

            @Override
            protected String doInBackground(String... strings) {
                String delivery_id=strings[0];
                return YouLe.receiveCoupon(CouponDetailInfoActivity.this, delivery_id);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = LoadingDialog.show(CouponDetailInfoActivity.this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadingDialog.dismiss();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                log("领取优惠劵"+s);
                // A 999 prefix means the claim response already holds the updated coupon, so it
                // replaces theCoupon and redraws the page without a second fetch.
                if(s.startsWith("999")){
                    String s1=s.substring(3);
                    theCoupon = JSONObject.parseObject(s1, TheCoupon.class);
                    changeTheUIData(theCoupon);
                }else{
                    // Otherwise the whole response is parsed as an error object; both checked
                    // codes show the same already-claimed dialog, and any other code shows
                    // nothing.
                    ErrorStatus status = JSONObject.parseObject(s, ErrorStatus.class);
                    //已领取
                    if(status.error_code==30093){
                        showHaveUse();
                    }
                    if(status.error_code==30091){
                        showHaveUse();

                    }
                }
            }
        }.execute(delivery_id);
    }


    /**
     * Builds a new MyDialog on each call and keeps it in myDialog so onDestroy can dismiss it; the
     * message and OK handler are set after showMyDialog2 returns.
     */
    private void showHaveUse(){
        myDialog = new MyDialog();
        myDialog.showMyDialog2(this);
        myDialog.text_msg.setText("您已领取过此优惠券，不能重复领取，请到\"我的优惠券\"进行查看使用.");
        myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

    }

    private void log(String... strs) {
    }
}
