/*
 * Shows a host's personal space as a list whose header holds the cover image, a blurred copy of
 * it, the host avatar, the name and the summary, followed by that space's topics loaded page by
 * page from the server. onCreate reads the CompereInfo extra, builds the views and image options,
 * then requests page 1. HostSpaceTask fetches a page off the UI thread, parses the "999"-prefixed
 * JSON reply and merges it into the shared list that HostSpaceAdapter renders. Scrolling to the
 * last row advances mPage and loads the next page unless a load is in flight. Each row's more
 * button opens a share popup whose favorite, pin and delete actions act on currentData and then
 * reload from page 1.
 */
package cn.teltebex.wenling.ui;

import android.animation.FloatEvaluator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.PopupShare;
import cn.teltebex.view.ScrollTopListView;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CompereInfo;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;
import cn.teltebex.wenling.managerData.inter.OnLastItemVisibleListener;
import cn.teltebex.wenling.util.GaussianBlurImageUtils;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImageUtil;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostSpaceForumActivity2 extends BaseActivity {

	private ImageView head_left;
	private TextView head_title;
	private ImageView head_right;

	private ScrollTopListView listView;
	ImageView img_logo;
	ImageView img_logo_img_blur;
	ImageView img_head;
	HostSpaceAdapter adapter;

	/** 图片获取类 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions optionsBig; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions optionsHead; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions optionsHeadC; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * The host whose space is shown, taken from the "HOSTINFO" extra; initView and onStart both
	 * read its fields.
	 */
	private CompereInfo info;
	/**
	 * One-based page number of the latest request; raised before a next-page load, lowered again
	 * when that page comes back empty, and reset to 1 to reload.
	 */
	private int mPage = 1;
	
	/**
	 * Rows the adapter renders; a page-1 result replaces this reference outright, and later pages
	 * are appended to it.
	 */
	List<HostSpaceListData> list = new ArrayList<HostSpaceListData>();
	LinearLayout lay_root;
	
	/**
	 * Set in HostSpaceTask.onPreExecute and cleared in onPostExecute or onCancelled; only the
	 * last-item listener checks it, so repeated scroll events do not start overlapping next-page
	 * loads.
	 */
	boolean isLoadingNextPage = false;

	private String TAG = "" + String.valueOf(getClass());

	/**
	 * Holds the views of one listitem_host_space_item_info2 row; getView fills a fresh one for
	 * every row it builds.
	 */
	static class ViewHoder {
		ImageView head_img;
		ImageView img_thumbnail;
		TextView name_text;
		TextView time_text;
		TextView reply_no_text;
		TextView content_text;
		AudioPlayButton2 audio_play_btn;
		ImageView img_top;
		View img_thumbnail_empty;
		ImageView img_more;
	}
	static class ViewHolder {
		ImageView content_img;
		ImageView content_aduio;
		View lay_voice;
		TextView title_text;
		TextView time_text;
		TextView reply_text;
		ImageView avatar_img;
		TextView content_text;
		TextView text_voice_time;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_space_4);
		
		// The next line reads info.space_id, so the activity needs this extra to start.
		info = (CompereInfo) getIntent().getSerializableExtra("HOSTINFO");
		// HostSpaceTask sends GlobalData.spaceId to the server, so it has to be set before the
		// first getItem call.
		GlobalData.spaceId = info.space_id;
		// initView reads info and assigns listView, so it must run after info is set and before
		// the adapter is attached.
		initView();
		log("info:"+info);
		
		// Thumbnail options for topic images; optionsBig serves the header cover, optionsHead
		// draws row avatars with a corner radius of 90, and optionsHeadC draws the host avatar in
		// the header.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_loading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_loading_fail) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_big) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_loading_big) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail( R.drawable.img_loading_failed_big) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
		
		optionsHead = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_people_head) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.img_people_head) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.img_people_head) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 创建配置过得DisplayImageOption对象
		
		optionsHeadC = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_people_head) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.img_people_head) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.img_people_head) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer2()) // 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 创建配置过得DisplayImageOption对象

		adapter = new HostSpaceAdapter();
		listView.setAdapter(adapter);
		// Page 1 is requested only once the views and adapter exist, because onPostExecute
		// notifies the adapter and touches the list footer.
		getItem(mPage);
	}
	
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }
	
	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the activity becomes visible, so the cover and avatar are loaded
		// again then. On API levels above 14 the cover also gets a blurred copy; older levels show
		// only the sharp cover.
		if (!TextUtils.isEmpty(info.cover)) {
			String cover_img_url = ImgURLUtils.getImg640(info.cover);
			
			if (android.os.Build.VERSION.SDK_INT > 14) {
				updateTopImgGaussianBlur(cover_img_url);
			} else {
				imageLoader.displayImage( cover_img_url, img_logo,
					optionsBig); // 设置图片显示相关参数);
			}
		}
		if (!TextUtils.isEmpty(info.avatar)) {
			String avatar_url = ImgURLUtils.getImg120(info.avatar);
			imageLoader.displayImage(avatar_url, img_head,
				optionsHeadC); // 设置图片显示相关参数);
		}
	}

	Bitmap bg_logo;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void updateTopImgGaussianBlur(String cover_img_url) {
		// The blurred bitmap is cached on disk under a name built from the URL's hashCode, so the
		// same cover URL finds the same file on later visits.
		String path = MyApplication.gaussianBlurImageCachePath + String.valueOf(cover_img_url.hashCode());
		File f = new File(path);
		
		log(path);

		// Cache hit: the stored blur is decoded straight into the blur view while the sharp cover
		// loads through the image loader.
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			img_logo_img_blur.setImageBitmap(bitmap);
			
			imageLoader.displayImage(cover_img_url, img_logo, optionsBig);
			
		} else {
			// Cache miss: once the sharp cover arrives it is blurred with radius 12 in the
			// background, the result is written to f, and both images are then set together.
			imageLoader.displayImage( cover_img_url, img_logo,
				optionsBig,new SimpleImageLoadingListener(){
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						final ImageView imageView = (ImageView) view;
						// The sharp image stays hidden until its blurred copy is ready, so the two
						// appear at the same moment.
						imageView.setVisibility(View.INVISIBLE);
						
						new AsyncTask<Bitmap, Bitmap, Bitmap>(){
							@Override
							protected Bitmap doInBackground(Bitmap... params) {
								// Blurring and the file write both run in doInBackground, keeping
								// them off the UI thread.
								Bitmap bitmap = GaussianBlurImageUtils.fastblur(getApplicationContext(), params[0], 12);
								ImageUtil.storeImage(bitmap, f);
								return bitmap;
							}
							@Override
							protected void onPostExecute(
									Bitmap result) {
								super.onPostExecute(result);
								img_logo_img_blur.setImageBitmap(result);
								imageView.setImageBitmap(loadedImage);
								imageView.setVisibility(View.VISIBLE);
							}
						}.execute(loadedImage);
					}});
		}
	}
	
	/**
	 * Without a 3G or Wi-Fi connection only a toast is shown and no task starts, so
	 * isLoadingNextPage stays unchanged.
	 */
	private void getItem(int page) {
		if (OtherUtil.is3gWifi(this)) {
			
			HostSpaceTask task = new HostSpaceTask();
			task.execute(page);
		} else {
			ToastUtil.show(this, R.string.net_no);
		}
	}
	
	private void initView(){
		lay_root = (LinearLayout) findViewById(R.id.lay_root);
		
		head_left = (ImageView)this.findViewById(R.id.head_left_img);
		head_title = (TextView)this.findViewById(R.id.head_title_text);
		head_right = (ImageView)this.findViewById(R.id.head_right_img);
        
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));  
        head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(HostSpaceForumActivity2.this);
			}
		});
        
        // Falls back to the title "个人空间" when the host has no name.
        head_title.setText(info.name==null?"个人空间":info.name);
        
        String userId = new YLSession(this).getMe().getUserId();
        // Only the space's owner gets the edit button, which opens SubmitActivity2 with
        // PUBLISH_SPACE set to true.
        if (info.user_id.equals(userId)) {
        	head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_edit));
        	((TextView) findViewById(R.id.head_right_text)).setText("发帖");
            head_right.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(HostSpaceForumActivity2.this, SubmitActivity2.class);
    				intent.putExtra("PUBLISH_SPACE", true);
    				startActivity(intent);
    			}
    		});
		}
        
        // 列表顶部背景及模糊图
        listView = (ScrollTopListView) findViewById(R.id.listview);
		// The header row is inflated without a parent and handed to the list together with
		// lay_bg_logo through addTop.
		View topView = LayoutInflater.from(this).inflate(R.layout.listitem_hostspace_scroll_top, null );
		
		img_logo = (ImageView) topView.findViewById(R.id.bg_logo_img);
		img_logo_img_blur = (ImageView) topView.findViewById(R.id.bg_logo_img_blur);
		RelativeLayout lay_bg_logo = (RelativeLayout)topView.findViewById(R.id.lay_bg_logo);
		
	    // The list reports a fraction while the header is dragged: changeDown sets the blur alpha
	    // directly, and changeUp eases it from its current value toward opaque. Both are gated on
	    // the same API level as the blur in onStart.
	    listView.setChangeBulr(new ScrollTopListView.ChangeBulr() {

			@Override
			public void changeDown(float aplah) {
				if (Build.VERSION.SDK_INT > 14) {
					img_logo_img_blurChangeAplah(aplah);
				}
			}

			@Override
			public void changeUp(float aplah) {
				if (Build.VERSION.SDK_INT > 14) {
					img_logo_img_blurChangeAplahUp(aplah);
				}
			}
		});
        
        
		img_head = (ImageView) topView.findViewById(R.id.img_head);
		TextView text_content = (TextView) topView.findViewById(R.id.text_content);
		TextView text_title = (TextView) topView.findViewById(R.id.text_title);
		text_content.setText(""+info.summary);
		text_title.setText(info.name);

		listView.addTop(topView, lay_bg_logo);

        // mPage is raised before the request so the task asks for the next page, and onPostExecute
        // appends the result instead of replacing the list.
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isLoadingNextPage) {
					mPage ++;
					log("开始加载下一页啦！"+mPage);
					getItem( mPage);
				}
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the rest map to list index position - 1, matching the
				// one row placed before the topics; for example, position 3 opens list.get(2).
				if (position>0) {
					log("position"+position);
					HostSpaceListData target_info = list.get(position - 1);
					
					Intent intent = new Intent(HostSpaceForumActivity2.this, HostTopicDetailActivity.class);
					intent.putExtra("HOSTINFODETAIL", target_info);
					IntentUtil.start_activity(HostSpaceForumActivity2.this, intent);
				}
			}
		});
	}

	/** 模糊图透明度从当前值向不透明渐变 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void img_logo_img_blurChangeAplahUp(float aplah) {
		// FloatEvaluator gives start + fraction * (1 - start); with alpha 0.4 and fraction 0.5
		// that is 0.4 + 0.5 * 0.6 = 0.7. A fraction of 0 leaves the alpha unchanged and 1 makes it
		// fully opaque.
		float startAlpha = img_logo_img_blur.getAlpha();
		FloatEvaluator e = new FloatEvaluator();
		float aplah1 = e.evaluate(aplah, startAlpha, 1);
		LogDebug.d("img_logo_img_blur_alpha " + aplah+"   "+aplah1);
		img_logo_img_blur.setAlpha(aplah1);
	}

	/** 直接设置模糊图透明度 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void img_logo_img_blurChangeAplah(float aplah) {
		LogDebug.d("img_logo_img_blurChangeAplah"+aplah);
		// Applies the fraction from ScrollTopListView unchanged as the alpha, where 0 is
		// transparent and 1 is opaque.
		img_logo_img_blur.setAlpha(aplah);
	}
	
	private void notifyListDataChange() {
		adapter.notifyDataSetChanged();
		// Hides the list's footer view after each successful page.
		listView.getView_foot().setVisibility(View.GONE);
	}
	
	/**
	 * Discards its arguments, so the log calls throughout produce no output.
	 */
	private void log(String... msg){
	}
	
	/**
	 * Loads one page of topics. doInBackground parses the rows into mList, which onPostExecute
	 * then merges into the activity's list on the UI thread.
	 */
	private class HostSpaceTask extends AsyncTask<Integer, Void, String> {
		
		private List<HostSpaceListData> mList;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			isLoadingNextPage = true;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			isLoadingNextPage = false;
		}
		@Override
		protected String doInBackground(Integer... params) {
			// The request carries the space id, the radio id stored in SharedPref, and the page
			// number passed to execute.
			String res = YouLe.getHostTopic(HostSpaceForumActivity2.this, GlobalData.spaceId, new SharedPref(HostSpaceForumActivity2.this).getRadioId(), params[0]);
			log("res::"+res);
			// A reply beginning with "999" marks success and carries JSON after those three
			// characters. Its "topics" array is parsed with fastjson into HostSpaceListData
			// objects.
			if (res.startsWith("999")) {
				try {
					JSONObject jsonObject = new JSONObject(res.substring(3));
					String appListArray = jsonObject.getString("topics");
					mList = com.alibaba.fastjson.JSONObject.parseArray(appListArray, HostSpaceListData.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On the success path the reply is reduced to "999" before it is handed to
				// onPostExecute.
				res = "999";
			}
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			
			// The flag is cleared before the result is checked, so a failed load still lets the
			// next scroll try again.
			isLoadingNextPage = false;
			
			if (res.startsWith("999")) {
				
				// 如果是第一次加载数据,直接全部替换
				if (mPage==1) {
					list = mList;
	             	notifyListDataChange();
				} else {
					// An empty later page means no more topics: mPage rolls back so that, for
					// example, an empty page 3 leaves mPage at 2, and the next scroll asks for
					// page 3 again.
					if (mList.size()==0) {
						mPage--;
						listView.getView_foot().setVisibility(View.GONE);
					} else {
						list.addAll(mList);
						notifyListDataChange();
					}
				}
				// The gray background is applied once at least one topic is present.
				if (list.size() > 0) {
					lay_root.setBackgroundResource(R.drawable.sp_bg_gray);
				}
			} else {
				// Any reply not starting with "999" ends in this toast, and the list is left as it
				// was.
				ToastUtil.show(HostSpaceForumActivity2.this, "主持人空间数据获取失败！");
			}
		}
		
	}
	
	// 该适配类 专用于加载说说
	private class HostSpaceAdapter extends BaseAdapter {

		/**
		 * getCount reads the list field on each call, so a replaced list reference shows after
		 * notifyDataSetChanged.
		 */
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and a new holder; convertView is not reused.
			final ViewHoder holder = new ViewHoder();
			View view = inflater.inflate(R.layout.listitem_host_space_item_info2, null);

			holder.head_img = (ImageView) view.findViewById(R.id.head_img);
			holder.name_text = (TextView) view.findViewById(R.id.name_text);
			holder.time_text = (TextView) view.findViewById(R.id.time_text);
			holder.reply_no_text = (TextView) view.findViewById(R.id.reply_no_text);
			holder.content_text = (TextView) view.findViewById(R.id.content_text);
			holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
			holder.audio_play_btn = (AudioPlayButton2) view.findViewById(R.id.audio_play_btn);
			holder.img_top = (ImageView) view.findViewById(R.id.img_top);
			holder.img_thumbnail_empty =  view.findViewById(R.id.img_thumbnail_empty);
			holder.img_more =  (ImageView) view.findViewById(R.id.img_more);
			
			view.setTag(holder);

			// The row's click listeners capture this item, so each action works on the topic of
			// the row that was tapped.
			HostSpaceListData data = list.get(position);
			
			holder.img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPoupupWindow(data);
				}
			});
			
			holder.name_text.setText(data.username);
			holder.time_text.setText(YouLe.formatDate(data.created));
			holder.reply_no_text.setText(data.replies);
			if (!TextUtils.isEmpty(data.content)) {
				holder.content_text.setText(data.content);
			} else {
				holder.content_text.setVisibility(View.GONE);
			}
			
			if (TextUtils.isEmpty(data.audio_url)) {
				holder.audio_play_btn.setVisibility(View.GONE);
			} else {
				holder.audio_play_btn.setVisibility(View.VISIBLE);
				// The audio button receives the clip URL and its duration as text.
				holder.audio_play_btn.play( data.audio_url, ""+data.audio_time);
			}
			
			if (TextUtils.isEmpty(data.image_url)) {
				holder.img_thumbnail.setVisibility(View.GONE);
			} else {
				holder.img_thumbnail.setVisibility(View.VISIBLE);
				holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.start_to_img(HostSpaceForumActivity2.this, data.image_url);
					}
				});
				
				// ImageSizeUtils sizes the thumbnail view from the first two entries of image_size
				// and returns the URL that is then loaded.
				String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int)data.image_size[0], (int)data.image_size[1], data.image_url);
				log("qiniu 计算后的图片的大小  "+img_url_qn);
				imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
			}
			
			// Without an avatar URL the row shows a bundled default head image.
			if (TextUtils.isEmpty(data.avatar)) {
				holder.head_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
			} else {
				imageLoader.displayImage(ImgURLUtils.getImg120(data.avatar), holder.head_img, optionsHead, animateFirstListener);
			}
			// Tapping your own avatar opens MyInfoActivity; any other user's avatar opens
			// UserSpaceActivity with that user's name and id.
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log(data.username + " " + data.user_id);
					String currenUserId = Utility.mSession.getUserId();
					if (currenUserId.equals(data.user_id)) {
						IntentUtil.start_activity(HostSpaceForumActivity2.this, MyInfoActivity.class);
					} else {
						Intent intent = new Intent(HostSpaceForumActivity2.this, UserSpaceActivity.class);
						intent.putExtra("username", data.username);
						intent.putExtra("user_id", data.user_id);
						IntentUtil.start_activity(HostSpaceForumActivity2.this, intent);

					}
				}
			});
			
			// sticky "1" shows the pin marker; INVISIBLE keeps its space in the layout, so row
			// alignment does not change.
			if (data.sticky.equals("1")) {
				holder.img_top.setVisibility(View.VISIBLE);
			} else {
				holder.img_top.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	
	
	/**
	 * Topic whose popup was opened last; every action in shareOnClick reads it.
	 */
	HostSpaceListData currentData;
	
	/**
	 * Any open popup is dismissed first, so only one is shown at a time; currentData is then set
	 * for the action that follows.
	 */
	private void showPoupupWindow(HostSpaceListData data) {
		ShareSDK.initSDK(this);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		currentData = data;
		
		popupWindow = new PopupShare(this, shareOnClick, data.content, data.image_url, data.uri);
		popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);

		// favorite "1" switches the favorite entry to its cancel label and icon.
		if ( data.favorite.equals("1")) {
			popupWindow.text_share_fav.setText("取消收藏");
			popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
		}
		String userId = new YLSession(HostSpaceForumActivity2.this).getMe().getUserId();
		// Only the topic's author gets the pin and delete entries; for everyone else they are
		// INVISIBLE. The pin label follows the topic's sticky flag.
		if ( data.user_id.equals(userId) ) {
			popupWindow.img_share_top.setVisibility(View.VISIBLE);
			popupWindow.img_share_delete.setVisibility(View.VISIBLE);
			popupWindow.text_share_delete.setVisibility(View.VISIBLE);
			popupWindow.text_share_top.setVisibility(View.VISIBLE);
			if (data.sticky.equals("1")) {
				popupWindow.text_share_top.setText("取消置顶");
				popupWindow.img_share_top.setImageDrawable(getResources().getDrawable(R.drawable.img_share_top_cancle));
			} else {
				popupWindow.text_share_top.setText("置顶");
				popupWindow.img_share_top.setImageDrawable(getResources().getDrawable(R.drawable.img_share_top_cancle));
			}
		} else {
			popupWindow.img_share_top.setVisibility(View.INVISIBLE);
			popupWindow.img_share_delete.setVisibility(View.INVISIBLE);
			popupWindow.text_share_delete.setVisibility(View.INVISIBLE);
			popupWindow.text_share_top.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Dismisses the popup, then dispatches on the suffix of the platform string; any other suffix
	 * does nothing beyond the dismissal.
	 */
	PopupShare.ShareOnClick shareOnClick = new PopupShare.ShareOnClick(){
		@Override
		public void onClick(String platform) {
			if (popupWindow!=null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			
			final Activity activity = HostSpaceForumActivity2.this;
			
			if (platform.endsWith("SHARE_FAV")) {
				if (activity != null) {
					new AsyncTask<String, String, String>(){

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
							// A favorite value of "0" announces adding; any other value announces
							// removal.
							if (currentData.favorite.equals("0")) {
								ToastUtil.showToast(MyApplication.mContext, "正在收藏");
							} else {
								ToastUtil.showToast(MyApplication.mContext, "取消收藏");
							}
						}
						
						@Override
						protected void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						protected String doInBackground(String... params) {
							// Sends the favorite request for the current topic, with "7" as the
							// last argument.
							return YouLe.postFAV(MyApplication.mContext, currentData.topic_id, "7");
						}
						
						@Override
						protected void onPostExecute(String res) {
							super.onPostExecute(res);
							
							log(">>>"+res);
							
							// The toast follows the favorite value the server returns, not the
							// value held locally.
							if (!OtherUtil.isNullOrEmpty(res) && res.startsWith("999")) {
								JSONObject jsonObj = null;
								try {
									
									jsonObj = new JSONObject(res.substring(3));
									String currentFavorite = jsonObj.getString("favorite");
									if (currentFavorite.equals("1")) {
										ToastUtil.showToast(MyApplication.mContext, "收藏成功");
									} else {
										ToastUtil.showToast(MyApplication.mContext, "取消成功");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Reloads from page 1 so the refreshed favorite flag replaces the
								// whole list.
								mPage = 1;
								getItem( mPage);
							}
							
						}}.execute();
				}
			} 
			
			// 置顶
			else if (platform.endsWith("SHARE_TOP")) {
				// sticky "1" cancels the pin and any other value sets it; on success the list is
				// reloaded from page 1.
				if (currentData.sticky.equals("1")){
					new HostSpaceUtil().cancleTheTopicTop(activity, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod(){
						@Override
						public void succes() {
							mPage = 1;
							getItem( mPage);
						}});
				} else {
					new HostSpaceUtil().setTheTopicTop(activity, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod(){
						@Override
						public void succes() {
							mPage = 1;
							getItem( mPage);
						}});
				}
			} 
			
			// 删除
			else if (platform.endsWith("SHARE_DEL")) {
				// On a successful delete, page 1 is fetched again so the removed topic drops out
				// of the list.
				new HostSpaceUtil().deleteTopic(activity, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod(){
					@Override
					public void succes() {
						mPage = 1;
						getItem( mPage);
					}});
			} 
			
		}};
	
}
