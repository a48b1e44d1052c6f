/*
 * Shows the signed-in user's profile screen: name, points, avatar and cover image read from the
 * session, plus entries for messages, topics, favourites, settings, a personal space and a shop
 * page. Tapping the avatar or the cover opens a popup to take a photo or pick one from the
 * gallery. The result returns through onActivityResult under request codes 51 to 54, and
 * UploadTask sends the file to the server and shows the image URL it returns. Dragging down on the
 * cover stretches the header, and on release an animation shrinks it back to its base height. A
 * background task also refreshes user info and sends any stored prize point id.
 */
package cn.teltebex.wenling.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.view.PicPopuHead;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CompereInfo;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyInfoActivity extends BaseActivity{

	private static final String TAG = "MyInfoActivity";
	private ImageView head_left;
	TextView text_title;
	TextView text_title_points;
	TextView my_msg;
	TextView my_fav;
	TextView my_space;
	TextView my_set;
	TextView my_topic;
	ImageView my_set_head;
	/**
	 * Fed every touch on the cover image by the touch listener set in initView; its callbacks live
	 * in MySimpleGesture.
	 */
	private GestureDetector mDetector;
	ImageView my_set_head_bg;
	LinearLayout me_center_layout;
	TextView apply_to_business;
	View line_apply_to_business;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	boolean is_img_bg = false;

	/**
	 * Camera output file for a new avatar (request 53), created when the activity object is
	 * constructed, before onCreate runs.
	 */
	private  File tempFile_pophead = OtherUtil.fileCreate(OtherUtil.getFileName()+"head.jpg", false);

	/**
	 * Camera output file for a new cover image (request 51).
	 */
	private  File tempFile_pophead_bg = OtherUtil.fileCreate(OtherUtil.getFileName()+"head_bg.jpg", false);
	/**
	 * Avatar options with a corner radius of 90, used only after an avatar upload; the first
	 * avatar load in initView uses optionsHeadC instead.
	 */
	private DisplayImageOptions optionsHead;
	Dialog dialog;
	private DisplayImageOptions optionsHeadC;
	/**
	 * Options for the cover image, with img_head_bg as the placeholder for loading, empty and
	 * failed images.
	 */
	private DisplayImageOptions options;
	String username;
	private PicPopuHead pophead;
	private PicPopuHead pophead_bg;
	/**
	 * Written only by managePic, with the path that OtherUtil.saveBitmap returns for gallery
	 * picks.
	 */
	private String tempPath;
	private Bitmap photo;
	RelativeLayout lay_head_rl;
	
	/**
	 * Set on the UI thread in onActivityResult and read by UploadTask.doInBackground, so it must
	 * be assigned before the task is executed.
	 */
	String uploadImgPath;
	Dialog dialogUpload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		//设置图片载入
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_head_bg)
			.showImageForEmptyUri(R.drawable.img_head_bg)
			.showImageOnFail(R.drawable.img_head_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// Round avatar options for images shown after an upload.
		optionsHead = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_people_head)
			.showImageForEmptyUri(R.drawable.img_people_head)
			.showImageOnFail(R.drawable.img_people_head)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// Avatar options used when initView first loads the session avatar.
		optionsHeadC = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_people_head)
			.showImageForEmptyUri(R.drawable.img_people_head)
			.showImageOnFail(R.drawable.img_people_head)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer2())
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// Must run after the display options are built, because initView passes them to
		// imageLoader.
		initView();
		
		// Runs after initView, since it attaches listeners to views that initView looks up.
		initOnClick();
		
		//取用户信息
		loadUserInfo();
	}
	
	
	/**
	 * Handles the cover popup: the camera button writes into tempFile_pophead_bg under code 51,
	 * the gallery button uses code 52. The popup is dismissed whichever button was pressed.
	 */
	private OnClickListener pophead_bgOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pophead_bg.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_first:
				try {
					// With EXTRA_OUTPUT the camera writes the full image to the given file, so
					// onActivityResult checks that the file exists instead of reading the returned
					// intent.
					Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
					cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile_pophead_bg));
					startActivityForResult(cam, 51);
				} catch (Exception e1) {
					Log.e("test", "camera e:"+e1.toString());
				}
				break;
			// 选择照片
			case R.id.btn_second:
				getLocalImage(52);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Same flow as the cover popup but for the avatar, using request codes 53 (camera) and 54
	 * (gallery).
	 */
	private OnClickListener popheadOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pophead.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_first:
				try {
					Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
					cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile_pophead));
					startActivityForResult(cam, 53);
				} catch (Exception e1) {
					Log.e("test", "camera e:"+e1.toString());
				}
				break;
			// 选择照片
			case R.id.btn_second:
				getLocalImage(54);
				break;

			default:
				break;
			}
		}
	};

	/**载入用户信息
	 * 
	 */
	private void loadUserInfo() {
		// Runs wholly on a worker thread and does nothing on the UI thread, so views filled by
		// initView do not reflect this refresh.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// Fetches only when a token exists and a network is up; a reply starting with
					// "999" marks success and the rest is parsed by jsonMeInfo.
					if(Utility.hasToken() && OtherUtil.is3gWifi(MyInfoActivity.this)){
						String res = YouLe.getMeInfo(MyInfoActivity.this);
						if (res!=null&&res.startsWith("999")) {
							YouLe.jsonMeInfo(res.substring(3));
						}
					}

				} catch (Exception e){
				}

					// Any exception above is swallowed, so the point report below still runs.
					SharedPref sharedPref = new SharedPref(MyApplication.mContext);
					String point_id = sharedPref.gettPoint_id();
					LogDebug.d("point_id  "+point_id);

					// A point id of "-1" means nothing is waiting to be sent.
					if(!point_id.equals("-1")){
						String res = YouLe.getPrizePoint(MyApplication.mContext, point_id);
						if(res.startsWith("999")){
							// Reset after a "999" reply so the same id is not sent again on the
							// next visit.
							sharedPref.putPoint_id("-1");
						}
					}

				return null;
			}
		}.execute();
	}

	private void initView() {
		
		apply_to_business = (TextView) findViewById(R.id.apply_to_business);
		line_apply_to_business = findViewById(R.id.line_apply_to_business);
		
		head_left = (ImageView) findViewById(R.id.head_left_img);
		text_title_points =(TextView)findViewById(R.id.text_title_points);
		
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(MyInfoActivity.this);
			}
		});
		
		
		text_title = (TextView) findViewById(R.id.text_title);
		my_msg = (TextView) findViewById(R.id.my_msg);
		my_topic = (TextView) findViewById(R.id.my_topic);
		my_space = (TextView) findViewById(R.id.my_space);
		my_set = (TextView) findViewById(R.id.my_set);
		my_fav = (TextView) findViewById(R.id.my_fav);
		my_set_head_bg = (ImageView) findViewById(R.id.my_set_head_bg);
		my_set_head = (ImageView) findViewById(R.id.my_set_head);
		me_center_layout = (LinearLayout) findViewById(R.id.me_center_layout);
		lay_head_rl = (RelativeLayout) findViewById(R.id.lay_head_rl);
		
		mDetector = new GestureDetector(this,new MySimpleGesture());
		// The detector gets each event before ACTION_UP is checked; onSingleTapUp fires inside
		// that same call, so a tap has already set isOnClickbg to true and skips the height reset,
		// while a drag leaves it false and the header shrinks back.
		my_set_head_bg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				mDetector.onTouchEvent(motionEvent);
				
				log("toucuch onTouch" + isOnClickbg);
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					if(!isOnClickbg){
						resetHeight();
					}
					is_img_bg = false;
				}
				is_img_bg = true;
				// Returning false lets the view's own touch handling run as well.
				return false;
			}
				
		});
		
		// With no session, the title, points and images keep their layout defaults and the space
		// entry keeps its layout visibility.
		if(Utility.mSession != null){
			username = Utility.mSession.getMe().getUserName();
			String points = Utility.mSession.getPoints();
			
			text_title.setText(""+username);
			text_title_points.setText("贡献值:"+points);
			//用户头像
			String avatar_url = Utility.mSession.getMe().getAvaUrl();
			if(!TextUtils.isEmpty(avatar_url)) {
				imageLoader.displayImage(ImgURLUtils.getImg120(avatar_url), my_set_head, optionsHeadC);
			}
			//背景头像
			String cover_url = Utility.mSession.getCoverUrl();
			if (!TextUtils.isEmpty(cover_url)) {
				imageLoader.displayImage(ImgURLUtils.getImg640(cover_url), my_set_head_bg, options);
			}
			//进入我的空间
			final String space_id = Utility.mSession.getSpaceId();
			// A space id of "0" means the user has no space, so the entry and its divider are
			// hidden.
			if(space_id.equals("0")){
				my_space.setVisibility(View.GONE);
				findViewById(R.id.diviline_myspace).setVisibility(View.GONE);
			}else{
				my_space.setVisibility(View.VISIBLE);
				my_space.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						MyInfoActivity.this.enterSpace(space_id);
					}
				});
				
			}
		}
		
		//如果有您有空间 显示我要开店按钮
		if(new YLSession(this).getHasSpace().equals("1")){
			apply_to_business.setVisibility(View.VISIBLE);
			findViewById(R.id.line_apply_to_business).setVisibility(View.VISIBLE);
			apply_to_business.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtil.start_activity(MyInfoActivity.this, MyCouponCenterActivity.class);
				}
			});
			
		}
	}
	
	
	private void initOnClick() {
		
		my_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				IntentUtil.start_activity(MyInfoActivity.this, SetActivity.class);
			}
		});
		
		my_topic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the user's publish history with the user id and the username cached in
				// initView.
				String userId = Utility.mSession.getMe().getUserId();
				
				Intent intent = new Intent(MyInfoActivity.this, MyPublishHistory.class);
				intent.putExtra("username", username);
				intent.putExtra("user_id", userId);
				IntentUtil.start_activity(MyInfoActivity.this, intent);
				
			}
		});
		
		my_msg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				IntentUtil.start_activity(MyInfoActivity.this, SysMsgActivity.class);
			}
		});
		
		// Registering a listener makes the view clickable, so it claims ACTION_DOWN and keeps
		// receiving the move and up events that the touch listener feeds to the gesture detector;
		// the tap action itself is in MySimpleGesture.onSingleTapUp.
		my_set_head_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		my_set_head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and shown at the bottom centre of
				// me_center_layout.
				pophead = new PicPopuHead(MyInfoActivity.this, popheadOnClick, "设置用户头像");
				pophead.showAtLocation((View) MyInfoActivity.this
						.findViewById(R.id.me_center_layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,
						0);
			}
		});
		
		my_fav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.start_activity(MyInfoActivity.this, MyFavActivity2.class);
			}
		});
	}
	
	//选择背景图片
	private void setBg() {
		// Called from MySimpleGesture.onSingleTapUp when the cover is tapped.
		pophead_bg = new PicPopuHead(MyInfoActivity.this, pophead_bgOnClick, "设置用户背景");
		pophead_bg.showAtLocation((View) MyInfoActivity.this
				.findViewById(R.id.me_center_layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,
				0);
	}
	
	// 选择照片
	private void getLocalImage(int reqCode) {
		try {
			Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
			innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(innerIntent, reqCode);

		} catch (Exception e) {
			try {
				Intent photoGalleryIntent = new Intent();
				photoGalleryIntent.setType("image/*");
				photoGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(photoGalleryIntent, reqCode);
			} catch (Exception ee) {
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 51 and 52 are cover camera and cover gallery, 53 and 54 are avatar camera and
		// avatar gallery; the UploadTask argument is the code minus 50.
		switch (requestCode) {
		case 51:
			if (resultCode == RESULT_OK && null != tempFile_pophead_bg && tempFile_pophead_bg.exists()) {
				uploadImgPath = tempFile_pophead_bg.getAbsolutePath();
				new UploadTask().execute(1);
			}
			break;
		case 52:
			if (resultCode == RESULT_OK && null != data) {
				// The gallery returns a content URI, which is turned into a file path before
				// upload.
				String backPhotoGallery = backPhotoGallery(data, 2);
				uploadImgPath = backPhotoGallery;
				if (null != backPhotoGallery) { // 取不到图片的路径时不上传
					new UploadTask().execute(2);
				}
			}
			break;
		case 53:
			if (resultCode == RESULT_OK && null != tempFile_pophead && tempFile_pophead.exists()) {
				uploadImgPath = tempFile_pophead.getAbsolutePath();
				new UploadTask().execute(3);
			}
			break;
		case 54:
			if (resultCode == RESULT_OK && null != data) {
				String backPhotoGallery = backPhotoGallery(data, 4);
				uploadImgPath = backPhotoGallery;
				if (null != backPhotoGallery) { // 取不到图片的路径时不上传
					new UploadTask().execute(4);
				}
			}
			break;
		}

	}
	
	private String backPhotoGallery(Intent data, int showType) {
		String path = null;
		if (null != data) {
			// Returns null when there is no intent, no URI, no cursor, or when the query fails.
			Uri uri = data.getData();
			if (null != uri) {
				try {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (null != cursor) {
					   // Throws if the provider has no "_data" column, and an empty cursor makes
					   // getString throw; both are caught below, so path stays null and nothing is
					   // uploaded.
					   int colunm_index = cursor.getColumnIndexOrThrow("_data");
					   cursor.moveToFirst();
					   path = cursor.getString(colunm_index);
					   cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("test", e.toString());
				}
			}
		}
		return path;
	}
	@SuppressLint("NewApi")
	private void managePic(String path, int showType) {

		try {
			try {
				log("选择图片的"+path+"  "+showType);

				// First pass with inJustDecodeBounds fills in the image size without allocating
				// pixels, so the sample size can be chosen before the real decode.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// Caps the decoded size at 640 * 1152 = 737280 pixels, passing -1 as the
				// side-length limit.
				opts.inSampleSize = OtherUtil.computeSampleSize(opts, -1, 640 * 1152);
				//这里一定要将其设置回false，因为之前我们将其设置成了true
				opts.inJustDecodeBounds = false;
				// Crops the sampled bitmap to a 96x96 thumbnail; OPTIONS_RECYCLE_INPUT recycles
				// the larger decoded bitmap once it has been cropped.
				photo = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeStream(new FileInputStream(path), null, opts), 96, 96,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if (!OtherUtil.isNullOrEmpty(path)) {
					try {
						new ExifInterface(path);
						// Only gallery types 2 and 4 save a copy of the image into tempPath.
						switch (showType) {
						case 2:
							tempPath = OtherUtil.saveBitmap(path);
							break;
						case 4:
							tempPath = OtherUtil.saveBitmap(path);
							break;
						}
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
	 * Uploads uploadImgPath: types 1 and 2 go to the cover endpoint, types 3 and 4 to the avatar
	 * endpoint. The loading dialog is shown before the work and dismissed on completion or
	 * cancellation.
	 */
	private  class UploadTask extends AsyncTask<Integer, Void, String>{

		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask
		 * makes the background thread's writes visible to onPostExecute.
		 */
		int showClass;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogUpload = LoadingDialog.show(MyInfoActivity.this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialogUpload.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogUpload.dismiss();
			log("上传Img后 返回的信息   "+result);
			// A non-empty result is taken as the new image URL, stored in the session, and shown
			// at size 640 for the cover or 120 for the avatar. An empty or null result leaves the
			// current image in place.
			if(!TextUtils.isEmpty(result)){
				switch (showClass) {
				case 1:
					Utility.mSession.setCoverUrl(result);
					imageLoader.displayImage(ImgURLUtils.getImg640(result), MyInfoActivity.this.my_set_head_bg, options);
					break;
				case 2:
					Utility.mSession.setCoverUrl(result);
					imageLoader.displayImage(ImgURLUtils.getImg640(result), MyInfoActivity.this.my_set_head_bg, options);
					break;
				case 3:
					Utility.mSession.setAvatar(result);
					imageLoader.displayImage(ImgURLUtils.getImg120(result), MyInfoActivity.this.my_set_head, optionsHead);
					break;
				case 4:
					Utility.mSession.setAvatar(result);
					imageLoader.displayImage(ImgURLUtils.getImg120(result), MyInfoActivity.this.my_set_head, optionsHead);
					break;
				}
			}	
		}

		@Override
		protected String doInBackground(Integer... showType) {
			// Any type other than 1 to 4 skips every case and returns null.
			showClass = showType[0];
			String upImage = null;
			switch (showClass) {
			case 1:
				upImage = YouLe.upCover(getApplicationContext(), uploadImgPath);
				break;
			case 2:
				upImage = YouLe.upCover(getApplicationContext(), uploadImgPath);
				break;
			case 3:
				upImage = YouLe.upAvatar(getApplicationContext(), uploadImgPath);
				break;
			case 4:
				upImage = YouLe.upAvatar(getApplicationContext(), uploadImgPath);
				break;
			}
			return upImage;
		}
		
	}

	/**
	 * Set to true by a tap and to false by a scroll, then read on ACTION_UP to decide whether the
	 * header shrinks back.
	 */
	boolean isOnClickbg = false;
	boolean isFirstMySimpleGesture = true;

	private class MySimpleGesture extends SimpleOnGestureListener {
		
		float starY_ = 0;
		float endY_ = 0;
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			log(">>> onSingleTapUp");
			isOnClickbg = true;
			setBg();
			return super.onSingleTapUp(e);
		}
		
	
		@Override
		public void onLongPress(MotionEvent e) {
			log(">>> onLongPress");
			super.onLongPress(e);
		}
	
		@Override
		public void onShowPress(MotionEvent e) {
			log(">>> onShowPress");
			
			super.onShowPress(e);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
	
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			log(">>>>onDoubleTap");
			
			return super.onDoubleTap(e);
		}
	
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			log(">>>>onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}
	
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			log(">>>>onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			log(">>>>onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	
		/**
		 * distanceY is the previous y minus the current y, so a downward drag gives a negative
		 * value. The header grows by that amount while its pixel height is below max_top_hight dp.
		 * For example, at density 2 the cap is 1000px, and a 12px drag from 600px makes it 612px.
		 * The check happens before the step is added, so one step can pass the cap.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			log("onScroll  "+distanceX+"  "+distanceY);
			// Any scroll makes the release count as a drag, so the header shrinks back.
			isOnClickbg = false;
			if(-distanceY>0){//向下滚动
				LayoutParams layoutParams = (LayoutParams) lay_head_rl.getLayoutParams();
				
				int lay_height = lay_head_rl.getHeight();
				
				if(lay_height < OtherUtil.dip2px(getApplicationContext(), max_top_hight)){
					layoutParams.height = (int)(lay_height+(-distanceY));
					lay_head_rl.setLayoutParams(layoutParams);
				}
				
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	/**
	 * Heights in dp: top_hight is the resting height the header shrinks back to, and max_top_hight
	 * caps stretching. bh holds the start height and shenyuh the excess over top_hight for the
	 * animation.
	 */
	int top_hight = 300;
	int max_top_hight = 500;
	int bh;
	int shenyuh;
	
	Animation animation = new Animation() {
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			
			super.applyTransformation(interpolatedTime, t);
			// Moves linearly from bh at time 0 to bh minus shenyuh, which is top_hight, at time 1.
			// For example, bh 420 and shenyuh 120 give 360dp at half time.
			float h = bh - shenyuh * interpolatedTime;
			
			LayoutParams layoutParams = (LayoutParams) lay_head_rl.getLayoutParams();
			layoutParams.height = OtherUtil.dip2px(getApplicationContext(), h);
			lay_head_rl.setLayoutParams(layoutParams);
		}
	};

	/**
	 * 图片回正
	 */
	private void resetHeight() {
		// Reads the measured pixel height, converts it to dp, and animates over 200 ms only when
		// the header is taller than 300dp.
		bh = OtherUtil.px2dip(getApplicationContext(), lay_head_rl.getMeasuredHeight());
		if(bh>top_hight){
			shenyuh = bh - top_hight;
			log(">>>my_set_head_bg bh"+bh);
			animation.setDuration(200);
			lay_head_rl.startAnimation(animation);
		}
		
	}
	
	/**
	 * The body is empty, so every log call in this class does nothing.
	 */
	private void log(String... tag) {
	}

	private void enterSpace(String space_id) {
		// Without a 3G or Wi-Fi connection, it only shows the no-network toast.
		if(OtherUtil.is3gWifi(this)){
			
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String space_id = params[0];
					return YouLe.getSpaceBySpaceID(MyInfoActivity.this, space_id);
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = LoadingDialog.show(MyInfoActivity.this);
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					dialog.dismiss();
					// A "999" prefix marks success; the rest is parsed into CompereInfo and passed
					// under "HOSTINFO". Any other reply just closes the dialog with no message.
					if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
						CompereInfo compereInfo = YouLe.jsonCompereInfo(result.substring(3));
						Intent intent = new Intent(MyInfoActivity.this, HostSpaceForumActivity2.class);
						intent.putExtra("HOSTINFO", compereInfo);
						startActivity(intent);
					}
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();
					dialog.dismiss();
				}
			}.execute(space_id);
		} else {
			ToastUtil.show(this, R.string.net_no);
		}
	}
}
