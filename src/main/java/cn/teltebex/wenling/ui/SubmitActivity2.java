/*
 * Lets the user compose a post or reply from text, at most one photo and one voice clip, then
 * sends it on a background task. initData reads mode flags and ids from the launching Intent. In
 * doInBackground the first true flag picks the YouLe call. A camera or gallery picture goes
 * through managePic, which sets tempPath and a 96x96 preview. Holding the popup button records
 * voice: ACTION_DOWN calls startRecording and ACTION_UP calls stopRecording, which fills aud and
 * mAudTime; PostTask reads tempPath, aud and mAudTime, and the popup menus clear them to drop an
 * attachment.
 */
package cn.teltebex.wenling.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.view.PicPopuImg;
import cn.teltebex.view.PicPopuVoice;
import cn.teltebex.view.VoicePoup;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SubmitActivity2 extends BaseActivity {
	// 用于显示该界面的标题
	private ImageView head_left, head_right;
	private TextView head_title;
	private  EditText editText_content;
	
	ImageView  img_img_add_publish,img_voice_add_publish, img_submit_camera, img_submit_pic_album, img_submit_voice;
	Dialog dialogLoading;// loding 加载动画.背景等等
	// 文件的录制保存
	private File tempFile = OtherUtil.fileCreate("comment.jpg", false);//创建了一个照相的路径
	private  File fSound;//录音文件保存地址
	private  MediaRecorder mr;//创建一个录音的MediaRecorder
	boolean isShowImg = false;
	/**
	 * Set true only after stopRecording has read the clip's duration, and reset to false when the
	 * voice menu deletes the clip.
	 */
	boolean isVoiceOk = false;
	/**
	 * Path returned by OtherUtil.saveBitmap for the chosen picture; null means no image, and
	 * PostTask passes it to YouLe as the image argument.
	 */
	private String tempPath;
	private Bitmap photo;//裁剪图片
	/**
	 * Absolute path of the last recording; stopRecording sets it, the voice menu's delete clears
	 * it, and startPlayVoice and PostTask read it.
	 */
	String aud;
	private boolean isFirst = true;
	/**
	 * Whole seconds from getDuration()/1000, so a 2750 ms clip is sent as 2.
	 */
	private int mAudTime;//声音时间
	private AudioManager audioService;
	/**
	 * Music stream volume saved by pauseMusic before muting, and restored by stopRecording.
	 */
	private int audioVolume;
	private MediaPlayer mediaPlay;
	/**
	 * Start and end stamps are compared in stopRecording, and a gap of 1000 ms or less rejects the
	 * clip as too short.
	 */
	private long  mRecordTime;//录制开始时间 
	private long mRecordTimeEnd;// 录制结束时间
	VoicePoup voicePoup;
	/**
	 * doInBackground tests these flags in the order topic, reply, hot reply, space, space reply,
	 * so if several are true the first one wins.
	 */
	private boolean isPubTopic = false;
	private boolean isPubReply = false;
	private boolean isHotReply = false;
	private boolean isSpace = false;
	private boolean isSpaceReply = false;
	private String forumId;
	private String topicId;
	private String postId;
	/**
	 * PostTask strips this nickname from the start of the text and keeps its characters minus the
	 * first and last as the reply target name.
	 */
	private String reName;//回复的时昵称
	PicPopuImg picPopuImg;
	PicPopuVoice picPopuVoice;
	int showClass;
	int mark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish2);
		initView();
		initData();
	}

	/**
	 * The add_publish thumbnails open popups to replace or delete an attachment, while the three
	 * submit_* icons start the camera, album or recorder directly.
	 */
	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);
		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back));
		head_right.setImageDrawable(getResources().getDrawable(
				R.drawable.img_submit_ok));
				((TextView) findViewById(R.id.head_right_text)).setText("发送");
		head_title.setText("发回帖");
		editText_content=(EditText) findViewById(R.id.text_content);
		head_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(SubmitActivity2.this);
			}
		});
		img_img_add_publish=(ImageView) findViewById(R.id.img_img_add_publish);
		img_voice_add_publish=(ImageView) findViewById(R.id.img_voice_add_publish);
		//三个跳转view用于
		img_submit_camera = (ImageView) findViewById(R.id.img_submit_camera);
		img_submit_pic_album = (ImageView) findViewById(R.id.img_submit_pic_album);
		img_submit_voice = (ImageView) findViewById(R.id.img_submit_voice);
		img_submit_camera.setOnClickListener(new OnClickListener() {//拍照的点击

			@Override
			public void onClick(View v) {
				hideInputEdit();
				enterPhoto();
			}
		});
		img_submit_pic_album.setOnClickListener(new OnClickListener() {//相册的点击

			@Override
			public void onClick(View v) {
				hideInputEdit();
				enterAlbum();
			}
		});
		img_submit_voice.setOnClickListener(new OnClickListener() {//录音的点击

			@Override
			public void onClick(View v) {
				hideInputEdit();
				showRecordingDialog();
			}
		});
		
		img_img_add_publish.setOnClickListener(new OnClickListener() {//图片的详情点击

			@Override
			public void onClick(View v) {
				hideInputEdit();
				starPopuMenuImg();
			}
		});
		img_voice_add_publish.setOnClickListener(new OnClickListener() {//音频的详情点击

			@Override
			public void onClick(View v) {
				hideInputEdit();
		        startRecordingPopmenu();
			}
		});
		head_right.setOnClickListener(new OnClickListener() {//标题右边的提交按钮
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	/**
	 * 提交数据
	 */
	private void submit() {
		// Without a network only a toast is shown and PostTask is not started.
		boolean isNet=OtherUtil.is3gWifi(this);
		if(isNet){
			hideInputEdit();
			new PostTask().execute();
		}else{
			ToastUtil.show(this, R.string.net_no);
		}
	}

	/**
	 * 加入图片的详细菜单
	 */
	private void starPopuMenuImg() {
		// Each open builds a new popup, and the field holds it so pupImgOnClick can dismiss that
		// same instance.
		picPopuImg = new PicPopuImg(this, pupImgOnClick);
		picPopuImg.showAtLocation(
				(View) findViewById(R.id.me_center_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void startRecordingPopmenu() {
		picPopuVoice = new PicPopuVoice(this, pupVoiceOnClick);
		picPopuVoice.showAtLocation(
				(View) findViewById(R.id.me_center_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 获取较好地图片的popop menu
	 */
	private OnClickListener pupImgOnClick = new OnClickListener() {//拿图片的监听
		
		@Override
		public void onClick(View v) {
			picPopuImg.dismiss();
			
			switch (v.getId()) {
			case R.id.btn_first:
				enterPhoto();
				break;
			case R.id.btn_second://进入相册
				enterAlbum();
				break;
			case R.id.btn_third://删除添加的图片
				img_img_add_publish.setVisibility(View.GONE);
				// Clearing tempPath is what drops the image from the next submit; hiding the
				// thumbnail alone would still send it.
				tempPath=null;
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 录音的详细菜单
	 */
	private OnClickListener pupVoiceOnClick = new OnClickListener() {//录音监听
		
		@Override
		public void onClick(View v) {
			picPopuVoice.dismiss();
			
			switch (v.getId()) {
			case R.id.btn_first://准备录音
				showRecordingDialog();
				break;
			case R.id.btn_second://语音回听
				startPlayVoice();
				break;
			case R.id.btn_third://删除的录音
				// Clearing aud keeps PostTask and startPlayVoice from using the deleted clip.
				isVoiceOk = false;
				img_voice_add_publish.setVisibility(View.INVISIBLE);
				aud = null;
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 拍照
	 */
	private void enterPhoto() {//调用原生意图拿照片
		// The full image goes into tempFile, so the result handler reads the file rather than the
		// returned Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 1);
	}
	/**
	 * 获取相册
	 */
	private void enterAlbum() {
		Intent intents = new Intent(Intent.ACTION_PICK, null);
		intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intents, 2);
	}

	/**
	 * 回掉结束
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The file's existence decides here, not resultCode.
			if (tempFile != null && tempFile.exists()) {
				String filePath = tempFile.getAbsolutePath();
				managePic(filePath);
			}
			break;
		case 2:
			backPhotoGallery(data);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取传值都信息
	 */
	private void initData() {
		// Later blocks overwrite topicId and reName, so for a hot reply topicId comes from
		// PUBLISH_HOT_REPLY_TOPIC_ID instead of topic_id.
		Intent intent = getIntent();
		isPubTopic = getIntent().getBooleanExtra("PUBLISH_TOPIC", false);
		isPubReply = getIntent().getBooleanExtra("PUBLISH_REPLY", false);
		isHotReply = getIntent().getBooleanExtra(
				"PUBLISH_HOT_REPLY", false);
		isSpace = intent.getBooleanExtra("PUBLISH_SPACE", false);
		isSpaceReply = intent.getBooleanExtra("PUBLISH_HOST_SPACE_REPLY", false);
		forumId = getIntent().getStringExtra("forum_id");
		topicId = getIntent().getStringExtra("topic_id");
		if(isPubReply){
			reName = getIntent().getStringExtra("RE_NAME");
			postId = getIntent().getStringExtra("post_id");
		}
		if (isHotReply) {
			topicId = intent.getStringExtra("PUBLISH_HOT_REPLY_TOPIC_ID");
			reName = intent.getStringExtra("PUBLISH_USER");
			// With the nickname prefilled, PostTask finds it as the text prefix and strips it
			// before sending.
			editText_content.setText(reName);
		}
		if (isSpaceReply) {
			reName = intent.getStringExtra("RE_NAME");
			topicId = intent
					.getStringExtra(GlobalData.PUBLISH_HOST_SPACE_REPLY_ID);
		}
	}
	
	/**
	 * 隐藏输入法
	 */
	private void hideInputEdit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 开始录制了 record 按下的时候开始录制,抬起的时候结束,转化成字符串
	 */
	
	private void showRecordingDialog() {
		// Each call builds its own popup, Handler, TimerTask and Timer, so the timer state belongs
		// to one popup.
		voicePoup = new VoicePoup(this, null);
		voicePoup.showAtLocation(
				(View) findViewById(R.id.me_center_layout), Gravity.BOTTOM, 0, 0);
		// The TimerTask runs on the Timer's thread, so the elapsed-time label is updated through
		// this Handler, which is created on the UI thread.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (voicePoup.text_time_time != null) {
						voicePoup.text_time_time
								.setText("" + OtherUtil.changeTimeTo(msg.arg1));// 设置对过来的时间
					}
					break;

				default:
					break;
				}
			}

		};
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;// 每秒更新一次录音计时
				// The time field counts whole seconds since ACTION_DOWN; the first tick, 1000 ms
				// after pressing, sends 1.
				time++;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				
			}

		};

		Timer timer = new Timer();
		voicePoup.btn_vocie.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 点击这个按钮
					// The counter is reset before scheduling so each press starts its label from
					// zero.
					time = 0;
					timer.schedule(task, 1000, 1000);
					log("  点击了这个button");
					voicePoup.btn_vocie.setImageDrawable(getResources()
							.getDrawable(R.drawable.img_voice_ing));
					voicePoup.text_time.setText("正在录音");
					OtherUtil.vibrator(SubmitActivity2.this);
					startRecording();
					break;
				case MotionEvent.ACTION_UP:// 点击离开这个按钮,人手离开屏幕
					// Cancelling stops further ticks before the recorder is stopped.
					timer.cancel();
					log(" 点击离开了这个button");
					voicePoup.btn_vocie.setImageDrawable(getResources()
							.getDrawable(R.drawable.img_voice_start));
					voicePoup.text_time.setText("录音成功");
					boolean isOk = stopRecording();
					if (isOk) {
						img_voice_add_publish.setVisibility(View.VISIBLE);
						OtherUtil.vibrator(SubmitActivity2.this);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own click handling
				// still runs.
				return false;				
			}
		});
		voicePoup.btn_vocie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				log("点击了录音的按键");
			}	
		});
		
	}
	/**
	 * 开始录制音频ting
	 */
	private void startRecording() {
		// Recordings use one fixed file name in the cache directory, so each new recording
		// replaces the previous one.
		String path = MyApplication.cacheDirPath;
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();// 只用创建了文件夹。并没有真正的文件
		}
		mRecordTime = System.currentTimeMillis();
		fSound = new File(destDir.getPath()+"/YouLeRecord.amr");//建立了一个路径
		mr = new MediaRecorder();//创建这个tongdao
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);// 设置音频的来源
		// MediaRecorder requires the source, then the output format, then the encoder and file,
		// before prepare.
		mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);//只能是前两句先开始后才能输出源
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置编码的方式
		mr.setOutputFile(fSound.getAbsolutePath());//设置了文件保存的路径
		try {
			fSound.createNewFile();//创建了一个文件
			mr.prepare();//开始准备
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		} catch (IOException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		}
		// A null recorder means creating the file or prepare failed, so the popup closes and
		// recording never starts.
		if (mr == null) {// 准备失败，不能录音
			voicePoup.dismiss();
			ToastUtil.show(SubmitActivity2.this, "录音失败!");
			return;
		}
		// pauseMusic has to run first: it saves the volume that stopRecording restores.
		pauseMusic();//暂停音乐同步
		mr.start();//开始録制
	}
	/**
	 * 停止录制
	 */
	private boolean stopRecording() {
		// Returns false when no recorder is running or the clip is 1000 ms or shorter, and true
		// otherwise, even if reading the duration fails.
		mRecordTimeEnd = System.currentTimeMillis();//用于判断录音时间的问题
		if (mr != null) {
			// audioService is set here because mr is only non-null after pauseMusic ran in
			// startRecording.
			audioService.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolume, 0);
			try {
				mr.stop();//停止音乐，实际就是录音
			} catch (RuntimeException e) {// 没有录到声音时 stop 会抛出异常，按录音太短处理
				// Setting end equal to start makes the gap 0, which sends a failed stop into the
				// too-short branch below.
				mRecordTimeEnd = mRecordTime;
			}
			mr.release();// 可以清理资源
			mr = null;//释放空间
			// Example: a press held 1200 ms passes (1200 > 1000), while one held 900 ms is
			// rejected.
			if(mRecordTimeEnd-mRecordTime<=1*1000){
				voicePoup.dismiss();
				ToastUtil.show(SubmitActivity2.this, R.string.recorde_short);
				return false;
			}
			log("录音成功...");
			voicePoup.dismiss();
			// 开始进入录播放的环节
			if (fSound != null && fSound.exists()) {
				aud=fSound.getAbsolutePath();
				/** 初始化播放器ll */
				if (mediaPlay == null) {
					mediaPlay = new MediaPlayer();
				}

				boolean isPlaying = false;
				if (mediaPlay != null && mediaPlay.isPlaying()) {
					isPlaying = true;
				}
				if (isPlaying) {
					mediaPlay.stop();
				}
				try {
					mediaPlay.reset();
					mediaPlay.setDataSource(aud);
					mediaPlay.prepare();// 拿到了时间

					mAudTime = mediaPlay.getDuration() / 1000;
					isVoiceOk=true;
				} catch (IOException e) {
				}
			}
		} else {// 录音没有开始
			return false;
		}
		return true;
	}
	
	/**
	 * Saves the current music volume and then mutes that stream, so recording does not pick up
	 * playback.
	 */
	private void pauseMusic() {
		audioService = (AudioManager) getSystemService(AUDIO_SERVICE);//音频管理服务
		audioVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);//获取音量
		audioService.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);//静音
	}
	/**
	 * 从相册回来,拿到了图片
	 * 
	 * @param data
	 */
	private void backPhotoGallery(Intent data) {
		// Resolves the picked content Uri to a file path through the DATA column; only paths
		// ending in jpg or png are processed, and any exception is just logged.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						cursor.close();
						if (path.endsWith("jpg") || path.endsWith("png")) {
							managePic(path);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("test", e.toString());
				}
			}
		}
	}
	/**
	 * 处理图片的方法
	 * @param path
	 */
	@SuppressLint("NewApi")
	private void managePic(String path) {
		// Two-pass decode: the first pass reads only the dimensions, then computeSampleSize picks
		// a sample rate for a limit of 960*768 = 737280 pixels before the real decode.
		try {
			try {
				// 裁剪图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = OtherUtil.computeSampleSize(opts, -1, 960 * 768);//计算采样率
				opts.inJustDecodeBounds = false;
				// OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the 96x96 thumbnail is cut
				// from it.
				photo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(new FileInputStream(path), null,opts), 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if (!OtherUtil.isNullOrEmpty(path)) {
					ExifInterface exif = null;// 读取图片的信息异常类
					try {
						exif = new ExifInterface(path);
						// tempPath and the preview are set only if ExifInterface and saveBitmap
						// finish; an IOException leaves the previous image in place.
						tempPath = OtherUtil.saveBitmap(path);//裁剪好了
						img_img_add_publish.setImageBitmap(photo);//设置圖片
						img_img_add_publish.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			e.fillInStackTrace();
			Log.i("test", e.toString());
		}

	}
	/**
	 * 开始播放语音
	 */
	private void startPlayVoice() {
		// Each playback uses a new player that releases itself on completion, separate from the
		// mediaPlay field used to measure duration.
		if (TextUtils.isEmpty(aud)) {
			ToastUtil.show(getApplicationContext(), "录音文件不存在播放失败!");
		} else {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(aud);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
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
	 * 异步提交数据
	 * 
	 *
	 */
	private class PostTask extends AsyncTask<Void, Void, String> {
		/**
		 * txt and name are filled in onPreExecute because reading the EditText must happen on the
		 * UI thread.
		 */
		String txt = null;
		String name = null;// 被回复人的昵称(去掉前后的符号)
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialogLoading!=null){
				dialogLoading.dismiss();
			}
			log("提交数据的返回的info:" + result);
			// Only a result starting with "999" counts as success and closes the screen; null or
			// anything else shows the failure toast.
			if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
				finish();
			} else {
				ToastUtil.show(SubmitActivity2.this, "发表帖子失败！");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogLoading = LoadingDialog.show(SubmitActivity2.this);
			if(reName == null){
				txt = editText_content.getText().toString();
			}else{
				txt = editText_content.getText().toString();
				// Example: reName "@Bob:" and text "@Bob:hi" give txt "hi" and name "Bob"; reName
				// must have at least two characters for the substring.
				if (txt.startsWith(reName)) {// 只有输入框以昵称开头时才去掉昵称
					txt = txt.substring(reName.length());
				}
				name = reName.substring(1, reName.length()-1);
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			log(forumId, txt, "tempPath " + tempPath, " aud" + aud,""+ mAudTime,topicId);
			// At least one of text, audio or image must be non-empty; otherwise null is returned
			// and onPostExecute shows the failure.
			if (!OtherUtil.isNullOrEmpty(txt)|| !OtherUtil.isNullOrEmpty(aud) || !OtherUtil.isNullOrEmpty(tempPath)) {// 不为空
				if (isPubTopic) {// 发表帖主题
					return YouLe.pubTopic(SubmitActivity2.this, forumId, txt, tempPath, aud,mAudTime);
				} else if (isPubReply) {// 发表帖子的回复
					// With a name, the text is sent as "^" + name + "$" + txt, for example
					// "^Bob$hi".
					return OtherUtil.isNullOrEmpty(name) ?YouLe.replyTopic(SubmitActivity2.this, postId, txt, tempPath, aud, mAudTime) : YouLe.replyTopic(SubmitActivity2.this, postId, new StringBuffer().append("^").append(name).append("$").append(txt).toString(), tempPath, aud, mAudTime);		
				}else if(isHotReply){
					return OtherUtil.isNullOrEmpty(name) ?YouLe.hotComment(SubmitActivity2.this, topicId, txt, tempPath, aud, mAudTime):YouLe.hotComment(SubmitActivity2.this, topicId, new StringBuffer().append("^").append(name).append("$").append(txt).toString(), tempPath, aud, mAudTime);
				}
				else if (isSpace) {// 我的空间
					return YouLe.postTopic(SubmitActivity2.this, txt, tempPath, aud,mAudTime);
				} else if (isSpaceReply) {// 回复楼主的贴子
					return OtherUtil.isNullOrEmpty(name)?YouLe.replyHostTopic(SubmitActivity2.this, topicId, txt, tempPath,aud, mAudTime):YouLe.replyHostTopic(SubmitActivity2.this,  topicId, new StringBuffer().append("^").append(name).append("$").append(txt).toString(),tempPath, aud, mAudTime);
				}
				else {
					ToastUtil.show(SubmitActivity2.this,
							"请设置isPubTopic isPubReply... 的值");
				}
			}
			return null;
		}
	}
	/**
	 * Seconds counter written by the TimerTask and reset on each ACTION_DOWN.
	 */
	int time = 0;
	private String TAG=""+getClass().toString();

	/**
	 * 日志输出(已关闭)
	 * @param msg
	 */
	private void log(String... msg) {
	}
}
