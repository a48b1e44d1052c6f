/*
 * Runs a prize-draw screen that shows ten cells either as a marquee grid or as slices of a
 * spinning wheel, picked by the draw's type field. onResume fetches the current draw in a
 * background task, which spreads the prize coupons over randomly chosen cells (randNos) and marks
 * the rest as blanks (noWinrandNos), then loads recent winners into a ViewPager that a worker
 * thread pages every three seconds. A tap on start goes through choujiangAction to
 * getLotteriesWin, whose server answer sets mStopIndex. The marquee timer or the wheel animation
 * then lands on that cell, and showWinFailDialog reports the result. isScrolling is shared by all
 * these steps, and it blocks a second draw while a request or animation is in progress.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.view.DialogCoupon;
import cn.teltebex.view.MyDialog;
import cn.teltebex.view.MyMarqueeLayout;
import cn.teltebex.view.TurnTable;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.CouponLottery;
import cn.teltebex.wenling.managerData.info.ErrorStatus;
import cn.teltebex.wenling.managerData.info.LastWinPeople;
import cn.teltebex.wenling.managerData.info.LotteriesWin;
import cn.teltebex.wenling.managerData.info.LotteryActivity;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.MathUtils;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChouJianMarqueeActivity2 extends BaseActivity {

    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;

    MyMarqueeLayout myMarqueeLayout;

    ImageView img_start;

    /**
     * Set to true before opening a coupon screen from here, so that onResume on return keeps the
     * current cell layout instead of reloading the draw. Set to false before opening a won coupon,
     * so the draw reloads afterwards.
     */
    boolean isShowCouponDetail = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Index in lotteryActivity.coupons of the coupon the server reported as won. It stays -1 until
     * a win is matched, and showWinFailDialog loads the prize image only when it is set.
     */
    int winIndex = -1;

    DialogCoupon dialogCoupon;
    /**
     * True from the moment a draw request is sent until its animation ends. choujiangAction
     * ignores taps while it is set, and the marquee runnable stops re-posting itself once it is
     * cleared.
     */
    boolean isScrolling = false;

    Handler mHandler;

    LotteryActivity lotteryActivity;

    LotteriesWin lotteriesWin;

    /**
     * Cell number (0–9) where the marquee or wheel must come to rest for the current draw.
     */
    int mStopIndex = -1;

    /**
     * Extra marquee steps run before stopping. Because 140 is a multiple of 10, the final step
     * still lands on mStopIndex. A value that is not a multiple of 10 would shift the final cell.
     */
    int mCount_ = 140;

    /**
     * Marquee steps left in the current run, counted down once per tick.
     */
    int mCount;

    /**
     * Delay in milliseconds between marquee ticks. It starts at 200, drops to a floor of 30, then
     * climbs back to 200 in the last rounds.
     */
    int mSpeed = 200;

    /**
     * Steps taken in the current marquee run. The highlighted cell is mIndex % 10.
     */
    int mIndex = 0;

    /**
     * Number of full passes over the ten cells (mIndex / 10). scrollMarquee uses it to choose
     * between speeding up and slowing down.
     */
    int mCurrentRound = 0;

    /**
     * randNos holds the prize cells in ascending order, and randNos[j] is the cell showing
     * lotteryActivity.coupons.get(j). noWinrandNos holds every other cell, and those cells show no
     * prize.
     */
    int[] randNos;
    int[] noWinrandNos;

    /**
     * Rotation the wheel animates to when it is reset after a draw. With its initial value of 0,
     * the wheel returns to its unrotated position.
     */
    int resetAngle = 0;

    MyDialog showWriteMyselfInfoDialog;

    /**
     * Set once the user dismisses a no-prize dialog. On the reload that follows, it stops the
     * out-of-chances dialog from popping up by itself.
     */
    boolean isReloading = false;

    Dialog dialogLoading;

    ViewPager viewPager;
    /**
     * Running page counter advanced by the paging thread. The page it requests is cur % count.
     */
    int cur = 0;

    /**
     * Set in onDestroy so the paging thread's loop exits.
     */
    boolean isStop = false;

    RelativeLayout lay_zhuanpan;

    TurnTable turnTable;

    TextView text_shenyu_no;

    /**
     * The won coupon, taken from winIndex. The win dialog's button reads its qr_code.
     */
    CouponLottery winCoupon;


    /**
     * Recent winners from the server. Replacing this reference makes any earlier paging thread
     * stop, because that thread compares its captured list against this field.
     */
    List<LastWinPeople> listLastWinPeople;

    /**
     * One inflated page per recent winner. createListView rebuilds it, and AdPageAdapter serves
     * it.
     */
    ArrayList<View> viewPageList = new ArrayList<>();

    /**
     * Created on the main thread during construction, so it runs there. It receives what=1
     * messages from the paging thread and moves the ViewPager to page arg1, because views must
     * only be changed on the UI thread.
     */
    Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (viewPager != null) {
                        log("viewPager 开始切换 " + msg.arg1);
                        viewPager.setCurrentItem(msg.arg1);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options for prize images: a placeholder shows for an empty or failed URL, images are
        // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Options for avatars and wheel prizes: a round displayer, with the person placeholder
        // shown while loading as well as on an empty URL or failure.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer2())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setContentView(R.layout.activity_choujian_marquee2);
        // Drives the marquee ticks on the main thread.
        mHandler = new Handler();
        initView();

        // Must run after initView, because it reads myMarqueeLayout's layout params.
        initMarSize();
    }

    /**
     * Sizes the marquee to the full screen width and to three cells tall, using the cell size
     * imgWith from the layout. The cast requires the marquee's parent to be a LinearLayout.
     */
    private void initMarSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myMarqueeLayout.getLayoutParams();
        layoutParams.height = myMarqueeLayout.imgWith * 3;
        layoutParams.width = metric.widthPixels;
        myMarqueeLayout.setLayoutParams(layoutParams);
    }


    @Override
    public void onResume() {
        super.onResume();
        log("isShowCouponDetail " + isShowCouponDetail);
        if (!isShowCouponDetail) {
            getLotteries();
        }
        EventStatistics.kUMLotteryCount(getApplicationContext());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogCoupon != null)
            dialogCoupon.dismiss();
        if (showWriteMyselfInfoDialog != null) {
            showWriteMyselfInfoDialog.dismiss();
            showWriteMyselfInfoDialog = null;
        }
        if (dialogLoading != null) {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
        isStop = true;
    }

    /**
     * Binds the header buttons, wires both start controls (marquee and wheel) to choujiangAction,
     * and maps a finger lifting on the wheel to the slice under it.
     */
    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_ticket));
        ((TextView) findViewById(R.id.head_right_text)).setText("我的券");
        head_title.setText("天天抽奖");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(ChouJianMarqueeActivity2.this);
            }
        });
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowCouponDetail = true;
                IntentUtil.start_activity(ChouJianMarqueeActivity2.this, MyCouponActivity2.class);
            }
        });
        myMarqueeLayout = (MyMarqueeLayout) findViewById(R.id.lay_marquee);
        lay_zhuanpan = (RelativeLayout) findViewById(R.id.lay_zhuanpan);
        img_start = (ImageView) findViewById(R.id.img_start_);
        myMarqueeLayout.text_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choujiangAction();
            }
        });
        text_shenyu_no = (TextView) findViewById(R.id.text_shenyu_no);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        turnTable = (TurnTable) findViewById(R.id.turn_table);
        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choujiangAction();
            }
        });


        // Returning true for every event, ACTION_DOWN included, claims the gesture, so the later
        // ACTION_UP reaches this listener.
        turnTable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        caculateTurnTableImgItem(motionEvent.getX(), motionEvent.getY());
                        break;
                }

                return true;
            }

        });
    }


    /**
     * Checks run in this order: draw in progress, draw data loaded, profile complete
     * (MyApplication.isCanAddCarCircle), inside the draw period (in_duration "1"), and chances
     * left (raffles_available "0" means none). Only when every check passes does it request a
     * result. parseInt throws if raffles_available is not numeric.
     */
    private void choujiangAction() {

        if (isScrolling) {
            return;//正在抽奖中
        }
        if (lotteryActivity == null) {
            ToastUtil.show(getApplicationContext(), "正在加载奖品信息，请稍等...");
        } else {
            boolean isCanChoujiang = MyApplication.isCanAddCarCircle;
            if (isCanChoujiang) {
                if (lotteryActivity.in_duration.equals("1")) {
                    if (lotteryActivity.raffles_available.equals("0")) {
                        noOpportunity();//没有机会抽奖
                    } else {
                        /*显示剩余的抽奖机会*/
                        int shenyu = Integer.parseInt(lotteryActivity.raffles_available);
                        log(lotteryActivity + "  " + shenyu);
                        if (shenyu > 0) {
                            text_shenyu_no.setText("" + shenyu);
                        }
                        // Set before the network call, so taps during the request are ignored.
                        // getLotteriesWin's onPostExecute clears it.
                        isScrolling = true;
                        getLotteriesWin(lotteryActivity.lottery_id);
                    }
                } else {
                    showNotInTime(lotteryActivity);//不在这个时间内
                }
            } else {
                showWriteMyselfInfo();//去完善个人信息
            }
        }
    }


    /***
     * 去完善个人信息
     */
    private void showWriteMyselfInfo() {
        // Dismisses any earlier prompt first, so only one dialog of this kind is showing and the
        // field refers to it.
        if (showWriteMyselfInfoDialog != null) {
            showWriteMyselfInfoDialog.dismiss();
            showWriteMyselfInfoDialog = null;
        }
        showWriteMyselfInfoDialog = new MyDialog();
        showWriteMyselfInfoDialog.showMyDialog(this);
        showWriteMyselfInfoDialog.text_title.setText("提示");
        showWriteMyselfInfoDialog.text_msg.setText("您的个人资料不完整，为了保证您的个人利益，参加抽奖活动必须提供完整的个人信息，是否前往完善？");
        showWriteMyselfInfoDialog.btn_ok.setText("去完善");
        showWriteMyselfInfoDialog.btn_cancle.setText("取消");
        showWriteMyselfInfoDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog = null;
                Intent intent = new Intent(ChouJianMarqueeActivity2.this, SetMyInfoActivity.class);
                IntentUtil.start_activity(ChouJianMarqueeActivity2.this, intent);
            }
        });

        showWriteMyselfInfoDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog = null;
            }
        });
    }

    /***
     * 转盘中，盘块的点击事件
     */
    private void caculateTurnTableImgItem(float x, float y) {
        // Treats the wheel as a square with its center at (w/2, w/2). b is the vertical distance
        // from the center and c the straight-line distance, so b/c is the absolute cosine of the
        // angle from the upward vertical. Negating it below the center gives the true cosine over
        // 0–180°. Example with width 400 and a tap at (300,100): b=100, c≈141.4, cosb≈0.707 (45°),
        // which falls in the 36–72° band on the right, so it is item 1.
        int t_w = turnTable.getWidth();
        int tcenter = t_w / 2;

        double b3 = Math.pow(tcenter - y, 2);
        double c3 = Math.pow(tcenter - x, 2) + Math.pow(tcenter - y, 2);

        double b = Math.sqrt(b3);
        double c = Math.sqrt(c3);

        double cosb = b / c;
        if (y > t_w / 2) {
            cosb = -cosb;
        }

        log(b + " " + c + " " + cosb);

        // Taps exactly on an axis are assigned directly: right of center on the horizontal gives
        // 3, straight down gives 6, straight up or the exact center gives 0, and left on the
        // horizontal gives 8. Side 1 means the right half, side 2 the left.
        if (x > t_w / 2) {
            if (y == t_w / 2) {
                onClickImgTurnTable(3);
            } else {
                int itemId = calculateOnClickTurnTableItemId(cosb, 1);
                onClickImgTurnTable(itemId);
            }
        } else {
            if (x == t_w / 2) {
                if (y > t_w / 2) {
                    onClickImgTurnTable(6);
                } else {
                    onClickImgTurnTable(0);
                }
            } else {
                if (y == t_w / 2) {
                    onClickImgTurnTable(8);
                } else {
                    int itemId = calculateOnClickTurnTableItemId(cosb, 2);
                    onClickImgTurnTable(itemId);
                }
            }
        }

        // From here on, the code only gathers sizes and the screen position for log, which has an
        // empty body. None of it affects the chosen slice.
        int t_h = turnTable.getHeight();

        int m_w = turnTable.getMeasuredWidth();
        int m_h = turnTable.getMeasuredHeight();

        log(">>>" + t_w + "  " + t_h + " " + m_w + " " + m_h);
        // 屏幕宽度（像素）

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int sceenwidth = metric.widthPixels;
        int sceenH = metric.heightPixels;


        log(">>>" + sceenwidth + " " + sceenH);

        log(" " + x + " " + y);

        int[] loc = new int[2];
        turnTable.getLocationOnScreen(loc);

        log(">>>>" + loc[0] + "  " + loc[1]);

    }


    /**
     * Finds slice i in randNos. Its position j there is the index of the coupon drawn in that
     * slice, and that coupon's detail screen opens. Blank slices do nothing, and nothing happens
     * before prizes are loaded, when randNos is null.
     */
    private void onClickImgTurnTable(int i) {
        log("转盘上面的点击的事件" + i);
        if (randNos != null) {
            int cc = randNos.length;
            for (int j = 0; j < cc; j++) {
                if (i == randNos[j]) {
                    CouponLottery couponLottery = lotteryActivity.coupons.get(j);
                    isShowCouponDetail = true;
                    Intent intent = new Intent(this, CouponDetailInfoActivity.class);
                    intent.putExtra("coupon_id", couponLottery.delivery_id);
                    IntentUtil.start_activity(this, intent);
                }
            }
        }
    }

    /**
     * Splits each half of the wheel into five 36° bands, measured from the top. On the right side
     * the bands are numbered 0–4 going clockwise, and on the left side 9 down to 5. Because cosine
     * falls as the angle grows, cosb >= cos(36°) means an angle of at most 36°. If no band
     * matches, for example when cosb is exactly 1, the result stays 1.
     */
    private int calculateOnClickTurnTableItemId(double cosb, int side) {

        int itemId = 1;

        if (cosb >= Math.cos(Math.toRadians(36)) && cosb < Math.cos(Math.toRadians(0))) {
            itemId = side == 1 ? 0 : 9;
        } else if (cosb >= Math.cos(Math.toRadians(72)) && cosb < Math.cos(Math.toRadians(36))) {
            itemId = side == 1 ? 1 : 8;
        } else if (cosb >= Math.cos(Math.toRadians(108)) && cosb < Math.cos(Math.toRadians(72))) {
            itemId = side == 1 ? 2 : 7;
        } else if (cosb >= Math.cos(Math.toRadians(144)) && cosb < Math.cos(Math.toRadians(108))) {
            itemId = side == 1 ? 3 : 6;
        } else if (cosb >= Math.cos(Math.toRadians(180)) && cosb < Math.cos(Math.toRadians(144))) {
            itemId = side == 1 ? 4 : 5;
        }
        return itemId;
    }


    /**
     * Sets the step total to mStopIndex + 140 and starts a runnable that re-posts itself every
     * mSpeed ms. It reads mSpeed each time, so changes made in scrollMarquee apply to the next
     * tick. It stops once isScrolling is false.
     */
    private void startMarquee() {
        log(">>> startMarquee");
        isScrolling = true;
        mCount = mStopIndex + mCount_;
        mHandler.post(new Runnable() {
            public void run() {
                if (isScrolling) {
                    scrollMarquee();
                    mHandler.postDelayed(this, mSpeed);
                } else {
                    mHandler.removeCallbacks(this);
                }
            }
        });
    }

    /**
     * Speed profile: during the first twelve passes (mIndex below 120), the delay shrinks by 5 ms
     * per step from 200 down to 40 and then holds at 30. After that it grows by 10 ms per step
     * back to 200. Example: with mStopIndex 7 the run takes 147 steps and ends with mIndex 147, so
     * 147 % 10 = 7 is highlighted.
     */
    private void scrollMarquee() {
        if (mCount > 0) {
            mCurrentRound = mIndex / 10;
            if (mCurrentRound <= 3) {
                mIndex++;
                mCount--;
                if (mSpeed > 40) {
                    mSpeed -= 5;
                } else {
                    mSpeed = 30;
                }
            } else {
                if (mCurrentRound > 3 && mCurrentRound <= 11) {
                    mIndex++;
                    mCount--;
                    if (mSpeed > 40) {
                        mSpeed -= 5;
                    } else {
                        mSpeed = 30;
                    }
                } else {
                    mIndex++;
                    mCount--;
                    if (mSpeed < 200) {
                        mSpeed += 10;
                    } else {
                        mSpeed = 200;
                    }
                }
            }
        } else {
            // On the tick after the last step, endScrollMarquee resets mIndex to 0, so the change
            // below is skipped and the stop cell stays highlighted.
            endScrollMarquee();
        }
        if (mIndex > 0) {
            myMarqueeLayout.change(mIndex % 10);
        }
    }

    /**
     * Restores the counters to their starting values so the next draw's run starts fresh, then
     * shows the result dialog.
     */
    private void endScrollMarquee() {
        mSpeed = 200;
        mCount = 0;
        mIndex = 0;
        mCurrentRound = 0;
        isScrolling = false;
        showWinFailDialog();
    }

    /**
     * Fetches the current draw. A successful reply starts with the three characters "999" followed
     * by JSON. Type "1" selects the wheel and anything else the marquee. Prizes are laid out and
     * winners fetched only when chances remain. With "0" chances, the out-of-chances dialog shows
     * unless this is a reload after a no-prize dialog.
     */
    public void getLotteries() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return YouLe.getLotteroes(getApplicationContext(), "0");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A loading dialog covers the request, and both onPostExecute and onCancelled
                // dismiss it.
                dialogLoading = LoadingDialog.show(ChouJianMarqueeActivity2.this);
                isLoadingLotteries = true;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                    dialogLoading = null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                isLoadingLotteries = false;
                log(">>>" + s);
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                    dialogLoading = null;
                }
                if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                    String s1 = s.substring(3);
                    lotteryActivity = JSONObject.parseObject(s1, LotteryActivity.class);
                    text_shenyu_no.setText(lotteryActivity.raffles_available);

                    if (lotteryActivity.in_duration.equals("1")) {


                        if (lotteryActivity.type.equals("1")) {
                            myMarqueeLayout.setVisibility(View.GONE);
                            lay_zhuanpan.setVisibility(View.VISIBLE);
                            roteZhuanPanItem();
                        } else {
                            myMarqueeLayout.setVisibility(View.VISIBLE);
                            lay_zhuanpan.setVisibility(View.GONE);
                        }
                        if (lotteryActivity.raffles_available.equals("0")) {
                            if (!isReloading) {
                                noOpportunity();
                            }
                        } else {
                            loadingMarqueeImg(lotteryActivity);   //加载图片机型显示
                            getHaveWinningPeople(lotteryActivity.lottery_id);//获取指定活动最新中奖信息
                        }
                    } else {
                        showNotInTime(lotteryActivity);
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), "请稍后再试!");
                }
            }
        }.execute();
    }

    /**
     * Turns wheel image i to i*36+18 degrees, the center of its 36° slice. For example, image 2
     * goes to 90°. Durations are staggered by 10 ms per image.
     */
    private void roteZhuanPanItem() {
        int c = turnTable.imgs.length;
        for (int i = 0; i < c; i++) {
            roteZhuanPanItem_(turnTable.imgs[i], i * 36 + 18, i * 10 + 200);
        }
    }

    private void roteZhuanPanItem_(ImageView imgItem, int angle, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgItem, "rotation", new float[]{0.0F, angle});
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }


    /***
     * 加载抽奖的图片，或者默认的图片
     */
    private void loadingMarqueeImg(LotteryActivity lotteryActivity) {

        // Walks cells 0–9 with a pointer j into the sorted randNos. When randNos[j] equals the
        // cell, coupon j is drawn there. Otherwise the cell becomes a blank and is added to
        // noWinrandNos. Example: 3 coupons with randNos {1,4,8} gives coupons 0,1,2 in cells 1,4,8
        // and blanks {0,2,3,5,6,7,9}. The walk relies on randNos being ascending with distinct
        // values in 0–9, and on there being at most ten coupons.
        int sizeCoupon = lotteryActivity.coupons.size();

        randNos = MathUtils.randomCommon(0, 9, sizeCoupon); //有奖品的盘块的id
        noWinrandNos = new int[10 - sizeCoupon];
        randNos = MathUtils.bubble(randNos);

        log(">>>" + sizeCoupon);
        for (int i : randNos) {
            log("  " + i);
        }
        int j = 0;
        int k = 0;
        for (int i = 0; i < 10; i++) {
            if (j < sizeCoupon && randNos[j] == i) {
                log(j + " " + i + "  " + randNos[j]);
                CouponLottery couponLottery = lotteryActivity.coupons.get(j);
                if (lotteryActivity.type.equals("1")) {
                    loadTurnTableItem(couponLottery, i);
                } else {
                    loadMarqueeItem(couponLottery, i);
                }
                j++;
            } else {
                noWinrandNos[k] = i;
                if (lotteryActivity.type.equals("1")) {
                    loadTurnTableItemDefault(i);
                } else {
                    loadMarqueeItemdefault(i);
                }
                k++;
            }
        }
    }

    /***
     * 加载转盘上默认的没有中奖的图片
     */
    private void loadTurnTableItemDefault(int i) {
        ImageView imgItem = turnTable.imgs[i];
        imgItem.setImageDrawable(getResources().getDrawable(R.drawable.img_turn_table_agin));
    }

    /****
     * 跑马灯上默认的没有中奖的图片
     */
    private void loadMarqueeItemdefault(int i) {
        // The empty listener replaces any coupon listener this reused cell got from an earlier
        // load, so a blank cell opens nothing.
        ImageView imgItem = myMarqueeLayout.imgs[i];
        imgItem.setImageDrawable(getResources().getDrawable(R.drawable.box_agin));

        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /****
     * 加载转盘上的
     */
    private void loadTurnTableItem(CouponLottery data, int i) {
        // Sets no click listener, because taps on the wheel are handled by
        // caculateTurnTableImgItem.
        ImageView imageViewItem = turnTable.imgs[i];
        log("loadTurnTableItem " + i);

        if (TextUtils.isEmpty(data.image_url)) {
            imageViewItem.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
        } else {
            imageLoader.displayImage(data.image_url, imageViewItem, optionsHead);
        }
    }

    /**
     * data is final so the listener opens this cell's coupon. Setting isShowCouponDetail keeps the
     * cell layout from being reshuffled on return.
     */
    private void loadMarqueeItem(final CouponLottery data, int i) {
        log(i + " " + data);
        ImageView imageView = myMarqueeLayout.imgs[i];
        if (TextUtils.isEmpty(data.image_url)) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_loading));
        } else {
            imageLoader.displayImage(data.image_url, imageView, options);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowCouponDetail = true;
                Intent intent = new Intent(ChouJianMarqueeActivity2.this, CouponDetailInfoActivity.class);
                intent.putExtra("coupon_id", data.delivery_id);
                IntentUtil.start_activity(ChouJianMarqueeActivity2.this, intent);
            }
        });
    }


    /**
     * The server decides the outcome. delivery_id "0" means no prize, and the wheel or marquee
     * then stops on a random blank cell. Any other id is matched against the coupons to find its
     * cell in randNos. Before starting the animation, isScrolling is cleared, so after an error
     * the user can tap again. The start methods set it back.
     */
    public void getLotteriesWin(String lid) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String lid = strings[0];
                return YouLe.getLotteroesWin(getApplicationContext(), lid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                isScrolling = false;
                log("开始抽奖的返回的信息" + s);
                if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                    String s1 = s.substring(3);
                    lotteriesWin = JSONObject.parseObject(s1, LotteriesWin.class);
                    log(s1 + "   " + lotteriesWin);
                    if (lotteriesWin.delivery_id.equals("0")) {
                        mStopIndex = getNoWinIndex();
                        if (lotteryActivity.type.equals("1")) {
                            // The center of the stop slice: for example, cell 3 gives 3*36+18 =
                            // 126°.
                            int endAngle = (mStopIndex) * 36 + 18;
                            startTurnTable(endAngle);
                        } else {
                            startMarquee();
                        }
                    } else {
                        int cs = lotteryActivity.coupons.size();
                        for (int i = 0; i < cs; i++) {
                            CouponLottery couponLottery = lotteryActivity.coupons.get(i);
                            if (couponLottery.delivery_id.equals(lotteriesWin.delivery_id)) {
                                mStopIndex = randNos[i];
                                winIndex = i;
                                log(">>>" + mStopIndex + " " + i + "  " + lotteriesWin.delivery_id + " " + lotteryActivity.coupons.get(i).delivery_id);
                            }
                        }

                        // Stays -1 only if no coupon ever matched, in this draw or an earlier one,
                        // because mStopIndex is not reset between draws.
                        if (mStopIndex == -1) {
                            ToastUtil.show(getApplicationContext(), "系统错误!");
                        } else {
                            log(" 中奖了，开始判断界面怎么显示" + lotteryActivity);
                            if (lotteryActivity.type.equals("1")) {
                                int endAngle = (mStopIndex) * 36 + 18;
                                startTurnTable(endAngle);
                            } else {
                                startMarquee();
                            }
                        }
                    }
                    // Lowers the local chance count after each successful draw, so no refetch is
                    // needed to update the display.
                    int sy = Integer.parseInt(lotteryActivity.raffles_available);
                    sy--;
                    lotteryActivity.raffles_available = sy + "";
                    text_shenyu_no.setText(sy + "");
                } else if (!OtherUtil.isNullOrEmpty(s)) {
                    // Error replies also carry a three-character prefix before their JSON. Error
                    // code 30137 is answered with the out-of-chances dialog.
                    ErrorStatus errorStatus = JSONObject.parseObject(s.substring(3), ErrorStatus.class);
                    if (errorStatus.error_code == 30137) {
                        noOpportunity();
                    }
                }
            }
        }.execute(lid);
    }

    /*** 转盘开始滚动*/
    private void startTurnTable(int endAngle) {
        log("+++ 结束的角度 " + endAngle + "  " + lotteriesWin + " ");
        isScrolling = true;
        animationTurnTable(360 - endAngle + 3600, 7000);
    }

    /**
     * Always runs for wheel draws. It snaps the rotation to 0 and animates to resetAngle over 500
     * ms. lotteryActivity must already be loaded.
     */
    private void resetTurnTable() {
        if (resetAngle != 0 || lotteryActivity.type.equals("1")) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnTable, "rotation", new float[]{0.0F, resetAngle});
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }


    private void animationTurnTable(int angle, int time) {

        // Accelerate-decelerate makes the wheel spin up and then slow to a stop. The listener is
        // added right after start, well before the 7-second animation ends, so onAnimationEnd
        // still fires.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnTable, "rotation", new float[]{0.0F, angle});
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                log("动画结束>>>");
                isScrolling = false;
                showWinFailDialog();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    /**
     * Picks a random blank cell. This needs at least one blank, since nextInt(0) throws an
     * IllegalArgumentException.
     */
    private int getNoWinIndex() {
        Random random = new Random();
        int stopIndex = random.nextInt(noWinrandNos.length);
        return noWinrandNos[stopIndex];
    }

    /**
     * Returns a random position in randNos, which is a coupon index, not a cell number.
     */
    private int getWinIndex() {
        Random random = new Random();
        return random.nextInt(randNos.length);
    }

    /***
     * 是否中奖了
     */
    public void showWinFailDialog() {
        // delivery_id "0" shows the no-prize dialog. Its button marks a reload, refetches the draw
        // (which reshuffles the cells) and resets the wheel. Otherwise the win dialog shows the
        // matched prize image, and its button opens that coupon's detail with uc_id and qr_code.
        // Clearing isShowCouponDetail there makes the return trip reload the draw.
        if (lotteriesWin.delivery_id.equals("0")) {
            dialogCoupon = new DialogCoupon();
            dialogCoupon.show(this);
            dialogCoupon.btn_ok.setText("再接再厉");
            dialogCoupon.text_title.setText("很抱歉");
            dialogCoupon.text_dialog_info.setText("这次什么都没有");
            dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isReloading = true;
                    getLotteries();
                    resetTurnTable();
                    dialogCoupon.dismiss();
                }
            });
        } else {
            dialogCoupon = new DialogCoupon();
            dialogCoupon.show(this);
            dialogCoupon.btn_ok.setText("去看看");
            dialogCoupon.text_title.setText("恭喜你");
            dialogCoupon.text_dialog_info.setText("恭喜你中奖了");
            if (winIndex != -1) {
                winCoupon = lotteryActivity.coupons.get(winIndex);
                imageLoader.displayImage(winCoupon.image_url, dialogCoupon.img_shake, options);
            }
            dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCoupon.dismiss();
                    resetTurnTable();
                    if (lotteriesWin != null) {
                        isShowCouponDetail = false;
                        Intent intent = new Intent(ChouJianMarqueeActivity2.this, CouponDetailInfoActivity.class);
                        intent.putExtra("uc_id", lotteriesWin.uc_id);
                        intent.putExtra("qr_code", winCoupon.qr_code);
                        IntentUtil.start_activity(ChouJianMarqueeActivity2.this, intent);
                    } else {
                        getLotteries();
                    }
                }
            });
        }
    }

    /**
     * Tells the user that no chances are left. Every path that finds a count of "0", or error code
     * 30137, ends here.
     */
    private void noOpportunity() {
        dialogCoupon = new DialogCoupon();
        dialogCoupon.show(this);
        dialogCoupon.btn_ok.setText("好的");
        dialogCoupon.text_title.setText("很抱歉");
        dialogCoupon.text_dialog_info.setText("本时段你的抽奖的机会已经用完");
        dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCoupon.dismiss();
            }
        });
    }


    /***
     * 获取最新中奖的人员的信息
     */
    private void getHaveWinningPeople(String lottery_id) {
        // Reads the "coupons" array from the reply into listLastWinPeople, then installs a new
        // adapter. The adapter's constructor builds the pages and starts the paging thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String lottery_id = strings[0];
                return YouLe.getHaveWinningPeople(getApplicationContext(), lottery_id);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                log("获取指定抽奖活动的中奖信息" + s);
                if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                    String s1 = s.substring(3);

                    JSONObject jsonObject = JSONObject.parseObject(s1);

                    String string = jsonObject.getString("coupons");

                    listLastWinPeople = JSONObject.parseArray(string, LastWinPeople.class);

                    log(">>" + listLastWinPeople.size() + "  " + listLastWinPeople);

                    AdPageAdapter adPageAdapter = new AdPageAdapter(getApplicationContext());
                    viewPager.setAdapter(adPageAdapter);
                }
            }
        }.execute(lottery_id);
    }

    /**
     * Captures count and the current list, then posts the next page index every 3 seconds. The
     * loop ends once the screen is destroyed, the list is empty (which also avoids % 0), or a
     * newer list replaces this one. Example with 3 winners: pages 0,1,2,0,1… appear in turn.
     */
    private void changeThePage() {
        final int count = listLastWinPeople.size();
        final List<LastWinPeople> list = listLastWinPeople;
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isStop && count > 0 && list == listLastWinPeople) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = cur % count;
                    cur++;
                    mHandler1.sendMessage(msg);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Rebuilds viewPageList from listLastWinPeople, with one page per winner in list order.
     */
    private void createListView() {
        viewPageList.clear();
        int cc = listLastWinPeople.size();
        for (int i = 0; i < cc; i++) {
            viewPageList.add(createListViewItem(listLastWinPeople.get(i)));
        }
    }

    /**
     * Inflates one winner page. The avatar is loaded only for a non-empty URL, otherwise the
     * layout's own image stays.
     */
    private View createListViewItem(LastWinPeople lastWinPeople) {
        View view = LayoutInflater.from(this).inflate(R.layout.viewpage_choujian_item, null);
        ImageView img_head = (ImageView) view.findViewById(R.id.img_head);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView text_summary = (TextView) view.findViewById(R.id.text_summary);

        text_summary.setText(lastWinPeople.coupon_name);
        text_title.setText(lastWinPeople.username);
        if (!TextUtils.isEmpty(lastWinPeople.avatar_url)) {
            imageLoader.displayImage(lastWinPeople.avatar_url, img_head, optionsHead);
        }
        return view;
    }


    /**
     * Serves the pre-built views in viewPageList. instantiateItem adds the view and returns it as
     * its own key, isViewFromObject compares by identity, and destroyItem removes it again. Views
     * are never recreated.
     */
    private class AdPageAdapter extends PagerAdapter {

        private Context mContext;


        /**
         * Builds the pages before the paging thread starts, so getCount already reflects the new
         * list when the thread begins sending page changes.
         */
        public AdPageAdapter(Context context) {
            mContext = context;
            createListView();
            changeThePage();
            cur = 0;
        }

        @Override
        public int getCount() {
            return viewPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewPageList.get(position));
            return viewPageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private String TAG = "" + String.valueOf(getClass());

    /**
     * Has an empty body, so every log call in this class produces no output, although its argument
     * strings are still built.
     */
    private void log(String... msg) {
    }
}
