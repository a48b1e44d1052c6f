/*
 * Turns a phone shake into a lottery draw. An accelerometer listener, registered in onResume and
 * removed in onPause, vibrates and posts a message so the handler plays a bundled sound. It then
 * checks the cached lotteryActivity before submitting a draw through getLotteriesWin, whose result
 * opens a win or no-win dialog. getLotteries refreshes that cached state on each resume unless
 * isShowCouponDetail is set, and again after a result dialog is closed. Both background tasks set
 * isLoadingLotteries while they run, and shake draws are skipped during that time. Dialogs are
 * kept in fields so an open one can be dismissed and replaced instead of stacked.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.view.DialogCoupon;
import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.LotteriesWin;
import cn.teltebex.wenling.managerData.info.LotteryActivity;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class ShakesFragment extends BaseFragmet {
    private SensorManager sensorManager;//传感器
    /**
     * Message code the shake listener posts to handler; handleMessage acts on no other value.
     */
    private static final int SENSOR_SHAKE = 10;
    private Vibrator vibrator;//或者震动
    private ImageLoader imageLoader = ImageLoader.getInstance();//图片
    private DisplayImageOptions options;

    LotteriesWin lotteriesWin;
    DialogCoupon dialogCoupon,dialogCouponNo;
    MyDialog showWriteMyselfInfoDialog;
    Dialog dialog;
    TextView text_shenyu_no;
    /**
     * Checked in onResume: while true, coming back to the fragment does not refetch lottery state;
     * showWriteMyselfInfo resets it to false before opening the profile screen.
     */
    boolean isShowCouponDetail = false;

    /*
     * 摇动手机的传感器监听
     */
    private SensorEventListener sensorEventListener =new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        // Values are in m/s² and include gravity, so a phone at rest reads about 9.8 on its
        // vertical axis and stays under the threshold below.
        @Override
        public void onSensorChanged(SensorEvent event) {
            //reference   sensorevent.values see api
            float x = event.values[0];//沿着X轴的加速密度，包括重力
            float y = event.values[1];//沿着Y轴的加速密度，包括重力
            float z = event.values[2];//沿着Z轴的加速密度，包括重力
            int medumValue = 19;
            // A shake is any single axis beyond 19 in either direction, e.g. x = -21 gives abs 21
            // > 19 and triggers, while x = 12, y = 12, z = 12 does not, since axes are not
            // combined.
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue  ) {
                // Vibration and the sound message happen on every qualifying event, even when the
                // draw checks below skip the draw.
                vibrator.vibrate(200);//震动
                // Queues play() on the handler instead of running it inside the sensor callback.
                Message msg = new Message();
                msg.what =SENSOR_SHAKE ;
                handler.sendMessage(msg);
                log("isLoadingLotteries >>>"+isLoadingLotteries);
                // Stays null until the first getLotteries call gets a response starting with 999.
                if(lotteryActivity==null){//如果是null代表暂时没有获取信息
                    ToastUtil.show(getApplicationContext(),"正在加载抽奖信息中,请稍等...");
                }else if(!isLoadingLotteries){//如果是没有在抽奖中
                            if(lotteryActivity.in_duration.equals("1")){//是否在时间段中 1
                                if(lotteryActivity.user_info_filled.equals("1")){//是否完善个人信息
                                    // Expects raffles_available as a decimal string; e.g. "3"
                                    // shows 2 at once, before the draw returns, but
                                    // lotteryActivity itself is not changed until the next
                                    // getLotteries.
                                    int shenyu = Integer.parseInt(lotteryActivity.raffles_available);
                                    log(">>>>"+shenyu+"" +lotteryActivity);
                                    if(shenyu>0){
                                        text_shenyu_no.setText(""+(shenyu-1));
                                    }
                                    // Only the exact string "0" opens the no-chances dialog; any
                                    // other value submits a draw for the current lottery_id.
                                    if(lotteryActivity.raffles_available.equals("0")){//还剩0次的提示框 ---> 暂时请求一次
                                        noOpportunity();
                                    }else{
                                        //如果机会还是大于0
                                        getLotteriesWin(lotteryActivity.lottery_id);//提交摇一摇抽奖的请求
                                    }
                                }else{//完善提示框
                                    showWriteMyselfInfo();
                                }
                            }else{//暂未开始的提示框 or 您本次的抽奖次数已用完
                                showNotInTime(lotteryActivity);
                            }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        return  inflater.inflate(R.layout.fragment_shake,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView(), which is only set after onCreateView has returned, so it runs
        // here.
        initView();
        // Coupon images in the win dialog use a placeholder for empty or failed URLs, are cached
        // in memory and on disk, and are decoded as RGB_565, which takes half the memory of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_loading).showImageOnFail(R.drawable.img_loading).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // onResume registers the listener only when sensorManager is non-null, so these services
        // must be fetched before the first resume.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);//传感器
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);//震动


    }
    private void initView(){
        text_shenyu_no = (TextView)getView().findViewById(R.id.text_shenyu_no);
    }
    /********************************生命周期 start****************************************/
    @Override
    public void onResume() {
        super.onResume();
        /*
            摇一摇传感器
         */
        if (sensorManager != null) {
            // Registered on each resume and removed in onPause, so shakes are only seen while the
            // fragment is resumed.
            sensorManager.registerListener(sensorEventListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        /*
         *从网络获取LotteriesActivityInfo 数据
         */
        if(!isShowCouponDetail){
            // Draw result dialogs also call getLotteries, so the remaining count is refreshed
            // after every draw.
            getLotteries();//如果点击详情就不轮询次数走
        }
        //集成统计
        EventStatistics.kUMShakeCount(getApplicationContext());
    }

    /**
     * Returns the hosting activity itself, not its application context.
     */
    private Context getApplicationContext() {
        return getActivity();
    }

    /**************************************生命周期结束 end***************************************/
    @Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; without it sensor callbacks would keep arriving
		// after the fragment leaves the screen.
		sensorManager.unregisterListener(sensorEventListener);
	}
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SENSOR_SHAKE :   //handler 处理消息
                    // isPlay stays true from start until the completion callback, so shakes during
                    // the sound do not start a second overlapping playback.
                    if (!isPlay) {
                        play();
                    }
                    break;
            }
        }
    };
    MediaPlayer mMediaPlayer;
    boolean isPlay = false ;
    /** 播放动作的音频*/
    private void play(){
        mMediaPlayer = null;
        if(mMediaPlayer== null){
            log("mMediaPlayer  null  ");
            mMediaPlayer = new MediaPlayer();
            isPlay = true;
            AssetManager am = getActivity().getAssets();
            try {
                // openFd works only for assets stored uncompressed in the APK and returns the
                // asset's offset and length within that file, so all three values must go to
                // setDataSource.
                AssetFileDescriptor afd = am.openFd("glass.wav");
                //设置声音文件
                mMediaPlayer.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                );
                //准备及播放
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Completion stops and releases the player and clears isPlay, letting the next
                // shake play the sound again.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        log("播放完成");
                        mp.stop();
                        mMediaPlayer.release();
                        mMediaPlayer=null;
                        isPlay = false ;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            log("mMediaPlayer  null  ");
            if(mMediaPlayer.isPlaying()){
                log("isPlay");
            }

        }
    }
    /**
     * A no-op; callers still build their argument strings before calling it.
     */
    private void log(String... msg){};
    LotteryActivity lotteryActivity;
    /**
     * Fetches the current lottery state in the background and applies it on the main thread;
     * isLoadingLotteries is true from onPreExecute until onPostExecute or onCancelled.
     */
    public void getLotteries(){
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... strings) {
                return YouLe.getLotteroes(getApplicationContext(),"3");//从服务器获取抽奖列表
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoadingLotteries = true;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                isLoadingLotteries=false;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                isLoadingLotteries=false;
                log(">>>"+s);
                // Only responses beginning with 999 are parsed: the first three characters are
                // stripped and the rest is read as LotteryActivity JSON, e.g. "999{...}" becomes
                // "{...}"; any other response leaves the previous lotteryActivity in place.
                if(!OtherUtil.isNullOrEmpty(s)&& s.startsWith("999")){
                    String s1 = s.substring(3);
                    lotteryActivity = JSONObject.parseObject(s1,LotteryActivity.class);
                    text_shenyu_no.setText(lotteryActivity.raffles_available);
                    // The profile check comes before the time check here, the reverse of the
                    // listener's order, so an incomplete profile is reported even outside the draw
                    // period.
                    if(lotteryActivity.user_info_filled.equals("0")){//完善提示框
                        showWriteMyselfInfo();
                    }else{
                        if(lotteryActivity.in_duration.equals("1")){//是否在时间段中 1
                            //还剩0次的提示框
                            if(lotteryActivity.raffles_available.equals("0")){
                                isLoadingLotteries=false;
                                // An already open no-chances dialog is closed by this refresh
                                // instead of a second one being opened.
                                if(dialogCouponNo==null){
                                    noOpportunity();
                                }else{
                                    dialogCouponNo.dismiss();
                                    dialogCouponNo = null;
                                }
                            }


                        }else{
                                        //暂未开始的提示框 or 您本次的抽奖次数已用完
                            showNotInTime( lotteryActivity );
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 开始抽
     * @param lid
     */
    public void getLotteriesWin(String lid){
        // The lottery id travels through execute and is read back as strings[0] in the background.
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... strings) {
                String lid = strings[0];
                return YouLe.getLotteroesWin(getApplicationContext(),lid);//向服务器提交抽奖请求
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoadingLotteries = true;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                isLoadingLotteries=false;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                log("开始抽奖的返回的信息"+s);
                isLoadingLotteries=false;
                // Same 999 prefix rule as getLotteries; any other response, including null or
                // empty, shows a retry toast.
                if(!OtherUtil.isNullOrEmpty(s)&& s.startsWith("999")){
                    String s1 = s.substring(3);
                     lotteriesWin = JSONObject.parseObject(s1,LotteriesWin.class);
                     // Both branches end in showWinFailDialog; an existing result dialog is
                     // dismissed first so only one stays on screen.
                     if(dialogCoupon ==  null){
                        showWinFailDialog();
                    }else{
                        dialogCoupon.dismiss();
                        showWinFailDialog();
                    }
                }else{
                    ToastUtil.show(getApplicationContext(),"请稍后再试!");
                }
            }
        }.execute(lid);
    }

    /**
     * delivery_id "0" gives the nothing-won dialog and any other value the prize dialog; both
     * buttons dismiss it, clear dialogCoupon and call getLotteries to refresh the remaining count.
     */
    public void showWinFailDialog(){
        if(lotteriesWin.delivery_id.equals("0")){
            dialogCoupon = new DialogCoupon();
            dialogCoupon.show(getActivity());
            dialogCoupon.btn_ok.setText("再接再厉");
            dialogCoupon.text_title.setText("很抱歉");
            dialogCoupon.text_dialog_info.setText("这次什么都没有");
            dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCoupon.dismiss();
                    dialogCoupon=null;
                    getLotteries();
                }
            });
        }else{
            dialogCoupon = new DialogCoupon();
            dialogCoupon.show(getActivity());
            dialogCoupon.btn_ok.setText("去看看");
            dialogCoupon.text_title.setText("恭喜你");
            dialogCoupon.text_dialog_info.setText("恭喜你中奖了");
            int cs = lotteryActivity.coupons.size();
            for(int i = 0 ; i <cs ; i++){
                // Every coupon image targets the same img_shake view, so later loads replace
                // earlier ones in that view.
                imageLoader.displayImage(lotteryActivity.coupons.get(i).image_url,dialogCoupon.img_shake,options);
            }
            //实物或者优惠券
            dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh starts before leaving for CouponDetailInfoActivity, which gets
                    // the won coupon's uc_id from the draw result.
                    getLotteries();
                    dialogCoupon.dismiss();
                    dialogCoupon=null;
                    log("lotteriesWin"+lotteriesWin);
                    if(lotteriesWin!=null&&lotteriesWin.delivery_id!=null){
                        //点击跳转
                        Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                        intent.putExtra("uc_id", lotteriesWin.uc_id);
                        IntentUtil.start_activity(getActivity(),intent);
                    }

                }
            });

        }
    }
    /**
     * 次数用完
     */
    private void noOpportunity(){
        // Any open no-chances dialog is replaced, so at most one is shown.
        if(dialogCouponNo!=null){
            dialogCouponNo.dismiss();
            dialogCouponNo =null;
        }
        dialogCouponNo=new DialogCoupon();
        dialogCouponNo.show(getActivity());
        dialogCouponNo.btn_ok.setText("好的");
        dialogCouponNo.text_title.setText("很抱歉");
        dialogCouponNo.text_dialog_info.setText("本时段你的抽奖的机会已经用完");
        dialogCouponNo.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(">>>>>+no 本时段你的抽奖的机会已经用完" );
                dialogCouponNo.dismiss();
                dialogCouponNo = null;
            }
        });
    }
    /**
     * 未完善提示框
     */
    private void showWriteMyselfInfo() {
        // Same replace-not-stack rule for the incomplete-profile prompt.
        if(showWriteMyselfInfoDialog!=null){//暂时只消除
            showWriteMyselfInfoDialog.dismiss();
            showWriteMyselfInfoDialog=null;
        }
        showWriteMyselfInfoDialog = new MyDialog();
        showWriteMyselfInfoDialog.showMyDialog(getActivity());
        showWriteMyselfInfoDialog.text_title.setText("提示");
        showWriteMyselfInfoDialog.text_msg.setText("您的个人资料不完整，为了保证您的个人利益，参加抽奖活动必须提供完整的个人信息，是否前往完善？");
        showWriteMyselfInfoDialog.btn_ok.setText("去完善");
        showWriteMyselfInfoDialog.btn_cancle.setText("取消");
        showWriteMyselfInfoDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog =null;
                // Cleared before opening SetMyInfoActivity so that returning to this fragment
                // refetches lottery state and picks up the updated profile flag.
                isShowCouponDetail = false;
                Intent intent = new Intent(getActivity(), SetMyInfoActivity.class);
                IntentUtil.start_activity(getActivity(),intent);
            }
        });

        showWriteMyselfInfoDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog = null;
            }
        });




    }


}
