/*
 * Runs a shake-to-draw screen. An accelerometer listener is registered in onResume and removed in
 * onPause; when any axis passes 19 it vibrates, posts a message that plays a bundled sound, and
 * decides whether to start a draw. That decision reads lotteryActivity, which getLotteries fills
 * from a background request on resume unless isShowCouponDetail is set. getLotteriesWin then
 * requests a draw result and showWinFailDialog presents it. The isLoadingLotteries flag is set
 * while either request is in flight and keeps shakes from starting another draw.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.app.Service;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class ShakesActivity extends BaseActivity {

	private ImageView head_left, head_right;

	private TextView head_title;

	/**
	 * Message code the sensor listener sends and the handler matches to start the shake sound.
	 */
	private static final int SENSOR_SHAKE = 10;

	/**
	 * String.valueOf on a Class gives "class " plus the full class name, and that text is the tag
	 * for Log.i calls.
	 */
	private String TAG = "" + String.valueOf(getClass());

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate and used only when loading coupon images into the win dialog.
	 */
	private DisplayImageOptions options;

	private Vibrator vibrator;// 调用vibrator 变量实例化
	
	private SensorManager sensorManager;
	Dialog dialog;
	/**
	 * dialogCoupon holds the draw-result dialog and dialogCouponNo the no-chances dialog. Each is
	 * set back to null when dismissed, so a non-null value means that dialog is currently up.
	 */
	DialogCoupon dialogCoupon, dialogCouponNo;
	LotteriesWin lotteriesWin;
	/**
	 * Stays null until the first successful getLotteries reply; until then a shake only shows a
	 * wait toast.
	 */
	LotteryActivity lotteryActivity ;
	MyDialog showWriteMyselfInfoDialog;
	/**
	 * Shows the remaining draw count; getLotteries sets it from the server and a shake lowers it
	 * by one locally.
	 */
	TextView text_shenyu_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		initView();
       options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_loading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_loading) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
       // Only obtained here; the listener is attached in onResume, so shakes are read only while
       // the screen is in the foreground.
       sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);// 获得系统震动服务
		
		
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_ticket));
		((TextView) findViewById(R.id.head_right_text)).setText("我的券");
		text_shenyu_no=(TextView) findViewById(R.id.text_shenyu_no);
		
		head_title.setText("摇一摇");

		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(ShakesActivity.this);
			}
		});

		head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.start_activity(ShakesActivity.this, MyCouponActivity2.class);
			}
		});
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			// 传感器信息改变时执行该方法
			float[] values = event.values;
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正

			Log.i(TAG, "x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度" + z);
			// 任一方向的加速度超过阈值即视为摇晃
			 int medumValue = 19;
			if ((Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue)) {
				vibrator.vibrate(200);
				// One shake can deliver several events over the threshold. The handler plays the
				// sound only when none is playing, so sounds do not overlap.
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
				
				//判断是否进入抽奖活动
				
				log("isLoadingLotteries >>>"+isLoadingLotteries);
				if (lotteryActivity == null) {
					ToastUtil.show(getApplicationContext(), "正在加载抽奖信息中,请稍等...");
				} else {
					// 先判断是否在有效时内,
					if (!isLoadingLotteries) {
						if (lotteryActivity.in_duration.equals("1")) {
							//判断是否填写了必写了的信息
								if (lotteryActivity.user_info_filled.equals("1")){
									//如果还有抽奖机会,则减1
									int shenyu=Integer.parseInt(lotteryActivity.raffles_available);
									log(">>>>"+shenyu+""+lotteryActivity);
									if(shenyu>0){
										text_shenyu_no.setText((shenyu-1)+"");
									}
									// This string test, not the shenyu > 0 check, decides the
									// branch. With "0" the no-chances dialog shows and no draw
									// request is sent.
									if (lotteryActivity.raffles_available.equals("0")) {
										//弹框告诉他,没有抽奖机会
										noOpportunity();
									} else {
										getLotteriesWin(lotteryActivity.lottery_id);
									}
									
								}else{
									showWriteMyselfInfo();
									}
						} else {
							showNotInTime(lotteryActivity);
						}
					}
				}
			}
		}

	};
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. As an Activity
	 * field that is the main thread, so play() runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:

				Log.i(TAG, "检测到摇晃，执行操作！");
				
				// play() sets isPlay to true and the completion callback clears it, so a new sound
				// starts only after the previous one has finished.
				if (!isPlay) {
					play();
				}
				
				break;
			default:
				break;
			}

		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是监听器，第二个是传感器类型，第三个是灵敏度
		}
		// Refreshing on every resume rereads eligibility and remaining draws after the user
		// returns, for example from SetMyInfoActivity.
		if(!isShowCouponDetail){
			getLotteries();	
		}
		
		// Records one statistics event each time the screen resumes.
		EventStatistics.kUMShakeCount(getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 取消监听器
		sensorManager.unregisterListener(sensorEventListener);
	}

	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	boolean isPlay = false;
	MediaPlayer mMediaPlayer;
	/**
	 * Creates a new MediaPlayer for glass.wav from the app assets. prepare() is synchronous, so
	 * start() only runs once the data is ready; the completion listener releases the player.
	 */
	private void play() {
		mMediaPlayer = null;
		if (mMediaPlayer == null) {
			log("mMediaPlayer  null  ");
			mMediaPlayer = new MediaPlayer();
			isPlay = true;
			AssetManager assetManager = getAssets();
			try {
				// 获得AssetFileDescriptor对象
				AssetFileDescriptor assetFileDescriptor = assetManager.openFd("glass.wav");
				// 根据AssetFileDescriptor对象加载多媒体文件
				mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						log("播放完成");
						mp.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
						isPlay = false;
					}

				});

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			log("mMediaPlayer  null  ");
			if (mMediaPlayer.isPlaying()) {
				log("isPlay");
			}
		}

	}


	boolean isShowCouponDetail = false;
	/**
	 * Sends request "3" off the main thread. isLoadingLotteries is held true from onPreExecute
	 * until the reply or cancellation.
	 */
	public void getLotteries() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// lotteries id 3=摇一摇
				return YouLe.getLotteroes(getApplicationContext(), "3");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoadingLotteries = true;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				isLoadingLotteries = false;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				isLoadingLotteries = false;
				log(">>>" + s);
				// A reply counts only if it is non-empty and starts with the three-character
				// prefix "999". The prefix is cut off and the rest is parsed as JSON.
				if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {

					s = s.substring(3);

					lotteryActivity = JSONObject.parseObject(s, LotteryActivity.class);
					
					text_shenyu_no.setText(lotteryActivity.raffles_available);
					
					// 先判断是否填写了必写了的信息
					if (lotteryActivity.user_info_filled.equals("0")) {
						showWriteMyselfInfo();
					} else {
						// 再判断是否在有效期内
						if (lotteryActivity.in_duration.equals("1")) {
							// 再判断是否还有中奖的机会
							if (lotteryActivity.raffles_available.equals("0")) {
								isLoadingLotteries = false;
								// 弹框告诉他,没有抽奖机会
								
								
								if (dialogCouponNo == null) {
									noOpportunity();									
								}else{
									dialogCouponNo.dismiss();
									dialogCouponNo= null;
								}
								
								
								
							}
							
						} else {
							//弹框告诉他不在有效时间内
							showNotInTime(lotteryActivity);
						}
					}

				}
			}
		}.execute();
	}
	
	

	/**
	 * Passes the lottery id as the task parameter. The reply becomes lotteriesWin, which
	 * showWinFailDialog reads.
	 */
	public void getLotteriesWin(String lid) {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				String lid = params[0];
				return YouLe.getLotteroesWin(getApplicationContext(), lid);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoadingLotteries = true;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				isLoadingLotteries = false;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				log("开始抽奖的返回的信息"+s);
				// Cleared before the reply is checked, so a failed reply still allows the next
				// shake to try again.
				isLoadingLotteries = false;
				if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
					s = s.substring(3);
					lotteriesWin = JSONObject.parseObject(s, LotteriesWin.class);
					// showWinFailDialog overwrites the field, so any result dialog still open is
					// dismissed first.
					if (dialogCoupon == null) {
						// 弹框告诉他,中奖信息
						showWinFailDialog();
					}else{
						dialogCoupon.dismiss();
						showWinFailDialog();
					}

				} else {
					ToastUtil.show(getApplicationContext(), "请稍后再试!");
				}
			}
		}.execute(lid);

	}

	public void showWinFailDialog() {
		// 显示什么都没有
		if (lotteriesWin.delivery_id.equals("0")) {
			dialogCoupon = new DialogCoupon();
			dialogCoupon.show(this);
			dialogCoupon.btn_ok.setText("再接再厉");
			dialogCoupon.text_title.setText("很抱歉");
			dialogCoupon.text_dialog_info.setText("这次什么都没有");
			dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogCoupon.dismiss();
					dialogCoupon = null;
					// Reloads the lottery info so the remaining count and eligibility are current
					// before the next shake.
					getLotteries();
				}
			});
		} else {// 中奖
			dialogCoupon = new DialogCoupon();
			dialogCoupon.show(this);
			dialogCoupon.btn_ok.setText("去看看");
			dialogCoupon.text_title.setText("恭喜你");
			dialogCoupon.text_dialog_info.setText("恭喜你中奖了");
			int cs=lotteryActivity.coupons.size();
			// Each coupon image is requested into the same img_shake view, so with several coupons
			// they all load into that one view.
			for (int i = 0; i < cs; i++) {
				imageLoader.displayImage(lotteryActivity.coupons.get(i).image_url, dialogCoupon.img_shake, options);
			}
			dialogCoupon.btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Refreshes the lottery info and then opens the coupon detail screen, passing
					// uc_id and qr_code as intent extras.
					getLotteries();
					dialogCoupon.dismiss();
					dialogCoupon= null;
					log("lotteriesWin"+lotteriesWin);
					if (lotteriesWin != null) {
						if (lotteriesWin.delivery_id != null) {
							Intent intent = new Intent(ShakesActivity.this, CouponDetailInfoActivity.class);
							intent.putExtra("uc_id", lotteriesWin.uc_id);
							intent.putExtra("qr_code", lotteriesWin.qr_code);
							IntentUtil.start_activity(ShakesActivity.this, intent);
						}
					}
				}
			});

		}
	}

	private void log(String... msg) {
	}

	/**
	 * Dismisses any earlier copy first so only one no-chances dialog exists. Its button closes it
	 * and clears the field.
	 */
	private void noOpportunity() {
		if (dialogCouponNo != null) {
			dialogCouponNo.dismiss();
			dialogCouponNo = null;
		}
		
		dialogCouponNo = new DialogCoupon();
		dialogCouponNo.show(this);
		dialogCouponNo.btn_ok.setText("好的");
		dialogCouponNo.text_title.setText("很抱歉");
		dialogCouponNo.text_dialog_info.setText("本时段你的抽奖的机会已经用完");
		dialogCouponNo.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log(">>>>>+no" +
						" 本时段你的抽奖的机会已经用完"); 
				dialogCouponNo.dismiss();
				dialogCouponNo=null;
			}
		});
	
	}

	/**
	 * Dismisses any earlier prompt first. Choosing to fill in the profile opens SetMyInfoActivity;
	 * on return, onResume calls getLotteries again because isShowCouponDetail is false.
	 */
	private void showWriteMyselfInfo() {

        if(showWriteMyselfInfoDialog!=null){
            showWriteMyselfInfoDialog.dismiss();
            showWriteMyselfInfoDialog =null;
        }
        showWriteMyselfInfoDialog = new MyDialog();
        showWriteMyselfInfoDialog.showMyDialog(this);
        showWriteMyselfInfoDialog.text_title.setText("提示");
        showWriteMyselfInfoDialog.text_msg.setText("您的个人资料不完整，为了保证您的个人利益，参加抽奖活动必须提供完整的个人信息，是否前往完善？");
        showWriteMyselfInfoDialog.btn_ok.setText("去完善");
        showWriteMyselfInfoDialog.btn_cancle.setText("取消");

        showWriteMyselfInfoDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog=null;
                isShowCouponDetail = false;
                Intent intent = new Intent(ShakesActivity.this, SetMyInfoActivity.class);
                IntentUtil.start_activity(ShakesActivity.this, intent);
            }
        });
        showWriteMyselfInfoDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showWriteMyselfInfoDialog.dismiss();
                showWriteMyselfInfoDialog=null;
            }
        });
    }

	}
