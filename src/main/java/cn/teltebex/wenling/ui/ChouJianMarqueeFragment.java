/*
 * Runs a prize draw screen. It loads the current lottery activity from the server, places its
 * coupons in ten slots of either a marquee grid or a turntable, performs one draw per tap and
 * shows the result in a dialog. Data flows from getLotteries through loadingMarqueeImg, which
 * fills randNos and noWinrandNos, and getHaveWinningPeople, which fills a winners ViewPager paged
 * by a background thread. A tap runs choujiangAction, then getLotteriesWin, then startMarquee or
 * startTurnTable, ending in showWinFailDialog. The isScrolling flag is shared across these steps
 * so that only one draw runs at a time.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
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
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CouponLottery2;
import cn.teltebex.wenling.managerData.info.ErrorStatus;
import cn.teltebex.wenling.managerData.info.LastWinPeople;
import cn.teltebex.wenling.managerData.info.LotteriesWin;
import cn.teltebex.wenling.managerData.info.LotteryActivity2;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.MathUtils;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChouJianMarqueeFragment extends BaseFragmet {
    /**
     * Set true just before opening a coupon's detail page so that onResume skips reloading when
     * the user comes back. The win dialog sets it back to false.
     */
    boolean isShowCouponDetail = false;
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    MyMarqueeLayout myMarqueeLayout;
    RelativeLayout lay_zhuanpan;
    TurnTable turnTable;
    ImageView img_start;
    LotteryActivity2 lotteryActivity;
    LotteriesWin lotteriesWin;
    Handler mHandler;
    TextView text_shenyu_no;
    /**
     * Slot numbers from 0 to 9 that hold coupons, kept parallel to lotteryActivity.coupons:
     * randNos[j] is the slot of coupon j.
     */
    int[] randNos;//随机的电子票
    /**
     * The remaining slots with no coupon. A lost draw stops on one of them.
     */
    int[] noWinrandNos;//没有充中奖的电子票的集合
    int mStopIndex = -1;//选中的图片索引
    /**
     * Fixed number of extra steps added to the stop slot to get the marquee's total step count.
     */
    int mCount_ = 140;
    /**
     * Delay in milliseconds between marquee steps. It starts at 200 and is changed on every step
     * by scrollMarquee.
     */
    int mSpeed = 200;
    /**
     * Marquee steps still to run. mIndex counts the steps already taken, and mCurrentRound is
     * mIndex / 10.
     */
    int mCount;
    int mIndex = 0;
    int mCurrentRound = 0;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rotation target used by resetTurnTable. Nothing in this class assigns it, so it stays 0.
     */
    int resetAngle = 0;
    /**
     * Set after a lost draw's dialog is confirmed, so that the reload it triggers does not pop up
     * the no-chances dialog again.
     */
    boolean isReloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied
        // here.
        return inflater.inflate(R.layout.fragment_choujian_marquee2, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SlidingFragmentActivity) getActivity()).getSlidingMenu()
                .setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Options for coupon images: a loading placeholder for a missing or failed image, memory
        // and disk caching, and RGB_565, which uses half the memory per pixel of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Same caching as options, but shows a default head image while loading or on failure and
        // draws the bitmap rounded. Used for turntable icons and winner avatars.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer2()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Handler that runs the marquee's self-reposting step loop on the thread that created it.
        mHandler = new Handler();
        // initView must run before initMarSize, because initMarSize reads myMarqueeLayout, which
        // initView assigns.
        initView();
        initMarSize();
    }

    /**
     * Sizes the marquee to the full screen width and three image widths high. For example, an
     * imgWith of 200 gives a height of 600. The cast needs the marquee's parent to be a
     * LinearLayout.
     */
    private void initMarSize() {
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myMarqueeLayout.getLayoutParams();
        layoutParams.height=myMarqueeLayout.imgWith*3;
        layoutParams.width=metric.widthPixels;
        myMarqueeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("isShowCouponDetail " + isShowCouponDetail);
        // Returning from a coupon detail page keeps the current slots. Any other resume reloads
        // the activity and reshuffles the slots.
        if (!isShowCouponDetail) {
            getLotteries();
        }
        EventStatistics.kUMLotteryCount(getApplicationContext());
    }

    /**
     * Returns the hosting activity, not the application context, so it is null once the fragment
     * is detached.
     */
    private Context getApplicationContext() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open dialogs so they do not outlive the view. isStop ends the
        // winner-paging thread's loop.
        super.onDestroyView();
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

    private void initView() {
        // The header views belong to the activity's layout, not to this fragment's view, so they
        // are looked up through getActivity().
        head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
        head_title = (TextView) getActivity().findViewById(R.id.head_title_text);
        head_right = (ImageView) getActivity().findViewById(R.id.head_right_img);
        head_title.setText("活动");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
        ((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_ticket));
        ((TextView) getActivity().findViewById(R.id.head_right_text)).setText("我的券");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingFragmentActivity) getActivity()).toggle();
            }
        });
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login token, shows a prompt whose OK button opens the login screen and
                // whose cancel button only closes the prompt.
                if (!Utility.hasToken()) {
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
                } else {
                    // Logged-in users of type 1 go to the coupon center, and all other users go to
                    // their own coupon list.
                    if (new YLSession(getActivity()).getUserType() == 1) {
                        IntentUtil.start_activity(getActivity(), MyCouponCenterActivity.class);
                    } else {
                        IntentUtil.start_activity(getActivity(), MyCouponActivity2.class);
                    }
                }
            }
        });
        // These views come from getView(), which is set only because onActivityCreated runs after
        // onCreateView.
        myMarqueeLayout = (MyMarqueeLayout) getView().findViewById(R.id.lay_marquee);
        lay_zhuanpan = (RelativeLayout) getView().findViewById(R.id.lay_zhuanpan);
        img_start = (ImageView) getView().findViewById(R.id.img_start_);
        // The marquee's start text and the turntable's start image both lead to the same draw
        // entry point.
        myMarqueeLayout.text_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choujiangAction();
            }
        });
        text_shenyu_no = (TextView) getView().findViewById(R.id.text_shenyu_no);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        turnTable = (TurnTable) getView().findViewById(R.id.turn_table);
        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choujiangAction();
            }
        });
        // Returns true to consume every touch event. Only ACTION_UP is acted on, so a tap resolves
        // to a turntable slot once, when the finger lifts.
        turnTable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        caculateTurnTableImgItem(motionEvent.getX(), motionEvent.getY());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 开始抽奖的事件
     */
    private void choujiangAction() {
        // isScrolling is already true while the draw request is in flight (see below), so repeated
        // taps cannot send a second request or start a second animation.
        if (isScrolling) {
            return;//正在抽奖中
        }
        if (lotteryActivity != null) {
            // The activity's flags arrive as strings: in_duration "1" means the draw window is
            // open, and raffles_available holds the remaining chance count as text.
            if (lotteryActivity.in_duration.equals("1")) {
                //活动有效的时间范围内
                if (lotteryActivity.raffles_available.equals("0")) {
                    noOpportunity();
                } else {
                    // A non-numeric count makes parseInt throw. The shown count is decremented
                    // later, when the draw result arrives.
                    int shenyu = Integer.parseInt(lotteryActivity.raffles_available);
                    log(lotteryActivity + "  " + shenyu);
                    if (shenyu > 0) {
                        text_shenyu_no.setText("" + shenyu);
                    }
                    // Set before the request so that the guard above holds during the network
                    // call. getLotteriesWin clears it on response, and the animation sets it
                    // again.
                    isScrolling = true;
                    getLotteriesWin(lotteryActivity.lottery_id);
                }
            } else {
                showNotInTime(lotteryActivity);
            }
        } else {
            ToastUtil.show(getApplicationContext(), "正在加载奖品信息，请稍等...");
        }
    }

    MyDialog showWriteMyselfInfoDialog;

    private void showWriteMyselfInfo() {
        // Dismisses any earlier instance first, so at most one profile prompt is on screen.
        if (showWriteMyselfInfoDialog != null) {
            showWriteMyselfInfoDialog.dismiss();
            showWriteMyselfInfoDialog = null;
        }
        showWriteMyselfInfoDialog = new MyDialog();
        showWriteMyselfInfoDialog.showMyDialog(getActivity());
        showWriteMyselfInfoDialog.text_title.setText("提示");
        showWriteMyselfInfoDialog.text_msg.setText("您的个人资料不完整，为了保证您的个人利益，参加抽奖活动必须提供完整的个人信息，是否前往完善？");
        showWriteMyselfInfoDialog.btn_ok.setText("去完善");
        showWriteMyselfInfoDialog.btn_cancle.setText("取消");
        // The OK button closes the prompt and opens the profile editing screen. Cancel only closes
        // it.
        showWriteMyselfInfoDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog = null;
                Intent intent = new Intent(getActivity(), SetMyInfoActivity.class);
                IntentUtil.start_activity(getActivity(), intent);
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
     * 计算正方形下拓盘上的各个点击事件 ，计算点击的TurnTable上的每一个Item的余弦值，这里是未分割的角度值
     * @param x
     * @param y
     */
    private void caculateTurnTableImgItem(float x, float y) {

        // Uses the width for both axes, so it assumes the turntable is square with its center at
        // (w/2, w/2).
        int t_w = turnTable.getWidth();
        int tcenter = t_w / 2;
        // b is the vertical distance from the center and c is the straight-line distance, so b / c
        // is the cosine of the angle from the vertical axis.
        double b = Math.pow(tcenter - y, 2);
        double c = Math.pow(tcenter - x, 2) + Math.pow(tcenter - y, 2);
        b = Math.sqrt(b);
        c = Math.sqrt(c);
        double cosb = b / c;
        // Negating below the center spreads the cosine over 1 (straight up) to -1 (straight down),
        // which is an angle of 0 to 180 degrees measured from the top on either side. For example,
        // with w = 400 and a tap at (300, 100): b = 100, c ≈ 141.4 and cosb ≈ 0.707, which is 45
        // degrees.
        if (y > t_w / 2) {
            cosb = -cosb;
        }
        log(b + " " + c + " " + cosb);

        // The right half maps to slots 0 to 4 (side 1) and the left half to slots 9 to 5 (side 2).
        // Taps exactly on the axes get fixed slots. At the exact center c is 0 and cosb is NaN,
        // but that point takes the x == center branch and picks slot 0.
        int itemId = -1;
        if (x > t_w / 2) {
            if (y == t_w / 2) {
                onClickImgTurnTable(3);
            } else {
                itemId = calculateOnClickTurnTableItemId(cosb, 1);
                onClickImgTurnTable(itemId);
            }
        } else if (x == t_w / 2) {
            if (y > t_w / 2) {
                onClickImgTurnTable(6);
            } else {
                onClickImgTurnTable(0);
            }
        } else {
            if (y == t_w / 2) {
                onClickImgTurnTable(8);
            } else {
                itemId = calculateOnClickTurnTableItemId(cosb, 2);
                onClickImgTurnTable(itemId);
            }
        }
        // Everything from here on only feeds log, which does nothing, so it has no effect on which
        // slot is chosen.
        int t_h = turnTable.getHeight();
        int m_w = turnTable.getMeasuredWidth();
        int m_h = turnTable.getMeasuredHeight();

        log(">>>" + t_w + "  " + t_h + " " + m_w + " " + m_h);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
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

    private void onClickImgTurnTable(int i) {
        log("转盘上面的点击的事件" + i);

        // Looks up which coupon, if any, sits in the tapped slot by scanning randNos. Empty slots,
        // or a tap before any load, open nothing.
        if (randNos != null) {
            int cc = randNos.length;
            for (int j = 0; j < cc; j++) {
                if (i == randNos[j]) {
                    CouponLottery2 couponLottery = lotteryActivity.coupons.get(j);
                    // Marks that a detail page is opening so that onResume keeps the current slots
                    // on return.
                    isShowCouponDetail = true;
                    Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                    intent.putExtra("coupon_id", couponLottery.delivery_id);
                    IntentUtil.start_activity(getActivity(), intent);
                }
            }
        }
    }

    /**
     * Splits 0 to 180 degrees into five 36-degree bands by cosine, from the top band [cos 36, 1)
     * down to [-1, cos 144). Side 1 numbers them 0 to 4 going down, and side 2 mirrors them as 9
     * to 5. For example, cosb = 0.707 falls in [cos 72, cos 36) and gives 1 on the right or 8 on
     * the left. A cosb that matches no band, such as NaN, returns the default 1.
     */
    private int calculateOnClickTurnTableItemId(double cosb, int side) {
        int itemId = 1;
        //当余弦值正好在0到36的区间内
        if (cosb >= Math.cos(Math.toRadians(36)) && cosb < Math.cos(Math.toRadians(0))) {
            if (side == 1)
                itemId = 0;
            else
                itemId = 9;
        } else if (cosb >= Math.cos(Math.toRadians(72)) && cosb < Math.cos(Math.toRadians(36))) {
            if (side == 1) {
                itemId = 1;
            } else {
                itemId = 8;
            }
        } else if (cosb >= Math.cos(Math.toRadians(108)) && cosb < Math.cos(Math.toRadians(72))) {
            if (side == 1) {
                itemId = 2;
            } else {
                itemId = 7;
            }
        } else if (cosb >= Math.cos(Math.toRadians(144)) && cosb < Math.cos(Math.toRadians(108))) {
            if (side == 1) {
                itemId = 3;
            } else {
                itemId = 6;
            }
        } else if (cosb >= Math.cos(Math.toRadians(180)) && cosb < Math.cos(Math.toRadians(144))) {
            if (side == 1) {
                itemId = 4;
            } else {
                itemId = 5;
            }
        }
        return itemId;
    }

    /**
     * True from the moment a draw is requested until the marquee or turntable stops.
     * choujiangAction refuses to start while it is set.
     */
    boolean isScrolling = false;

    /***
     * 开始滚动
     */
    private void startMarquee() {
        log(">>> startMarquee");
        isScrolling = true;
        // The step count is chosen so the run ends on the stop slot. For example, with mStopIndex
        // 7, mCount is 147. mIndex climbs from 1 to 147, and the last slot passed to change is 147
        // % 10 = 7.
        mCount = mStopIndex + mCount_;
        // The runnable reposts itself after mSpeed milliseconds each time. Once endScrollMarquee
        // clears isScrolling, the next run removes it instead of reposting.
        mHandler.post(new Runnable() {
            @Override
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

    /***
     * 滚动计算，根据不同的回调开始处理运动速度
     */
    private void scrollMarquee() {
        if (mCount > 0) {
            mCurrentRound = mIndex / 10;
            // During the first twelve rounds (mIndex below 120) both branches speed up the same
            // way: 5 ms shorter per step. From 200 ms this reaches 40 after 32 steps, and the next
            // step jumps straight to 30.
            if (mCurrentRound <= 3) {
                mIndex++;
                mCount--;
                if (mSpeed > 40) {
                    mSpeed = mSpeed - 5;
                } else {
                    mSpeed = 30;
                }
            } else if (mCurrentRound > 3 && mCurrentRound <= 11) {
                mIndex++;
                mCount--;
                if (mSpeed > 40) {
                    mSpeed = mSpeed - 5;
                } else {
                    mSpeed = 30;
                }
            } else {
                // From mIndex 120 on, each step slows by 10 ms, capped at 200 ms. Starting from 30
                // ms, the cap is reached after 17 steps.
                mIndex++;
                mCount--;
                if (mSpeed < 200) {
                    mSpeed = mSpeed + 10;
                } else {
                    mSpeed = 200;
                }
            }

        } else {
            // Runs on the first call after the count reaches 0. It resets mIndex to 0, so the
            // change call below is skipped and the last slot shown stays put.
            endScrollMarquee();
        }
        if (mIndex > 0) {
            // Sends the slot number 0 to 9 for this step to the marquee layout.
            myMarqueeLayout.change(mIndex % 10);
        }
    }

    /**
     * 滚动结束之后的状态
     */
    private void endScrollMarquee() {
        // Restores the starting speed and counters, so the next startMarquee again begins at 200
        // ms and step 0.
        mSpeed = 200;
        mCount = 0;
        mIndex = 0;
        mCurrentRound = 0;
        isScrolling = false;
        showWinFailDialog();
    }

    Dialog dialogLoading;

    /***
     * 获取所以活动下的电子票
     */
    public void getLotteries() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {

                // On success the response is "999" followed by JSON. Any other non-empty string
                // carries an error.
                return YouLe.getLotteroes(getApplicationContext(), "0");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = LoadingDialog.show(getActivity());
                // Shows a blocking loading dialog while the request runs. onCancelled and
                // onPostExecute both dismiss it.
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
                    // Drops the three-character status prefix before parsing the JSON body.
                    String s1 = s.substring(3);
                    lotteryActivity = JSONObject.parseObject(s1, LotteryActivity2.class);
                    text_shenyu_no.setText(lotteryActivity.raffles_available);
                    if (lotteryActivity.in_duration.equals("1")) {

                        // type "1" shows the turntable and anything else shows the marquee. Only
                        // the turntable's icons are tilted into their sectors.
                        if (lotteryActivity.type.equals("1")) {

                            myMarqueeLayout.setVisibility(View.GONE);
                            lay_zhuanpan.setVisibility(View.VISIBLE);

                            roteZhuanPanItem();
                        } else {
                            myMarqueeLayout.setVisibility(View.VISIBLE);
                            lay_zhuanpan.setVisibility(View.GONE);
                        }
                        // With no chances left, the slots are not refilled and the winners list is
                        // not fetched. The no-chances dialog is skipped when this load follows a
                        // lost draw.
                        if (lotteryActivity.raffles_available.equals("0")) {
                            if (!isReloading)
                                noOpportunity();
                        } else {
                            loadingMarqueeImg(lotteryActivity);
                            getHaveWinningPeople(lotteryActivity.lottery_id);

                        }
                    } else {
                        showNotInTime(lotteryActivity);
                    }
                } else {
                    // Uses the application's static context for the toast, because this callback
                    // can run after the fragment has lost its activity.
                    ToastUtil.show(MyApplication.mContext, "请稍后再试!");
                }
            }


        }.execute();

    }

    /**
     * Rotates icon i to i * 36 + 18 degrees, the middle of its 36-degree sector, with staggered
     * durations of 200 + 10i ms. For example, icon 3 turns to 126 degrees over 230 ms.
     */
    private void roteZhuanPanItem() {
        int c = turnTable.imgs.length;
        for (int i = 0; i < c; i++) {
            roteZhuanPanItem_(turnTable.imgs[i], i * 36 + 18, i * 10 + 200);
        }
    }

    private void roteZhuanPanItem_(ImageView imgItem, int angle, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgItem, "rotation", 0f, angle);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * 加载滚动的小图片
     *
     * @param lotteryActivity
     */
    private void loadingMarqueeImg(LotteryActivity2 lotteryActivity) {
        // The number of coupons must be at most 10, because the array of non-prize slots has
        // length 10 - sizeCoupon.
        int sizeCoupon = lotteryActivity.coupons.size();
        LogDebug.d("loadingMarqueeImg" + sizeCoupon);
        randNos = MathUtils.randomCommon(0, 9, sizeCoupon);
        LogDebug.d("randNos" + randNos);
        noWinrandNos = new int[10 - sizeCoupon];
        LogDebug.d("sizeCoupon:" + sizeCoupon + " randNos:" + randNos + " noWinrandNos:" + noWinrandNos);
        randNos = MathUtils.bubble(randNos);
        log(">>>" + sizeCoupon);
        for (int i : randNos)
            log("  " + i);
        int j = 0, k = 0;
        // Walks the ten slots in order, giving the next coupon to each slot listed in randNos and
        // recording every other slot as a non-prize slot. This places every coupon only if randNos
        // holds distinct values from 0 to 9 in ascending order. For example, with three coupons
        // and randNos {2, 5, 8}, coupons 0, 1 and 2 go to slots 2, 5 and 8, and noWinrandNos
        // becomes {0, 1, 3, 4, 6, 7, 9}.
        for (int i = 0; i < 10; i++) {
            // The j < sizeCoupon check stops reading randNos once every coupon has been placed.
            if (j < sizeCoupon && randNos[j] == i) {
                log(j + " " + i + "  " + randNos[j]);
                CouponLottery2 couponLottery = lotteryActivity.coupons.get(j);
                //type :1 大转盘  0 跑马灯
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

    private void loadTurnTableItemDefault(int i) {
        turnTable.imgs[i].setImageDrawable(getResources().getDrawable(R.drawable.img_turn_table_agin));
    }

    private void loadMarqueeItemdefault(int i) {
        // The empty click listener replaces any coupon listener left on this slot by an earlier
        // load, so tapping a non-prize slot does nothing.
        myMarqueeLayout.imgs[i].setImageDrawable(getResources().getDrawable(R.drawable.box_agin));
        myMarqueeLayout.imgs[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 加载转盘上面的小图标
     *
     * @param data
     * @param i
     */
    private void loadTurnTableItem(CouponLottery2 data, int i) {
        ImageView imageViewItem = turnTable.imgs[i];
        log("loadTurnTableItem " + i);
        // A coupon without an image URL gets the default head image instead of a network load.
        if (TextUtils.isEmpty(data.image_url)) {
            imageViewItem.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
        } else {
            imageLoader.displayImage(data.image_url, imageViewItem, optionsHead);
        }
    }

    /**
     * 加载跑马灯上面的小图标
     *
     * @param data
     * @param i    id
     */
    private void loadMarqueeItem(CouponLottery2 data, int i) {
        log(i + " " + data);
        ImageView imageView = myMarqueeLayout.imgs[i];
        if (TextUtils.isEmpty(data.image_url)) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_loading));
        } else {
            imageLoader.displayImage(data.image_url, imageView, options);
        }
        // The listener captures this coupon, so the slot keeps opening the same coupon's detail
        // page until the slots are reloaded.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowCouponDetail = true;
                Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                intent.putExtra("coupon_id", data.delivery_id);
                IntentUtil.start_activity(getActivity(), intent);
            }
        });
    }

    /**
     * The coupon shown in the last win dialog, taken from coupons at winIndex.
     */
    CouponLottery2 winCoupon;

    /**
     * 获取此抽奖活动的中奖信息
     */
    public void getLotteriesWin( String lid) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // The activity id arrives through execute(lid) rather than from the enclosing
                // method's parameter.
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
                // Cleared as soon as a response arrives. On success, startMarquee or
                // startTurnTable sets it again. On failure it stays false, so the user can tap
                // again.
                isScrolling = false;
                log("开始抽奖的返回的信息" + s);
                if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                    String s1 = s.substring(3);
                    lotteriesWin = JSONObject.parseObject(s1, LotteriesWin.class);
                    log(s1 + "   " + lotteriesWin);
                    //记下此次请求的point_id
                    SharedPref sharedPref = new SharedPref(getActivity());
                    // Stores this draw's point_id in shared preferences, presumably for the prize
                    // exchange flow to read later.
                    sharedPref.putPoint_id(lotteriesWin.point_id);
                    // 0 is failed！ and > 0 is  success。
                    if (lotteriesWin.delivery_id.equals("0")) {
                        //失败了的
                        mStopIndex = getNoWinIndex();
                        //type:1 大转盘
                        if(lotteryActivity.type.equals("1")){
                            // Stops at the middle of the slot's 36-degree sector. For example,
                            // slot 5 gives 5 * 36 + 18 = 198.
                            int endAngle = mStopIndex * 36 + 18;
                            startTurnTable(endAngle);
                        }else{
                            startMarquee();
                        }
                    } else {
                        //中奖的
                        int cs = lotteryActivity.coupons.size();
                        // Finds the won coupon by delivery_id and stops on its slot. For example,
                        // with coupons [A, B, C] in slots {2, 5, 8}, winning B sets winIndex to 1
                        // and mStopIndex to 5.
                        for (int i = 0; i < cs; i++) {
                            if (lotteryActivity.coupons.get(i).delivery_id.equals(lotteriesWin.delivery_id)) {
                                mStopIndex = randNos[i];
                                winIndex = i;
                                log(">>>" + mStopIndex + " " + i + "  " + lotteriesWin.delivery_id + " " + lotteryActivity.coupons.get(i).delivery_id);
                            }
                        }
                        if (mStopIndex == -1) {
                            ToastUtil.show(getApplicationContext(), "系统错误!");
                        } else {
                            log(" 中奖了，开始判断界面怎样显示"+lotteryActivity);
                            //type :1 大转盘  0 跑马灯
                            if(lotteryActivity.type.equals("1")){
                                int endAngle = mStopIndex * 36 + 18;
                                startTurnTable(endAngle);
                            }else{
                                startMarquee();
                            }
                        }
                    }
                    // Counts the used chance locally rather than reloading. The next getLotteries
                    // call replaces this count with the server's value.
                    int sy = Integer.parseInt(lotteryActivity.raffles_available);
                    sy--;
                    lotteryActivity.raffles_available = sy + "";
                    text_shenyu_no.setText(sy + "");
                } else if (!OtherUtil.isNullOrEmpty(s)) {
                    // Assumes an error response also starts with a three-character prefix. Error
                    // code 30137 shows the no-chances dialog, and other error codes change nothing
                    // on screen.
                    String str = s.substring(3);
                    ErrorStatus errorStatus = JSONObject.parseObject(str, ErrorStatus.class);
                    if (errorStatus.error_code == 30137) {
                        noOpportunity();
                    }

                }

            }
        }.execute(lid);

    }

    /**
     * 转动转盘 - 大转盘
     *
     * @param endAngle
     */
    private void startTurnTable(int endAngle) {
        log("+++ 结束的角度 " + endAngle + "  " + lotteriesWin + " ");
        isScrolling = true;
        // Turns ten full circles plus (360 - endAngle). For example, an endAngle of 198 gives 3762
        // degrees over 7 s. Since 3762 mod 360 = 162, the sector's middle at 198 degrees ends at
        // 360 degrees, the top.
        animationTurnTable(360 - endAngle + 360 * 10, 7000);
    }

    private void resetTurnTable() {
        // Animates from 0 to resetAngle, which is 0 here, so on the turntable this snaps the
        // rotation back to 0.
        if (resetAngle != 0 || lotteryActivity.type.equals("1")) {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnTable, "rotation", 0f, resetAngle);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    private void animationTurnTable(int angle, int time) {
        // Every spin starts again from 0 degrees, so the rotation left by the previous draw is
        // discarded. The ease-in, ease-out interpolator gives the spin-up and slow-down.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnTable, "rotation", 0f, angle);
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        // The listener is added after start, but it still receives the end callback because that
        // fires only when the 7 s animation finishes.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                log("动画结束>>>");
                // Releases the draw guard only once the wheel has stopped, then shows the result.
                isScrolling = false;
                showWinFailDialog();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private int getNoWinIndex() {
        Random random = new Random();
        // Picks a random non-prize slot. This needs at least one non-prize slot, because
        // Random.nextInt throws for a bound of 0.
        int stopIndex = random.nextInt(noWinrandNos.length);
        return noWinrandNos[stopIndex];
    }

    private int getWinIndex() {
        Random random = new Random();
        // Returns a position in randNos (a coupon index), not a slot number.
        return random.nextInt(randNos.length);
    }

    DialogCoupon dialogCoupon;
    /**
     * Position in coupons of the last won prize. It stays -1 until a win is matched.
     */
    int winIndex = -1;

    public void showWinFailDialog() {

        // This can be reached from an animation or handler callback after the fragment has
        // detached, so nothing is shown when there is no activity.
        Activity activity = getActivity();
        if (activity != null) {
            if (lotteriesWin.delivery_id.equals("0")) {
                dialogCoupon = new DialogCoupon();
                dialogCoupon.show(activity);
                dialogCoupon.btn_ok.setText("再接再厉");
                dialogCoupon.text_title.setText("很抱歉");
                dialogCoupon.text_dialog_info.setText("这次什么都没有");
                // The "try again" button reloads the activity and reshuffles the slots, with
                // isReloading set to suppress the no-chances popup, then resets the wheel.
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
                dialogCoupon.show(getActivity());
                // The button text depends on whether the user is logged in. The click handler
                // below branches on the same check.
                if (Utility.hasToken()) {
                    dialogCoupon.btn_ok.setText("兑换奖品");
                } else {
                    dialogCoupon.btn_ok.setText("登录兑换奖品");
                }

                dialogCoupon.text_title.setText("恭喜你");
                dialogCoupon.text_dialog_info.setText("恭喜你中奖了");
                // Replaces the generic congratulation with the won coupon's name when its position
                // is known.
                if (winIndex != -1) {
                    winCoupon = lotteryActivity.coupons.get(winIndex);
                    dialogCoupon.text_dialog_info.setText(winCoupon.name);
                }
                dialogCoupon.img_shake.setVisibility(View.INVISIBLE);
                dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCoupon.dismiss();
                        resetTurnTable();
                        if (lotteriesWin != null) {
                            // Cleared so that coming back from the exchange or login screen
                            // reloads the activity on resume.
                            isShowCouponDetail = false;
                            if (Utility.hasToken()) {
                                String url = YouLe.getPrizeUrl(getActivity());
                                LogDebug.d("领取奖品的Url  " + url);
                                Intent intent = new Intent(getActivity(), ExchangePrizeActivity.class);
                                intent.putExtra("URL", url);
                                IntentUtil.start_activity(getActivity(), intent);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                IntentUtil.start_activity(getActivity(), intent);
                            }
                        } else {
                            getLotteries();
                        }
                    }
                });
            }
        }
    }

    /***
     * 没有抽奖机会
     */
    private void noOpportunity() {
        // Dismisses any current coupon dialog first, so only one of these dialogs is on screen at
        // a time.
        if (dialogCoupon != null) {
            dialogCoupon.dismiss();
            dialogCoupon = null;
        }
        dialogCoupon = new DialogCoupon();
        dialogCoupon.show(getActivity());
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

    List<LastWinPeople> listLastWinPeople;

    /***
     * 获取指定抽奖活动的中奖信息
     */
    private void getHaveWinningPeople(String lottery_id) {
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
                    // The winners are read from the "coupons" array inside the success JSON.
                    JSONObject jsonObject = JSONObject.parseObject(s1);
                    String coupons = jsonObject.getString("coupons");
                    listLastWinPeople = JSONObject.parseArray(coupons, LastWinPeople.class);
                    log(">>" + listLastWinPeople.size() + "  " + listLastWinPeople);
                    // Creating the adapter builds the page views and starts the auto-paging
                    // thread. A later load starts a new thread, and the old one stops because the
                    // list reference has changed.
                    AdPageAdapter adPageAdapter = new AdPageAdapter(getApplicationContext());
                    viewPager.setAdapter(adPageAdapter);

                }
            }
        }.execute(lottery_id);

    }

    ViewPager viewPager;
    int cur = 0;

    private void changeThePage() {
        // The thread works on a snapshot of the list. It loops until the view is destroyed, the
        // list is empty, or listLastWinPeople is replaced by a newer load.
        final int count = listLastWinPeople.size();
        final List<LastWinPeople> list = listLastWinPeople;
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isStop && count > 0 && list == listLastWinPeople) {
                    // Every 3 s, sends page cur % count to mHandler1, which moves the pager on the
                    // thread that created it rather than on this worker thread. For example, with
                    // 4 winners the pages go 0, 1, 2, 3, 0, and so on.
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
     * Set in onDestroyView to end the paging thread's loop.
     */
    boolean isStop = false;
    /**
     * Prebuilt page views shared with AdPageAdapter. createListView clears and refills it on each
     * winners load.
     */
    ArrayList<View> viewPageList = new ArrayList<>();

    private class AdPageAdapter extends PagerAdapter {
        private Context mContext;

        public AdPageAdapter(Context context) {
            mContext = context;
            // Builds the page views first so getCount is correct, then starts paging and resets
            // the page counter to 0.
            createListView();
            changeThePage();
            cur = 0;
        }

        @Override
        public int getCount() {
            return viewPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are prebuilt views added and removed by position, so isViewFromObject can
            // simply compare identity.
            container.addView(viewPageList.get(position));
            return viewPageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /***
     * 创建最新中奖的信息
     */
    private void createListView() {
        viewPageList.clear();
        int cc = listLastWinPeople.size();
        for (int i = 0; i < cc; i++) {
            viewPageList.add(createListViewItem(listLastWinPeople.get(i)));
        }
    }

    /***
     * 一个item
     *
     * @param lastWinPeople
     * @return
     */
    private View createListViewItem(LastWinPeople lastWinPeople) {
        // Returns null when the fragment has no activity. Without an avatar URL, the layout's own
        // head image stays.
        View view = null;
        Activity activity = getActivity();
        if (activity != null) {
            view = LayoutInflater.from(activity).inflate(R.layout.viewpage_choujian_item, null);
            ImageView img_head = (ImageView) view.findViewById(R.id.img_head);
            TextView text_title = (TextView) view.findViewById(R.id.text_title);
            TextView text_summary = (TextView) view.findViewById(R.id.text_summary);
            text_summary.setText(lastWinPeople.coupon_name);
            text_title.setText(lastWinPeople.username);

            if (!TextUtils.isEmpty(lastWinPeople.avatar_url))
                imageLoader.displayImage(lastWinPeople.avatar_url, img_head, optionsHead);
        }
        return view;
    }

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

    /**
     * Does nothing, so every log call in this class has no output, although its string arguments
     * are still built.
     */
    private void log(String... s) {
    }
}
