/*
 * Runs the merchant application screen. The user fills in shop fields, picks a category from a
 * two-level menu loaded from the server, picks a location on another screen, and supplies three
 * images (logo, business license, ID card) from the camera or the gallery. currentId names the
 * image slot (0–2) that the popups, camera and gallery results act on. imgHashMap holds the local
 * path for each slot and img_URL_HashMap holds the uploaded URL. On submit the form is checked and
 * an upload token is fetched, then the images upload one by one through IO.putFile. Each success
 * posts the next slot index to mHandler, and index 3 sends the application through
 * YouLe.applyShop.
 */
package cn.teltebex.wenling.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PicPopu;
import cn.teltebex.view.PicPopuImg;
import cn.teltebex.view.SelectClassPoupMenu;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.ApplyBusiness;
import cn.teltebex.wenling.managerData.info.Categories;
import cn.teltebex.wenling.managerData.info.CategoriesRoot;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.amap.api.maps.model.LatLng;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 申请入驻商家
 */
public class ApplyToBusinessActivity extends BaseActivity {
	private ImageView head_left,head_right;
	private TextView head_title;
	private Bitmap photo;
	/**
	 * Camera output file for each slot, created lazily by createCacheFile and then reused, so the
	 * file the camera writes is the same one onActivityResult reads back.
	 */
	private File tempFile_0,tempFile_1,tempFile_2;
	TextView text_shop_address,text_shop_class;// 店铺地址,店铺类别
	EditText text_shop_name ,text_shop_hotline, text_shop_principal ;
	EditText  text_shop_tel, text_shop_icense;// 热线号码,负责人,手机号码,店铺执照号码
	ImageView img_add_business_logo, img_add_business_license,
			img_add_identity_card;// 商家LOGO,营业执照, 法人身份证
	TextView text_submit;//立即提交
	PicPopu pop;
	PicPopuImg picPopuImg;
	/**
	 * Set by managePic from OtherUtil.saveBitmap, and cleared when the user removes a slot's
	 * image.
	 */
	private String tempPath;
	/**
	 * Position of the top-level category last tapped in the first list; the second list's click
	 * handler reads it to find the chosen sub-category.
	 */
	int current_p_p;
	ApplyBusiness applyToBusiness;
	/**
	 * Slot the current image action targets (0 logo, 1 license, 2 ID card). The click listener
	 * sets it before opening a popup, and it must still hold that slot when the camera or gallery
	 * result returns.
	 */
	int currentId;
	public static String bucketName = "sample-bucket";
	public static String domain = MyApplication.mContext.getString(R.string.api_base_url).replace("http://", "") + "files";
	/**
	 * Local image path per slot, filled by managePic and removed by the delete option; submit only
	 * starts uploading when it holds all three slots.
	 */
	HashMap<Integer, String> imgHashMap = new HashMap<Integer, String>();
	/**
	 * Uploaded URL per slot, filled in upfile's success callback and read once msg.arg1 reaches 3.
	 */
	HashMap<Integer, String> img_URL_HashMap = new HashMap<Integer, String>();
	/**
	 * Coordinates returned by the location screen (request 99), sent along with the application.
	 */
	LatLng latLng;

