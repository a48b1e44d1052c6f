/*
 * Lets the user publish a road-condition report: pick one of three categories, optionally attach a
 * photo (camera or gallery) and a hold-to-record voice clip, then upload it with the current
 * location. The location comes from the "location" intent extra or, when that extra is absent,
 * from AMap location updates, whose fixes go through mHandler into the locationData field and are
 * then reverse-geocoded by GetLocationTask. The fields mark, aud, mAudTime, tempPath and
 * locationData are filled by the UI callbacks and read by PostTask, which calls YouLe.upTrack off
 * the main thread. The publish button stays disabled until a category is tapped, and posting is
 * cancelled while locationData is still null.
 */
package cn.teltebex.wenling.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.view.PicPopu;
import cn.teltebex.view.PicPopuImg;
import cn.teltebex.view.PicPopuVoice;
import cn.teltebex.view.VoicePoup;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.info.LocationData;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RoadPublishActivity extends BaseActivity {

	ImageView img_publish_du;
	ImageView img_publish_ji;
	ImageView img_publish_ok;
	ImageView img_img_add_publish;
	ImageView img_voice_add_publish;

	TextView text_voice;
	LinearLayout lay_voice;

	Button publish_btn_;
	LinearLayout lay_pub;

	EditText text_content;
	TextView text_location;
	TextView text_time;

	TextView text_publish_du;
	TextView text_publish_ji;
	TextView text_publish_ok;

	private ImageView head_left;
	private TextView head_title;
	private ImageView head_right;

	/**
	 * Set to true by onActivityResult after a photo or gallery result; it makes the image button
	 * open the PicPopuImg menu, which adds a "cancel" entry, instead of the plain PicPopu.
	 */
	boolean isShowImg = false;
	/**
	 * Set to true only when stopRecording manages to read the clip's duration, and cleared by the
	 * voice menu's cancel entry; elsewhere it is only logged.
	 */
	boolean isVoiceOk = false;

	/**
	 * Category code sent to upTrack. The three category handlers set it to 1, 8 or 7, and the
	 * publish button cannot be pressed before one of them has run.
	 */
	int mark;

	/**
	 * Clip length in whole seconds (getDuration() / 1000), so a 4700 ms clip is sent as 4.
	 */
	private int mAudTime;

	/**
	 * Wall-clock start and end of the current press-to-record; a difference of 1000 ms or less is
	 * treated as too short.
	 */
	private long mRecordTime;

	private long mRecordTimeEnd;

	/**
	 * Absolute path of the last recorded clip, or null when there is none; passed to upTrack as
	 * is.
	 */
	String aud;

	Dialog dialog2;

	/**
	 * Fixed file in the cache directory, so each new recording overwrites the previous one.
	 */
	private File fSound;

	/**
	 * Non-null only between a successful prepare() in startRecording and the release() in
	 * stopRecording.
	 */
	private MediaRecorder mr;

	private MediaPlayer mediaPlay; // 用来播放音频

	/**
	 * Music stream volume saved by pauseMusic and written back by stopRecording.
	 */
	private int audioVolume;// 录音前保存的音量

	private Bitmap photo;
	/**
	 * Path returned by OtherUtil.saveBitmap for the chosen image, or null when no image is
	 * attached; this, not the thumbnail, is what gets uploaded.
	 */
	private String tempPath;

	/**
	 * Non-null only when no location came with the intent and closeMyLocation has not yet run;
	 * onResume uses that to decide whether to restart updates.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	// 地址和数据结构体
	LocationData locationData;

	/**
	 * Assigned only in pauseMusic, which startRecording calls just before mr.start(), so it is set
	 * whenever stopRecording finds a live recorder.
	 */
	private AudioManager audioService;

	private PicPopu pop; // 弹出菜单

	PicPopuVoice picPopuVoice;

	PicPopuImg picPopuImg;

	VoicePoup voicePoup;

	/**
	 * On each AMap fix, builds a LocationData whose display string is the "desc" extra or, without
	 * extras, "city district". It hands that object to mHandler and starts GetLocationTask to
	 * resolve an address for the same coordinates.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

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
			if (aMapLocation != null) {
				Bundle locBundle = aMapLocation.getExtras();
				String locationString;
				if (locBundle == null) {
					locationString = aMapLocation.getCity() + " "
							+ aMapLocation.getDistrict();
				} else {
					locationString = locBundle.getString("desc");
				}
				// This local shadows the field; the field itself is only replaced on the main
				// thread inside mHandler.
				LocationData locationData = new LocationData();
				locationData.locationString = locationString;
				locationData.geoLat = aMapLocation.getLatitude();
				locationData.geoLng = aMapLocation.getLongitude();
				Message msg = new Message();
				msg.obj = locationData;
				log(locationData.toString());
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
				new GetLocationTask().execute(new Double[] {
						aMapLocation.getLatitude(), aMapLocation.getLongitude() });
			}
		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage may update text_location; it
	 * adopts each posted LocationData as the current location.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			locationData = (LocationData) msg.obj;
			if (locationData != null) {
				// A fresh fix has no address yet, so the plain location string is shown until a
				// later object carries the geocoded address.
				text_location
						.setText(locationData.address == null ? locationData.locationString
								: locationData.address);
			}
		}
	};

	/**
	 * Menu used when no image is attached yet: the first button opens the camera, the second opens
	 * the gallery.
	 */
	private View.OnClickListener avaOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_first: // 拍照事件
				enterPhoto();
				break;
			case R.id.btn_second:// 从图库中获取
				enterImage();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener pupImgOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			picPopuImg.dismiss();
			switch (v.getId()) {
			case R.id.btn_first:
				enterPhoto();
				break;

			case R.id.btn_second:
				enterImage();
				break;

			case R.id.btn_third: // 取消选择

				isShowImg = false;
				img_img_add_publish
						.setImageResource(R.drawable.img_img_add_publish);
				// Clearing tempPath makes PostTask send no image; the photo thumbnail bitmap
				// itself is left as it was.
				tempPath = null;

				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener pupVoiceOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			picPopuVoice.dismiss();
			switch (v.getId()) {
			case R.id.btn_first:
				enterVoice();
				break;

			case R.id.btn_second:
				startPlayVoice();
				break;

			case R.id.btn_third:
				// 取消选择
				isVoiceOk = false;
				img_voice_add_publish.setVisibility(View.VISIBLE);
				lay_voice.setVisibility(View.GONE);
				// With aud null, upTrack receives no clip; mAudTime keeps its old value.
				aud = null;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Target file for the camera's full-size output, created when the activity object is built.
	 */
	private File tempFile = OtherUtil.fileCreate("comment.jpg", false);

	private boolean isFirst = true;

	private String TAG = "" + getClass().toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_road_publish);

		initView();

		// With no location in the intent, AMap updates start here; otherwise the given location is
		// used and never refreshed.
		locationData = (LocationData) getIntent().getSerializableExtra(
				"location");

		if (locationData == null) {
			initLocation();
			enableMyLocation();
		} else {

			text_location
					.setText(locationData.address == null ? locationData.locationString
							: locationData.address);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		disableMyLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only true when updates were started in onCreate, so an activity opened with a location
		// never starts AMap.
		if (mAMapLocManager != null) {// onPause 中停止的定位，回到界面时重新开始
			enableMyLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeMyLocation();
	}

	private void initLocation() {
		mAMapLocManager = LocationManagerProxy.getInstance(this);
	}

	private void enableMyLocation() {
		// Asks the "lbs" provider for fixes at most every 50 000 ms and only after a 10 m move.
		mAMapLocManager.requestLocationUpdates("lbs",
				50 * 1000, 10, locationListener);
	}

	public void disableMyLocation() {
		if (mAMapLocManager != null)
			mAMapLocManager.removeUpdates(locationListener);

	}

	public void closeMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(locationListener);
			// Destroys the proxy; nulling the field afterwards stops onResume from using it again.
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	private void initView() {

		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);

		head_title.setText("发布路况");

		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back));
		head_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		img_publish_du = (ImageView) findViewById(R.id.img_publish_du);
		img_publish_ji = (ImageView) findViewById(R.id.img_publish_ji);
		img_publish_ok = (ImageView) findViewById(R.id.img_publish_ok);

		img_img_add_publish = (ImageView) findViewById(R.id.img_img_add_publish);
		img_voice_add_publish = (ImageView) findViewById(R.id.img_voice_add_publish);
		lay_voice = (LinearLayout) findViewById(R.id.lay_voice);

		publish_btn_ = (Button) findViewById(R.id.publish_btn_);
		// Enabled only by the three category handlers, which guarantees that mark is set before
		// submit.
		publish_btn_.setEnabled(false);// 先把提交按钮热不能用

		text_voice = (TextView) findViewById(R.id.text_voice);

		lay_pub = (LinearLayout) findViewById(R.id.lay_pub);// 布局

		text_content = (EditText) findViewById(R.id.text_content);
		text_location = (TextView) findViewById(R.id.text_location);
		text_time = (TextView) findViewById(R.id.text_time);

		text_publish_du = (TextView) findViewById(R.id.text_publish_du);
		text_publish_ji = (TextView) findViewById(R.id.text_publish_ji);
		text_publish_ok = (TextView) findViewById(R.id.text_publish_ok);

		// Shows the time at the moment the screen opened; this text is not part of the upload.
		text_time.setText(OtherUtil.getTime());

		img_publish_du.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img_publish_duOnClick();
			}
		});

		img_publish_ji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img_publish_jiOnClick();
			}
		});

		img_publish_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img_publish_okOnClick();
			}
		});

		// Before any clip exists this button opens the recorder directly; once a clip is recorded
		// it is hidden and lay_voice, which opens the voice menu, takes its place.
		img_voice_add_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log("当前音频的状态,," + isVoiceOk);
				hideInputEdit();
				enterVoice();
			}
		});

		lay_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputEdit();
				startRecordingPopmenu();
			}
		});

		img_img_add_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hideInputEdit();

				if (isShowImg) {
					starPopuMenuImg();
				} else {
					starPopuMenu();
				}

			}
		});

		publish_btn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}

	public void hideInputEdit() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void back() {
		IntentUtil.back_activity(this);
	}

	private void startRecordingPopmenu() {

		picPopuVoice = new PicPopuVoice(this, pupVoiceOnClick);
		picPopuVoice.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void starPopuMenuImg() {

		picPopuImg = new PicPopuImg(this, pupImgOnClick);
		picPopuImg.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void starPopuMenu() {
		pop = new PicPopu(this, avaOnClick);
		pop.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Uses a new player for each playback and releases it in the completion callback.
	 */
	private void startPlayVoice() {
		if (TextUtils.isEmpty(aud)) {
			ToastUtil.show(getApplicationContext(), "录音文件不存在播放失败!");
		} else {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(aud);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Selects category 8: highlights its icon and label, dims the other two, shows lay_pub and
	 * enables publishing; the other two handlers do the same for categories 1 and 7.
	 */
	private void img_publish_jiOnClick() {

		lay_pub.setVisibility(View.VISIBLE);

		mark = 8;

		img_publish_du.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_du_no));
		img_publish_ji.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ji_press));
		img_publish_ok.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ok_no));

		text_publish_du.setTextColor(getResources().getColor(R.color.font_ji));
		text_publish_ji.setTextColor(getResources().getColor(
				R.color.text_color_dji));
		text_publish_ok.setTextColor(getResources().getColor(R.color.font_ji));

		publish_btn_.setBackgroundResource(R.drawable.sp_bg_btn_pub);
		publish_btn_.setEnabled(true);

	}

	private void img_publish_duOnClick() {

		lay_pub.setVisibility(View.VISIBLE);

		mark = 1;

		img_publish_du.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_du_press));
		img_publish_ji.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ji_no));
		img_publish_ok.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ok_no));

		text_publish_du.setTextColor(getResources().getColor(R.color.text_color_du));
		text_publish_ji.setTextColor(getResources().getColor(R.color.font_ji));
		text_publish_ok.setTextColor(getResources().getColor(R.color.font_ji));

		publish_btn_.setBackgroundResource(R.drawable.sp_bg_btn_pub);
		publish_btn_.setEnabled(true);

	}

	private void img_publish_okOnClick() {
		mark = 7;

		lay_pub.setVisibility(View.VISIBLE);

		img_publish_du.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_du_no));
		img_publish_ji.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ji_no));
		img_publish_ok.setImageDrawable(getResources().getDrawable(
				R.drawable.ing_pub_ok_press_));

		text_publish_du.setTextColor(getResources().getColor(R.color.font_ji));
		text_publish_ji.setTextColor(getResources().getColor(R.color.font_ji));
		text_publish_ok.setTextColor(getResources().getColor(
				R.color.text_color_ok));

		publish_btn_.setBackgroundResource(R.drawable.sp_bg_btn_pub);
		publish_btn_.setEnabled(true);

	}

	/**
	 * Uploads only when OtherUtil.is3gWifi reports a connection; otherwise the user gets the
	 * net_no message and nothing is sent.
	 */
	private void submit() {

		if (OtherUtil.is3gWifi(this)) {

			hideInputEdit();

			new PostTask().execute();
		} else {
			ToastUtil.show(this, R.string.net_no);
		}

	}

	/**
	 * onPreExecute reads the UI on the main thread (location text, message), doInBackground
	 * refreshes the token if needed and calls upTrack, and onPostExecute reports the result and
	 * closes the screen.
	 */
	private class PostTask extends AsyncTask<Void, Void, String> {

		String location; // 地址

		String txt = null;

		@Override
		protected String doInBackground(Void... params) {

			String s = null;
			if (locationData != null) {
				// Refreshes with the stored refresh token when there is no token or the session is
				// no longer valid, before the upload.
				if (!Utility.hasToken() || !Utility.isSessionValid()) {
					YouLe.refreshToken(RoadPublishActivity.this,
							Utility.mToken.getRefresh_token());
				}

				log("发布路况 提交的信息:" + new SharedPref(RoadPublishActivity.this).getRadioId(),locationData.geoLng+"",locationData.geoLat+"",location+"","0",mark+"",aud+"",mAudTime+"",tempPath,txt);
				// The 0.0 after the location string is passed unchanged on every upload.
				s = YouLe.upTrack(RoadPublishActivity.this, new SharedPref(
						RoadPublishActivity.this).getRadioId(),
						locationData.geoLng, locationData.geoLat, location, 0.0,
						mark, aud, mAudTime, tempPath, txt);
			}

			// Stays null when there was no location, and onPostExecute then reports a failure.
			return s;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Needed because onPreExecute shows the loading dialog even on the path where it
			// cancels the task.
			dialog2.dismiss();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog2.dismiss();
			// Only a reply that starts with "999" counts as success: "999..." shows success, while
			// null, "" or any other reply shows failure.
			if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
				ToastUtil.show(getApplicationContext(), "发布成功!");
			} else {
				ToastUtil.show(getApplicationContext(), "发布失败！");
			}

			log("发布信息成功:" + s);

			// The screen closes after either outcome, so a failed report has to be entered again.
			back();
      
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (locationData == null) {
				ToastUtil.show(getApplicationContext(), "正在定位中,请稍等...");
				// Cancelling inside onPreExecute keeps doInBackground from running; AsyncTask then
				// calls onCancelled instead of onPostExecute.
				cancel(true);// 等定位成功后再发布
			} else {
				location = locationData.address == null ? locationData.locationString
						: locationData.address;
			}
			dialog2 = LoadingDialog.show(RoadPublishActivity.this);

			// Read here because doInBackground must not touch views.
			txt = text_content.getText().toString();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes match startActivityForResult: 1 for the camera and 2 for the gallery.
		// resultCode is not checked, so the camera case depends only on tempFile existing.
		switch (requestCode) {
		case 1:// 从拍照 返回调用的方法

			if (tempFile != null && tempFile.exists()) {
				managePic(tempFile.getAbsolutePath());
				isShowImg = true;
			}
			break;

		case 2: // 在图像库中选择相片 返回的方法
			backPhotoGallery(data);
			isShowImg = true;
			break;
		default:
			break;
		}
	}

	private void enterImage() {
		hideInputEdit();// 隐藏键盘
		Intent intents = new Intent(Intent.ACTION_PICK, null);
		intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intents, 2);
	}

	private void enterPhoto() {
		hideInputEdit();// 隐藏键盘
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用相机
		// With EXTRA_OUTPUT set, the camera writes the image to tempFile and the returned intent
		// is not used.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 1);
	}

	private void enterVoice() {
		hideInputEdit();
		showRecordingDialog();
	}

	/**
	 * Seconds counter shown in the recording popup; the TimerTask increments it on the timer
	 * thread and each press resets it.
	 */
	int time = 0;

	/**
	 * Opens the recording popup and wires its button so that pressing starts a one-second tick
	 * timer and the recorder, and releasing stops both. Each call creates one Timer and one
	 * TimerTask for that popup.
	 */
	private void showRecordingDialog() {
		voicePoup = new VoicePoup(this, null);
		voicePoup.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.BOTTOM, 0, 0);

		// A local handler that shadows the field; it is created on the main thread so it can
		// update the popup's time label from timer ticks.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					if (voicePoup.text_time_time != null) {
						voicePoup.text_time_time.setText(""
								+ OtherUtil.changeTimeTo(msg.arg1));
					}
					break;

				default:
					break;
				}
			}
		};

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				time++;
				msg.arg1 = time;
				mHandler.sendMessage(msg);

			}
		};

		final Timer timer = new Timer();

		// 按下开始录音，松开结束录音
		voicePoup.btn_vocie.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					time = 0; // 初始化 计时

					// The first tick comes after 1 s and then every second, so after holding for 3
					// s the label shows changeTimeTo(3).
					timer.schedule(task, 1000, 1000);// 定时器

					log("  点击了这个button");
					voicePoup.btn_vocie.setImageDrawable(getResources()
							.getDrawable(R.drawable.img_voice_ing));
					voicePoup.text_time.setText("正在录音");

					OtherUtil.vibrator(RoadPublishActivity.this);

					startRecording();

					break;

				case MotionEvent.ACTION_UP:
					timer.cancel();
					log(" 点击离开了这个button");
					voicePoup.btn_vocie.setImageDrawable(getResources()
							.getDrawable(R.drawable.img_voice_start));
					voicePoup.text_time.setText("录音成功");
					// True only when a recorder was running and the press lasted more than 1000
					// ms; only then is the recorded-clip row shown.
					boolean isOk = stopRecording();

					if (isOk) {
						img_voice_add_publish.setVisibility(View.GONE);
						lay_voice.setVisibility(View.VISIBLE);
						OtherUtil.vibrator(RoadPublishActivity.this);
					}

					break;

				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		voicePoup.btn_vocie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				log("点击了录音的按键");

			}
		});

	}

	// 从图库返回的数据中取出图片路径并处理
	private void backPhotoGallery(Intent data) {

		// Gets the file path from the MediaStore DATA column of the picked item. Any failure,
		// including a missing column, ends in a toast and no image.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null); // 系统查询图片

					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index); // 图片在设备上的路径
						cursor.close();
						// The suffix check is case-sensitive, so paths such as "a.jpeg" or "A.JPG"
						// are ignored without any message.
						if (path.endsWith("jpg") || path.endsWith("png")) { // 并确保是jpg或者png结尾的图片

							managePic(path);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("test", e.toString());
					ToastUtil.show(getApplicationContext(), "图片获取失败");
				}
			}
		}

	}

	/**
	 * Decodes in two passes (bounds only, then subsampled) to keep memory low, then crops and
	 * scales to a 96×96 thumbnail for the button. The upload path comes from OtherUtil.saveBitmap
	 * on the original file.
	 */
	@SuppressLint("NewApi")
	private void managePic(String path) {
		try {
			log("图片的路径" + path);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// 这里一定要将其设置回false，因为之前我们将其设置成了true
			// 否则后面在进行decodeFile()时本应该返回bitmap对象却返回了null
			opts.inSampleSize = calculateInSampleSize(opts, 100, 100);
			opts.inJustDecodeBounds = false;

			photo = ThumbnailUtils.extractThumbnail(BitmapFactory
					.decodeStream(new FileInputStream(path), null, opts), 96,
					96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			if (!OtherUtil.isNullOrEmpty(path)) {

				try {
					@SuppressWarnings("unused")
					ExifInterface exifInterface = new ExifInterface(path);

					tempPath = OtherUtil.saveBitmap(path);

					img_img_add_publish.setImageBitmap(photo);
					img_img_add_publish.setVisibility(View.VISIBLE);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.fillInStackTrace();
			Log.i("test", e.toString());

		}
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request.
	 * Example for 4000×3000 and 100×100: the halves are 2000×1500, and the factor grows 2, 4, 8,
	 * 16 until 1500/16 = 93 is no longer above 100, giving 16 (about 250×187). An image no larger
	 * than the request gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// 开始录音
	private void startRecording() {
		String path = MyApplication.cacheDirPath;
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// The start time is taken before prepare(), so setup time counts toward the 1000 ms
		// minimum.
		mRecordTime = System.currentTimeMillis();

		fSound = new File(destDir.getPath() + "/YouLeRecord.amr");

		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(fSound.getAbsolutePath());

		try {
			// Returns false when the file already exists; the recorder overwrites it either way.
			fSound.createNewFile();

			mr.prepare();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		} catch (IOException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		}
		// Both prepare failures leave mr null; the popup closes here, and a later stopRecording
		// returns false.
		if (mr == null) {// 准备失败，不能录音
			voicePoup.dismiss();
			ToastUtil.show(this, "录音失败!");
			return;
		}

		// 录音的同时关闭音乐
		pauseMusic();
		mr.start(); // 开始录音

	}

	// 停止录音
	private boolean stopRecording() {
		mRecordTimeEnd = System.currentTimeMillis();
		if (mr != null) {
			// Restores the music volume before stopping, even for a clip that turns out too short.
			audioService.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioVolume, 0);
			try {
				mr.stop();
			} catch (RuntimeException e) {// 没有录到声音时 stop 会抛出异常，按录音太短处理
				// stop() throws when nothing was captured; collapsing the end time to the start
				// time sends this case down the too-short path.
				mRecordTimeEnd = mRecordTime;
			}
			mr.release();
			mr = null;

			// For example, an 800 ms press shows the recorde_short message and returns false, and
			// aud and the visible clip row stay as they were.
			if (mRecordTimeEnd - mRecordTime <= 1000) {// 录音时间太短
				voicePoup.dismiss();
				ToastUtil.show(this, R.string.recorde_short);

				return false;
			}
			log("录音成功...");

			voicePoup.dismiss();

			// 读取并显示录音时长
			if (fSound != null && fSound.exists()) {
				aud = fSound.getAbsolutePath();

				if (mediaPlay == null) {
					mediaPlay = new MediaPlayer();
				}
				boolean isPlaying = (mediaPlay != null && mediaPlay.isPlaying());
				if (isPlaying) {
					mediaPlay.stop();
				}

				try {
					// The player is only prepared to read the duration and is never started here.
					mediaPlay.reset();
					mediaPlay.setDataSource(aud);
					mediaPlay.prepare();
					mAudTime = mediaPlay.getDuration() / 1000;
					text_voice.setText("" + OtherUtil.changeTimeTo(mAudTime));

					isVoiceOk = true;
				} catch (IOException e) {

				}

			}

		} else {// 录音没有开始
			return false;
		}

		return true;
	}

	// 录音时保存当前音量并把音乐静音
	private void pauseMusic() {
		// Saves the current music volume and sets it to 0 so playback does not bleed into the
		// recording.
		audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioVolume = audioService
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 设置静音
		audioService.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

	}

  /**
   * Reverse-geocodes the fix in the background with OtherUtil.getDesc and takes element 4 of the
   * returned array as the address.
   */
  private class GetLocationTask extends AsyncTask<Double, Void, String>{

	@Override
	protected String doInBackground(Double... params) {
		
		String[] value = OtherUtil.getDesc(RoadPublishActivity.this, params[0], params[1]);
		
		return value[4];
	}
	  
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Writes onto whichever object the field holds when the task finishes; the new address is
		// shown on the next fix handled by mHandler and is preferred by PostTask.
		locationData.address = result;
	}
  }

	/**
	 * The body is empty, so every log call does nothing, although its arguments are still built.
	 */
	private void log(String... text) {
	}
}