	/**
	 * Drives the upload chain: msg.arg1 is the index of the next slot. Values 1 and 2 upload that
	 * slot, and 3 means all three URLs are in img_URL_HashMap.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 3) {
				LogDebug.d(img_URL_HashMap.toString());
				// Uploads are finished, so submit is enabled again whatever the server replies.
				text_submit.setEnabled(true);
				// 全部图片上传完成，向服务器发送数据
				applyToBusiness.img_add_business_logo = img_URL_HashMap.get(0);
				applyToBusiness.img_add_business_license = img_URL_HashMap.get(1);
				applyToBusiness.img_add_identity_card = img_URL_HashMap.get(2);
				// The application is posted off the main thread; the loading dialog opened in
				// submit is closed in onPostExecute.
				new AsyncTask<String, String, String>() {

					protected String doInBackground(String... params) {
						return YouLe.applyShop(ApplyToBusinessActivity.this,
								applyToBusiness, latLng);
					};

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						LogDebug.d(s);
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						// Only this reply produces a message; any other reply just closes the
						// loading dialog.
						if(s.equals("already applied")){
							ToastUtil.show(ApplyToBusinessActivity.this, "已提交申请..");
						}
					}
				}.execute("");

			} else {
				// Uploads slot 1 or 2. Its path is present because submit required all three slots
				// before starting the chain.
				upfile(imgHashMap.get(msg.arg1), msg.arg1);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applytobusiness2);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The status dialog appears only when a status summary exists. It runs on every onStart,
		// including the return from the camera, gallery or location screens.
		if(MyApplication.memberStaus != null &&!TextUtils.isEmpty( MyApplication.memberStaus.merchant_status_summary)){
			LogDebug.d(MyApplication.memberStaus.toString());
			MyDialog myDialog = new MyDialog();
			dialog = myDialog.showMyDialog2(this);
			myDialog.text_title.setText("提示");
			String msg=null;
			// Status 1 means approved, 2 under review and 3 rejected; the dialog shows that text
			// followed by the server's summary on a new line.
			switch (MyApplication.memberStaus.merchant_status) {
			case 1:
				msg="申请成功，当前已是商家用户";
				break;
			case 2:
				msg="正在审核中..";
				break;
			case 3:
				msg="已拒绝..";
				break;

			default:
				break;
			}
			msg +="\n"+MyApplication.memberStaus.merchant_status_summary;
			myDialog.text_msg.setText(msg);
			myDialog.btn_ok.setText("确定");
			myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
		
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);
		head_title.setText(getString(R.string.apply_to_business));
		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back));
		head_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtil.back_activity(ApplyToBusinessActivity.this);
			}
		});
		text_shop_class = (TextView) findViewById(R.id.text_shop_class); // 店铺类别
		text_shop_class.setOnClickListener(onClickListener);
		text_shop_address = (TextView) findViewById(R.id.text_shop_address);// 店铺地址
		text_shop_address.setOnClickListener(onClickListener);
		img_add_business_logo = (ImageView) findViewById(R.id.img_add_business_logo);// 商家LOGO
		img_add_business_license = (ImageView) findViewById(R.id.img_add_business_license);// 营业执照
		img_add_identity_card = (ImageView) findViewById(R.id.img_add_identity_card);// 法人身份证
		img_add_business_logo.setOnClickListener(onClickListener);
		img_add_business_license.setOnClickListener(onClickListener);
		img_add_identity_card.setOnClickListener(onClickListener);

		text_shop_name = (EditText) findViewById(R.id.text_shop_name);// 店铺名称
		text_shop_hotline = (EditText) findViewById(R.id.text_shop_hotline);// 热线号码
		text_shop_principal = (EditText) findViewById(R.id.text_shop_principal);// 负责人

		text_shop_tel = (EditText) findViewById(R.id.text_shop_tel);// 手机号码
		text_shop_icense = (EditText) findViewById(R.id.text_shop_icense);// 店铺执照号码

		text_submit = (TextView) findViewById(R.id.text_submit);
		text_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submit();
			}

		});

	}

	/**
	 * 申请提交
	 */
	private void submit() {
		// A fresh ApplyBusiness on each attempt, so values from an earlier submit are not carried
		// over.
		applyToBusiness = new ApplyBusiness();
		LogDebug.d(" 开始提交数据");

		// Fields are checked in order, and the first empty one shows its own message and stops the
		// submit.
		if (TextUtils.isEmpty(text_shop_name.getText())) {
			ToastUtil.show(this, "店铺名称不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_hotline.getText())) {
			ToastUtil.show(this, "热线号码不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_principal.getText())) {
			ToastUtil.show(this, "负责人不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_tel.getText())) {
			ToastUtil.show(this, "手机号码不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_icense.getText())) {
			ToastUtil.show(this, "店铺执照号码不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_class.getText())) {
			ToastUtil.show(this, "店铺类别不能为空");
			return;
		}
		if (TextUtils.isEmpty(text_shop_address.getText())) {
			ToastUtil.show(this, "店铺位置未选择");
			return;
		}
		applyToBusiness.text_shop_name = text_shop_name.getText().toString();
		applyToBusiness.text_shop_hotline = text_shop_hotline.getText().toString();
		applyToBusiness.text_shop_principal = text_shop_principal.getText().toString();
		applyToBusiness.text_shop_tel = text_shop_tel.getText().toString();
		applyToBusiness.text_shop_icense = text_shop_icense.getText().toString();
		applyToBusiness.text_shop_class = text_shop_class.getText().toString();
		applyToBusiness.text_shop_address = text_shop_address.getText().toString();
		// The category id comes from the tag set in the second menu list; the visible text carries
		// only the name.
		applyToBusiness.cid = (String)text_shop_class.getTag();

		if (OtherUtil.is3gWifi(MyApplication.mContext)) {
			// All three slots must hold a path; two images, for example, only bring up the
			// reminder toast.
			if (imgHashMap.size() == 3) {
				
				dialog = LoadingDialog.show(this, "正在提交申请中..");
				new AsyncTask<String, String, String>() {

					protected String doInBackground(String... params) {
						return YouLe.getUpToken(MyApplication.mContext);
					};

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						LogDebug.d("uptoken received");
						// A reply of "-1" keeps whatever token the uptoken field already holds.
						if (!s.equals("-1")) {
							uptoken = s;
						}
						// Starts the chain at slot 0; mHandler drives slots 1 and 2. Submit stays
						// disabled until the chain finishes or an upload fails.
						upfile(imgHashMap.get(0), 0);
						text_submit.setEnabled(false);
					}
				}.execute();
			} else {
				ToastUtil.show(this, "请上传全部的证件图片");
				
			}
		} else {
			ToastUtil.show(MyApplication.mContext, R.string.net_no);
		}

	}

	private void starPopuMenuImg() {
		picPopuImg = new PicPopuImg(this, pupImgOnClick);
		picPopuImg.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void starPopuMenu() {
		pop = new PicPopu(this, avaOnClick);
		pop.showAtLocation((View) findViewById(R.id.me_center_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	/**
	 * Popup for a slot that already shows an image. The third button resets the slot: flag false,
	 * path removed, placeholder icon shown. After that, submit again requires an image for that
	 * slot.
	 */
	private View.OnClickListener pupImgOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			picPopuImg.dismiss();
			switch (v.getId()) {
			case R.id.btn_first:
				enterPhoto();
				break;
			case R.id.btn_second:
				enterImage();
				break;
			case R.id.btn_third:
				setIsShowImgFalse(currentId);
				imgHashMap.remove(currentId);
				setClassImage(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_add), currentId);
				tempPath = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Popup for an empty slot, offering only camera or gallery.
	 */
	private View.OnClickListener avaOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_first:
				enterPhoto();
				break;
			case R.id.btn_second:
				enterImage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 跳入拍照界面
	 */
	private void enterPhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(createCacheFile(currentId)));
		// Request code 1 (camera), 2 (gallery) and 99 (location) are the cases onActivityResult
		// switches on.
		startActivityForResult(intent, 1);
	}

	/**
	 * 跳入图片库
	 */
	private void enterImage() {
		Intent intents = new Intent(Intent.ACTION_PICK, null);
		intents.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intents, 2);
	}

	/**
	 * Returns the same file for a slot on every call, which lets onActivityResult find the photo
	 * the camera wrote for currentId.
	 */
	private File createCacheFile(int currentId) {
		File f = null;
		switch (currentId) {
		case 0:
			if (tempFile_0 != null) {
				f = tempFile_0;
			} else {
				f = OtherUtil.fileCreate("apply_to_bussiness_img_1.jpg", false);
				tempFile_0 = f;
			}
			break;
		case 1:
			if (tempFile_1 != null) {
				f = tempFile_1;
			} else {
				f = OtherUtil.fileCreate("apply_to_bussiness_img_2.jpg", false);
				tempFile_1 = f;
			}
			break;
		case 2:
			if (tempFile_2 != null) {
				f = tempFile_2;
			} else {
				f = OtherUtil.fileCreate("apply_to_bussiness_img_3.jpg", false);
				tempFile_2 = f;
			}
			break;
		default:
			f = OtherUtil.fileCreate("apply_to_bussiness_img_1.jpg", false);
			tempFile_1 = f;
			break;
		}

		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogDebug.d("  " + requestCode);
		switch (requestCode) {
		case 1:// 拍照后返回
			// The result code is not inspected; the photo is used whenever the slot's file exists.
			File f = createCacheFile(currentId);
			if (f != null && f.exists()) {
				managePic(f.getAbsolutePath());
				setIsShowImg(currentId);
			}
			break;
		case 2:// 图库图片后返回
			// backPhotoGallery handles a null Intent or Uri itself by doing nothing.
			backPhotoGallery(data);
			setIsShowImg(currentId);
			break;
		case 99:// 位置返回
			if (data != null) {
				String location = data
						.getStringExtra("BUSINESS_LOCATION");
				latLng = data.getParcelableExtra("LATLNG");
				LogDebug.d("  " + latLng);
				text_shop_address.setText(location);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Whether each slot currently shows a chosen image; the click listener uses these flags to
	 * choose between the two popups.
	 */
	boolean isShow_img_add_business_logo = false;
	boolean isShow_img_add_business_license = false;
	boolean isShow_img_add_identity_card = false;

	/**
	 * 将currentId对应的图片的布尔值转换为TRUE 常识:默认为FALSE
	 */
	private void setIsShowImg(int currentId) {
		switch (currentId) {
		case 0:// LOGO
			isShow_img_add_business_logo = true;
			break;
		case 1:// 营业执照
			isShow_img_add_business_license = true;
			break;
		case 2:// 法人身份证
			isShow_img_add_identity_card = true;
			break;

		default:
			break;
		}
	}

	/**
	 * 根据不同ID将对应的图片布尔值转为false
	 */
	private void setIsShowImgFalse(int currentId) {
		switch (currentId) {
		case 0:// LOGO
			isShow_img_add_business_logo = false;
			break;
		case 1:// 营业执照
			isShow_img_add_business_license = false;
			break;
		case 2:// 法人身份证
			isShow_img_add_identity_card = false;
			break;

		default:
			break;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The soft keyboard is hidden before any popup or screen opens.
			hideInputEdit1();
			switch (v.getId()) {
			case R.id.text_shop_class:// 店铺类别
				showSelectClass();
				break;
			case R.id.text_shop_address:// 店铺位置
				Intent intent = new Intent(ApplyToBusinessActivity.this,
						SelectLocationActivity.class);
				startActivityForResult(intent, 99);
				break;
			case R.id.img_add_business_logo:// 商家LOGO
				currentId = 0;
				if (isShow_img_add_business_logo) {
					starPopuMenuImg();
				} else {
					starPopuMenu();
				}
				break;
			case R.id.img_add_business_license:// 营业执照
				currentId = 1;
				if (isShow_img_add_business_license) {
					starPopuMenuImg();
				} else {
					starPopuMenu();
				}
				break;
			case R.id.img_add_identity_card:// 法人照片
				currentId = 2;
				if (isShow_img_add_identity_card) {
					starPopuMenuImg();
				} else {
					starPopuMenu();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resolves the gallery Uri to a file path through the MediaStore DATA column and accepts only
	 * paths ending in "jpg" or "png". Any exception, such as a missing column, shows a failure
	 * toast.
	 */
	private void backPhotoGallery(Intent data) {
		if (data != null) {
			Uri uri;
			uri = data.getData();
			if (uri != null) {
				try {

					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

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
					ToastUtil.show(getApplicationContext(),
							"图片获取失败");
				}

			}
		}
	}

	@SuppressLint("NewApi")
	private void managePic(String path) {
		try {
			try {

				// The path is stored before decoding, so the slot counts toward submit even if
				// building the preview later fails.
				imgHashMap.put(currentId, path);
				LogDebug.d("图片的路径  " + path + " " + currentId);
				
				// Two-pass decode: the first pass reads only the dimensions, which
				// calculateInSampleSize turns into a downscale factor for roughly 100x100.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = calculateInSampleSize(opts, 100, 100);
				// 提取自己想要大小的图片
				opts.inJustDecodeBounds = false;
				// Crops the downsampled bitmap to a 96x96 preview and recycles the larger decoded
				// bitmap.
				photo = ThumbnailUtils.extractThumbnail(BitmapFactory
						.decodeStream(new FileInputStream(path), null, opts),
						96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

				if (!OtherUtil.isNullOrEmpty(path)) {
					try {
						new ExifInterface(path);
						tempPath = OtherUtil.saveBitmap(path);
						// The preview is shown only after saveBitmap returns; an IOException
						// leaves the slot's old image on screen.
						setClassImage(photo, currentId);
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
	 * 根据传入的参数，计算合适的SimpleSize值
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the requested size keep a factor of 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles the factor while both halved sides stay above the target. For 4000x3000 and
			// 100x100, the halves 2000x1500 give 1→2→4→8→16 and the loop stops at 16 because
			// 1500/16=93, so the image decodes at about 250x187.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 设置对应的类别图片
	 */
	private void setClassImage(Bitmap photo, int currentId) {
		switch (currentId) {
		case 0:// LOGO
			img_add_business_logo.setImageBitmap(photo);
			break;
		case 1:// 营业执照
			img_add_business_license.setImageBitmap(photo);
			break;
		case 2:// 法人身份证
			img_add_identity_card.setImageBitmap(photo);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaced by the server token in submit before the first upload.
	 */
	public String uptoken = "YOUR_QINIU_UPTOKEN";

	private void upfile(String filePath, final int current) {
		// Each upload gets a new random key: "merchant/", the UUID without dashes, then ".png"
		// whatever the source format.
		final String key = "merchant/"
				+ UUID.randomUUID().toString().replaceAll("-", "") + ".png";

		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		System.out.println("URI:" + filePath + " " + key + " " + current + " "
				+ key);
		IO.putFile(uptoken, key, new File(filePath), extra, new JSONObjectRet() {

			@Override
			public void onSuccess(JSONObject resp) {
				LogDebug.d(">>>" + resp);
				resp.optString("hash", "");
				// The public URL joins domain and key; it is stored for the slot this call
				// uploaded.
				String redirect = "http://" + domain + "/" + key;
				LogDebug.d("正在上传...." + redirect + "  " + resp);
			
				img_URL_HashMap.put(current, redirect);

				// 继续上传下一张图片，全部完成后提交申请
				Message msg = new Message();
				// Posting current+1 continues the chain: 1 and 2 upload the next slot, and 3
				// triggers the application.
				msg.arg1 = current + 1;
				mHandler.sendMessage(msg);

			}

			@Override
			public void onFailure(Exception ex) {
				LogDebug.d(ex.getMessage());
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				text_submit.setEnabled(true);
				ToastUtil.show(ApplyToBusinessActivity.this, "上传图片失败..");
			}

			@Override
			public void onProcess(long current, long total) {

			}
		});
	}

	SelectClassPoupMenu poupMenu;

	private void showSelectClass() {
		loadMeun();

	}

	private CategoriesRoot mCategoriesRoot;
	private Dialog mLoadingDialog;

	/**
	 * The loading dialog opens in onPreExecute and closes on completion or cancel. A usable reply
	 * starts with "999", and the rest is JSON parsed into CategoriesRoot.
	 */
	private void loadMeun() {

		new AsyncTask<String, String, String>() {

			protected String doInBackground(String... params) {
				String result = YouLe.getCategoriesAll(MyApplication.mContext);
				LogDebug.d(new String(result));
				return result;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				// Empty replies or replies without the "999" prefix leave the menu unopened.
				if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
					mCategoriesRoot = com.alibaba.fastjson.JSONObject.parseObject(
							s.substring(3),
							CategoriesRoot.class);
					LogDebug.d(mCategoriesRoot.toString());
					if (mCategoriesRoot != null) {
						categories = mCategoriesRoot.categories;
						showMeunSelect();
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoadingDialog = LoadingDialog.show(ApplyToBusinessActivity.this,
						"正在加载..");
			}
		}.execute("");

	}

	public List<Categories> categories = new ArrayList<Categories>();

	/**
	 * 弹出菜单以及设置菜单
	 */
	private void showMeunSelect() {
		// Two-level menu: the first list shows top-level category names, and tapping one fills the
		// second list with its sub-category names.
		poupMenu = new SelectClassPoupMenu(this);
		poupMenu.showAtLocation((View) findViewById(R.id.me_center_layout),
				Gravity.CENTER, 0, 0);
		
		int count = categories.size();
		String[] mMeunClass = new String[count];
		for (int i = 0; i < count; i++) {
			mMeunClass[i] = categories.get(i).name;
		}
		poupMenu.listview_1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		poupMenu.listview_1.setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_item_textview, mMeunClass));
		poupMenu.listview_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved so the second list's handler knows which parent the tapped sub-category
				// belongs to.
				current_p_p = position;
				LogDebug.d(position + " >>");
				Categories subCategories = categories.get(position);
				int count = subCategories.sub_categories.size();

				String[] mMeunClass_ = new String[count];
				for (int i = 0; i < count; i++) {
					mMeunClass_[i] = subCategories.sub_categories.get(i).name;
				}
				poupMenu.listview_2.setAdapter(new ArrayAdapter<String>(
						ApplyToBusinessActivity.this,
						R.layout.list_item_textview_2, mMeunClass_));
			}
		});

		poupMenu.listview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				poupMenu.dismiss();
				LogDebug.d(position + " >>" + current_p_p + "   "
						+ categories.get(current_p_p).sub_categories
								.get(position));
				// The sub-category name becomes the visible text and its category_id becomes the
				// tag that submit reads as cid.
				text_shop_class.setText(categories.get(current_p_p).sub_categories
						.get(position).name);
				text_shop_class.setTag(categories.get(current_p_p).sub_categories
						.get(position).category_id);
			}
		});
	}
}
