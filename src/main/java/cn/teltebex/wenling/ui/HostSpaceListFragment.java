/*
 * Shows two pull-to-refresh lists on one screen: a paged feed of host topics and a list of active
 * hosts, with the header's right button sliding between them. The feed starts in loadLocalData,
 * which shows the cached first page from LocalData and then calls getItem, which runs
 * GetHostTopicNew; page 1 replaces list and is cached, while later pages are appended. The "more"
 * button on a feed row opens a PopupShare, and the popup's callback acts on currentData (favorite,
 * sticky or delete) and then reloads the feed through loadLocalData. The host list is filled by
 * HostTask, which keeps the entries whose active field is "1". The flag isLoadingNextPage and the
 * counter mPage, both shared by the task and the list listeners, decide whether a pull or a scroll
 * starts a feed request.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.LocalData;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CompereInfo;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostSpaceListFragment extends BaseFragmet{
	/**
	 * listView holds the topic feed and listView_list holds the host list; flipit swaps which of
	 * the two is GONE.
	 */
	private PullToRefreshListView listView;
	private PullToRefreshListView listView_list;
	MyAdapter adapter;
	/**
	 * The feed page number starts at 1. A pull-down resets it to 1, reaching the last row adds
	 * one, and onPostExecute takes it back by one when a later page comes back empty.
	 */
	private int mPage = 1;
	/**
	 * Backs MyAdapter. It is replaced whole by the cache or by a page-1 result, and each later
	 * page is appended to it.
	 */
	List<HostSpaceListData> list = new ArrayList<HostSpaceListData>();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsBig;
	private DisplayImageOptions optionsHead;
	private DisplayImageOptions optionsHeadB;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set true in GetHostTopicNew.onPreExecute and false in onPostExecute or onCancelled; while it
	 * is true, the pull-down and last-item listeners start no new feed request.
	 */
	public boolean isLoadingNextPage = false;
	
	private ImageView head_left;
	private TextView head_title;
	private ImageView head_right;
	private ProgressBar head_progress;
	
	LinearLayout lay_ht_1;
	LinearLayout lay_ht_2;
	
	boolean isHaveLoading = false;
	
	boolean isCurrentShowNews = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView");
		return inflater.inflate(R.layout.fragment_host_topic,null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log("onActivityCreated");
		 // All four option sets must exist before initView runs, because initView attaches the
		 // adapters and their getView methods pass these options to the image loader.
		 options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.img_loading)
		 .showImageForEmptyUri(R.drawable.img_loading)
		 .showImageOnFail(R.drawable.img_loading_fail)
		 	.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		 
		 
		 optionsBig = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.img_loading_big_noword)
		 .showImageForEmptyUri(R.drawable.img_loading_big_noword)
		 .showImageOnFail(R.drawable.img_loading_failed_noword)
		 .cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
					 	.build();
		
		 optionsHead = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.img_people_head)
		 .showImageForEmptyUri(R.drawable.img_people_head)
		 .showImageOnFail(R.drawable.img_people_head)
		 .cacheInMemory(true)
		 	.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer2())
		 	.bitmapConfig(Bitmap.Config.RGB_565)
		 	.build();
		 
		 optionsHeadB = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.img_people_head)
		 .showImageForEmptyUri(R.drawable.img_people_head)
		 .showImageOnFail(R.drawable.img_people_head)
		 .cacheInMemory(true)
		 	.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer2())
		 	.bitmapConfig(Bitmap.Config.RGB_565)
		 	.build();
		 
		 initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null){
			// Reports a space-screen event through EventStatistics on each resume while the
			// fragment is attached to an activity.
			EventStatistics.kUMSpaceCount(getActivity());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		log(">>>>list"+list.size());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Header views and both lists are looked up through the activity rather than through this
	 * fragment's own view, so they must be in the activity's layout once onActivityCreated has
	 * run.
	 */
	private void initView() {
		head_left = (ImageView)getActivity().findViewById(R.id.head_left_img);
		head_title = (TextView)getActivity().findViewById(R.id.head_title_text);
		head_right = (ImageView)getActivity().findViewById(R.id.head_right_img);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
		((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SlidingFragmentActivity) getActivity()).toggle();
			}
		});
		head_title.setText("主持人正在说");
		head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_host_list));
		((TextView) getActivity().findViewById(R.id.head_right_text)).setText("主持人");
		head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipit();
			}
		});
		
		
		listView = (PullToRefreshListView) getActivity().findViewById(R.id.listview_host_topic);
		listView_list = (PullToRefreshListView) getActivity().findViewById(R.id.listview_host_topic_list);
		
		if(Build.VERSION.SDK_INT > 14){
		}
		
		
		// Runs before the adapter exists, so the notify inside loadLocalData is skipped by its
		// null check; the adapter reads the already-loaded list once it is attached below.
		loadLocalData();
		
		
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		// Shows the feed's refreshing state while the request started by loadLocalData is running;
		// the refresh listener is attached only further down, so this cannot start a second
		// request.
		listView.setRefreshing(false);
		
		
		adapterCompereInfo = new HostAdapter();
		listView_list.setAdapter(adapterCompereInfo);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Subtracts one because the pull-to-refresh list puts its header row at position
				// 0, so a tap on position 1 maps to list index 0.
				HostSpaceListData hostInfoDetail = list.get(position - 1);
				Intent intent = new Intent(getActivity(), HostTopicDetailActivity.class);
				intent.putExtra("HOSTINFODETAIL", hostInfoDetail);
				IntentUtil.start_activity(getActivity(), intent);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("顶部刷新"+isLoadingNextPage+"  "+mPage);
				if(isLoadingNextPage == false){
					// Going back to page 1 makes onPostExecute replace the list instead of
					// appending to it.
					mPage = 1;
					getItem(mPage);
				}
			}
	    });
	    listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
	        @Override
	        public void onLastItemVisible() {
	            log("下一页"+isLoadingNextPage+"  "+mPage);
	            if(isLoadingNextPage == false){
					// The page is advanced before the request. If the new page comes back empty,
					// onPostExecute undoes the increment, so reaching the end again asks for the
					// same page number.
					mPage++;
					getItem(mPage);
				}
	        }
	    });
	    
		listView_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CompereInfo compereInfo = list_CompereInfo.get(position-1);
				log("postion>>>>"+position);
				Intent intent = new Intent(getActivity(), HostSpaceForumActivity2.class);
				intent.putExtra("HOSTINFO", compereInfo);
				IntentUtil.start_activity(getActivity(), intent);
			}
		});
		
		listView_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("顶部刷新"+isLoadingNextPage+"  "+mPage);
				// HostTask fetches the whole host list in one request, so this page number is
				// reset but never sent to the server.
				mPage_CompereInfo = 1;
				getItemCompereInfo(mPage_CompereInfo);
			}
	    });
	}
	
	/**
	 * Puts the cached first page on screen at once, if one exists, and then always asks the
	 * network for page 1. It is called at startup and after each favorite, sticky or delete action
	 * so the feed matches the server. It does not check isLoadingNextPage.
	 */
	private void loadLocalData() {
		List<HostSpaceListData> localList = LocalData.getHostSpaceListData(getActivity());
		if(localList != null){
			list = localList;
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		mPage = 1;
		getItem(mPage);
	}
	
	/**
	 * Does nothing once the fragment is detached. When there is no network, only a toast is shown
	 * and no task starts, so isLoadingNextPage stays false and the listeners can try again.
	 */
	private void getItem(int page) {
		if(getActivity() != null){
			if(OtherUtil.is3gWifi(getActivity())){
				new GetHostTopicNew().execute(page);
			}else{
				ToastUtil.show(getActivity(), R.string.net_no);
			}
		}
	}
	
	/**
	 * ①异步获取主持人动态
	 */
	private class GetHostTopicNew extends AsyncTask<Integer, Void, List<HostSpaceListData>>{
		@Override
		protected void onCancelled() {
			super.onCancelled();
			isLoadingNextPage = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadingNextPage = true;
		}

		/**
		 * A success reply starts with the status "999". Those three characters are removed, and
		 * the rest is a JSON object whose "topics" array fastjson reads into HostSpaceListData. A
		 * network exception or any other prefix returns null.
		 */
		@Override
		protected List<HostSpaceListData> doInBackground(Integer... params) {
			int page = params[0];
			List<HostSpaceListData>listDataList = null;
			String res;
			try {
				res = YouLe.getHostTopicNew(page,getActivity());
			} catch (Exception e) {
				return listDataList;
			}
			if(res == null || !res.startsWith("999")){
				return null;
			}
			res = res.substring(3);
			try {
				JSONObject jsonObject = new JSONObject(res);
				String topics = jsonObject.getString("topics");
				listDataList = JSONArray.parseArray(topics, HostSpaceListData.class);
				// Only page 1 is written to LocalData, and that is the page loadLocalData reads
				// back on a later start. The write happens on the background thread.
				if(page == 1){
					LocalData.writeHostSpaceListData(listDataList, getActivity());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stays null when org.json cannot read "topics", because listDataList is assigned only
			// after that step.
			return listDataList;
		}
		@Override
		protected void onPostExecute(List<HostSpaceListData> result) {
			super.onPostExecute(result);
			isLoadingNextPage = false;
			if(result != null){
				if(mPage == 1){
					list = result;
					int size = result.size();
					
					if(result.size() == list.size()){
						for(int i =0; i < size; i++){
							if(!result.get(i).toString().equals(list.get(i).toString())){
								list = result;
								notifyDataChange();
							}
						}
						listView.onRefreshComplete();
					}else{
						list = result;
						notifyDataChange();
					}
					notifyDataChange();
				}else{
					if(result.size() == 0){
						mPage --;
					}else{
						list.addAll(result);
						notifyDataChange();
					}
				}
			}else{
				listView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Closes the pull-to-refresh header and redraws the feed from list; onPostExecute uses it
	 * whenever list changes.
	 */
	private void notifyDataChange() {
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}
	/**
	 * ②主持人动态数据异步显示
	 */
	static class ViewHoder {
		ImageView head_img;
		TextView name_text;		//用户昵称
		TextView time_text;
		ImageView img_top;
		TextView content_text;	//主要内容
		ImageView img_more;		//"更多"按钮
		ImageView img_thumbnail;//照片缩略图
		View img_thumbnail_empty;//照片缩略图
		AudioPlayButton2 audio_play_btn;	//音频播放按钮
		
		TextView reply_no_text;//评论个数
	}
	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoder holder;
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = inflater.inflate(R.layout.listitem_host_topic_news2, null);
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.name_text = (TextView)convertView.findViewById(R.id.name_text);
				holder.time_text = (TextView)convertView.findViewById(R.id.time_text);
				holder.reply_no_text = (TextView)convertView.findViewById(R.id.reply_no_text);
				holder.content_text = (TextView)convertView.findViewById(R.id.text_content);
				holder.img_thumbnail = (ImageView)convertView.findViewById(R.id.img_thumbnail);
				holder.img_thumbnail_empty = convertView.findViewById(R.id.img_thumbnail_empty);
				holder.audio_play_btn = (AudioPlayButton2)convertView.findViewById(R.id.audio_play_btn);
				holder.img_top = (ImageView) convertView.findViewById(R.id.img_top);
				holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			final HostSpaceListData data = list.get(position);
			
			// The listeners are created again on every bind and capture the final data, so a
			// recycled row acts on the topic it shows now.
			holder.img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPoupupWindow(data);
				}
			});
			
			holder.name_text.setText(data.username);	//用户昵称
			holder.time_text.setText(YouLe.formatDate(data.created));	//发布时间时间
			holder.reply_no_text.setText(data.replies);	//评论的条数
			
			//当"主题内容为空"时，content_text不显示
			if (TextUtils.isEmpty(data.content)) {
				holder.content_text.setVisibility(View.GONE);
			} else {
				holder.content_text.setVisibility(View.VISIBLE);
				holder.content_text.setText(data.content);	//主题内容
			}
			
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterSpace(data.space_id);
				}
			});
			
			//音频播放以及音频播放的长度显示，音频地址为空时不显示
			if (TextUtils.isEmpty(data.audio_url)) {
				holder.audio_play_btn.setVisibility(View.GONE);
			} else {
				holder.audio_play_btn.setVisibility(View.VISIBLE);
				// Appending to "" turns the audio length into the String that play expects.
				holder.audio_play_btn.play(data.audio_url, data.audio_time+"");	//音频地址，音频时长
			}
			
			//图片
			if(TextUtils.isEmpty(data.image_url)){
				holder.img_thumbnail.setVisibility(View.GONE);
				holder.img_thumbnail_empty.setVisibility(View.GONE);
			}else{
				holder.img_thumbnail.setVisibility(View.VISIBLE);
				holder.img_thumbnail_empty.setVisibility(View.VISIBLE);
				
				holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.start_to_img(getActivity(), data.image_url);
					}
				});
				// ImageSizeUtils gets image_size[0] and image_size[1] cast to int along with the
				// URL; the URL it returns is the one loaded, with the same two sizes passed to the
				// display listener.
				String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail,(int)data.image_size[0],(int)data.image_size[1], data.image_url);
				log("qiniu 计算后的图片的大小  "+img_url_qn);
				imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateImageSizeDisplayListener.setTheImageSize((int)data.image_size[0],(int)data.image_size[1]));
			}
			
			if(TextUtils.isEmpty(data.avatar)){	//默认头像显示
				holder.head_img.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
			}else{	//取120的缩略图
				imageLoader.displayImage(ImgURLUtils.getImg120(data.avatar), holder.head_img, optionsHead, animateFirstListener);
			}
			
			// A sticky value of "1" shows the pin mark; INVISIBLE rather than GONE keeps the row
			// layout the same for pinned and unpinned topics.
			if(data.sticky.equals("1")){
				holder.img_top.setVisibility(View.VISIBLE);
			}else{
				holder.img_top.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	
	/**
	 * Closes the popup first and then dispatches on the suffix of plat. SHARE_FAV switches the
	 * favorite state, SHARE_TOP switches the sticky state and SHARE_DEL deletes the topic, each
	 * using currentData.topic_id. Every success path reloads page 1 through loadLocalData.
	 */
	PopupShare.ShareOnClick shareOnClick = new PopupShare.ShareOnClick() {
		
		@Override
		public void onClick(String plat) {
			if(popupWindow != null){
				popupWindow.dismiss();
				popupWindow = null;
			}
			
			if(plat.endsWith("SHARE_FAV")){
				Activity activity = getActivity();
				if(activity != null){
					new AsyncTask<String, String, String>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The toast is chosen from the state before the request: "0" means the
							// topic is not yet a favorite, so it is being added.
							if(currentData.favorite.equals("0")){
								ToastUtil.showToast(MyApplication.mContext, "正在收藏");
							}else{
								ToastUtil.showToast(MyApplication.mContext, "取消收藏");
							}
						}
						@Override
						protected void onCancelled() {
							super.onCancelled();
						}
						@Override
						protected String doInBackground(String... params) {
							return YouLe.postFAV(MyApplication.mContext, currentData.topic_id,"7");
						}
						@Override
						protected void onPostExecute(String s) {
							super.onPostExecute(s);
							
							log(">>>"+s);
							// The "favorite" field in the reply gives the new state. loadLocalData
							// sits after the try block, so the feed reloads on any "999" reply,
							// even if the body cannot be parsed.
							if(!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")){
								try {
									s = s.substring(3);
									JSONObject jsonObject = new JSONObject(s);
									String favorite = jsonObject.getString("favorite");
									if(favorite.equals("1")){
										ToastUtil.showToast(MyApplication.mContext, "收藏成功");
									}else{
										ToastUtil.showToast(MyApplication.mContext, "取消成功");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								loadLocalData();
							}
						}
					}.execute();
				}
			}else if(plat.endsWith("SHARE_TOP")){
				// A sticky value of "1" means the topic is pinned, so the action unpins it; any
				// other value pins it.
				if(currentData.sticky.equals("1")){
					new HostSpaceUtil().cancleTheTopicTop(getActivity(), currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
						@Override
						public void succes() {
							loadLocalData();
						}
					});
				}else{
					new HostSpaceUtil().setTheTopicTop(getActivity(), currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
						@Override
						public void succes() {
							loadLocalData();
						}
					});
				}
			}else if(plat.endsWith("SHARE_DEL")){
				new HostSpaceUtil().deleteTopic(getActivity(), currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
					@Override
					public void succes() {
						loadLocalData();
					}
				});
			}
		}
	};
	/**
	 * The topic whose popup was opened last; showPoupupWindow replaces it and shareOnClick reads
	 * it.
	 */
	HostSpaceListData currentData;
	/**
	 * Closes any popup already open before the new one is built, so at most one popup exists. It
	 * is anchored to lay_root at the bottom of the screen. The pin and delete controls are shown
	 * only when the topic's user_id equals the user id of the current session; otherwise they are
	 * set INVISIBLE.
	 */
	private void showPoupupWindow(HostSpaceListData data) {
		ShareSDK.initSDK(getActivity());
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		currentData = data;
		popupWindow = new PopupShare(getActivity(), shareOnClick, data.content,data.image_url,data.uri);
		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
		
		if(data.favorite.equals("1")){
			popupWindow.text_share_fav.setText("取消收藏");
			popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
		}
		if(data.user_id.equals(new YLSession(getActivity()).getMe().getUserId())){
			popupWindow.img_share_top.setVisibility(View.VISIBLE);
			popupWindow.img_share_delete.setVisibility(View.VISIBLE);
			popupWindow.text_share_delete.setVisibility(View.VISIBLE);
			popupWindow.text_share_top.setVisibility(View.VISIBLE);
			if(data.sticky.equals("1")){
				popupWindow.text_share_top.setText("取消置顶");
				popupWindow.img_share_top.setImageDrawable(getResources().getDrawable(R.drawable.img_share_top_cancle));
			}else{
				popupWindow.text_share_top.setText("置顶");
				popupWindow.img_share_top.setImageDrawable(getResources().getDrawable(R.drawable.img_share_top_cancle));
			}
		}else{
			popupWindow.img_share_top.setVisibility(View.INVISIBLE);
			popupWindow.img_share_delete.setVisibility(View.INVISIBLE);
			popupWindow.text_share_delete.setVisibility(View.INVISIBLE);
			popupWindow.text_share_top.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fetches a host's space by id behind a loading dialog and, on a "999" reply, opens
	 * HostSpaceForumActivity2 with the same "HOSTINFO" extra that a tap on the host list uses. Any
	 * other reply just closes the dialog.
	 */
	private void enterSpace(final String space_id) {
		if(OtherUtil.is3gWifi(getActivity())){
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String space_id = params[0];
					return YouLe.getSpaceBySpaceID(getActivity(),space_id);
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = LoadingDialog.show(getActivity());
				}
				
				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					dialog.dismiss();
					if(OtherUtil.isNullOrEmpty(s) || !s.startsWith("999")){
						return;
					}
					CompereInfo compereInfo = YouLe.jsonCompereInfo(s.substring(3));
					Intent intent = new Intent(getActivity(), HostSpaceForumActivity2.class);
					intent.putExtra("HOSTINFO", compereInfo);
					IntentUtil.start_activity(getActivity(), intent);
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();
					dialog.dismiss();
				}
			}.execute(space_id);
		}else{
			ToastUtil.show(getActivity(), R.string.net_no);
		}
	}
	/**
	 * A GONE feed means the host list is on screen, so the first branch slides back to the feed
	 * and the second slides to the host list and fetches it. Visibility changes only in
	 * onAnimationEnd of the incoming animation, so this check sees the last flip that finished.
	 */
	private void flipit() {
		if (listView.getVisibility() == View.GONE) {
			log(" 最新发布的 ");
			loadNewList();
			final PullToRefreshListView visibleList = listView_list;
			final PullToRefreshListView invisibleList = listView;
			Animation animation_right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
			Animation animation_right_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
			visibleList.startAnimation(animation_right_out);
			invisibleList.startAnimation(animation_right_in);
			
			animation_right_in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					invisibleList.setVisibility(View.VISIBLE);
					visibleList.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

		} else {
			log(" 主持人空间的那个列表的数据 ");
			loadHostList();
			final PullToRefreshListView invisibleList = listView_list;
			final PullToRefreshListView visibleList = listView;
			Animation animation_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
			Animation animation_left_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
			visibleList.startAnimation(animation_left_out);
			invisibleList.startAnimation(animation_left_in);
			
			animation_left_in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					invisibleList.setVisibility(View.VISIBLE);
					visibleList.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	/**
	 * Puts the header back into feed mode, as initView set it up. The feed keeps its loaded data
	 * and is not fetched again.
	 */
	private void loadNewList() {
		head_title.setText("主持人正在说");
		head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_host_list));
		((TextView) getActivity().findViewById(R.id.head_right_text)).setText("主持人");
	}
	/**
	 * Sets the header for host mode and fetches the host list again every time the list is shown.
	 */
	private void loadHostList() {
		head_title.setText("主持人列表");
		getItemCompereInfo(mPage_CompereInfo);
		head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_space_list));
		((TextView) getActivity().findViewById(R.id.head_right_text)).setText("正在说");
	}
	
	private int mPage_CompereInfo = 1;
	private List<CompereInfo> list_CompereInfo = new ArrayList<CompereInfo>();
	private HostAdapter adapterCompereInfo;
	/**
	 * The parameter hides the field of the same name and is not passed on to HostTask.
	 */
	private void getItemCompereInfo(int mPage_CompereInfo) {
		if(OtherUtil.is3gWifi(getActivity())){
			new HostTask().execute();
		}else{
			ToastUtil.show(getActivity(), R.string.net_no);
		}
	}
	
	boolean isFirst = true;
	/**
	 * 主持人界面启动后台任务，获取主持人
	 */
	private class HostTask extends AsyncTask<Void,Void,List<CompereInfo>>{
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(isFirst_)
				dialog.hide();
		}

		/**
		 * The loading dialog is shown, and later hidden, only while isFirst_ is true;
		 * onPostExecute clears it, so later refreshes run without the dialog.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFirst_){	//首次进入主持人页面
				dialog = LoadingDialog.show(getActivity());
			}
		}
		@Override
		protected List<CompereInfo> doInBackground(Void... arg0) {
			// The request is keyed by the radio id stored in SharedPref. A "999" reply carries a
			// "spaces" array, and only the entries whose active field is "1" are kept. Example:
			// three spaces with active "1", "0" and "1" give a result of two hosts.
			String res = YouLe.getHostList(getActivity(),new SharedPref(getActivity()).getRadioId());
			log(">>>>空间统计："+res);
			List<CompereInfo> returnList = null;
			if(!OtherUtil.isNullOrEmpty(res) && res.startsWith("999")){
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(res.substring(3));
				String spaces = json.getString("spaces");
				List<CompereInfo> list = JSONArray.parseArray(spaces, CompereInfo.class);
				returnList = new ArrayList<CompereInfo>();
				for (int i = 0, size = list.size(); i < size; i++) {
					if(list.get(i).active.equals("1")){
						returnList.add(list.get(i));
					}
				}
			}else{
				returnList = null;
			}
			return returnList;
		}
		
		@Override
		protected void onPostExecute(List<CompereInfo> result) {
			super.onPostExecute(result);
			
			if(isFirst_){
				dialog.hide();
				isFirst_ = false;
			}
			
			// A null result keeps the previous host list and shows the nocompere toast. The
			// refresh header is closed in both cases.
			if(result != null){
				log("onPostExecute "+result.size());
				list_CompereInfo = result;
				adapterCompereInfo.notifyDataSetChanged();
			}else{
				String nocompere = getActivity().getResources().getString(R.string.nocompere);
				ToastUtil.show(getActivity(), nocompere);
			}
			
			listView_list.onRefreshComplete();
		}
	}
	
	/**
	 * Builds host rows from list_CompereInfo. The avatar loads as the 120 thumbnail with the
	 * rounded optionsHead, and the cover as the 640 image with optionsBig. An empty URL falls back
	 * to a local drawable, so a recycled row never keeps a stale image.
	 */
	private class HostAdapter extends BaseAdapter{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		@Override
		public int getCount() {
			return list_CompereInfo.size();
		}
		@Override
		public Object getItem(int position) {
			return list_CompereInfo.size();
		}
		@Override
		public long getItemId(int position) {
			return list_CompereInfo.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.listitem_host_list2, null);
				holder = new ViewHolder();
				holder.rl_bg_logo = (ImageView) convertView.findViewById(R.id.img_bg_logo);
				holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_title);
				holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			CompereInfo info = list_CompereInfo.get(position);
			
			holder.text_name.setText(info.getName());
			holder.text_content.setText(""+info.summary);
			
			String avatar_imgUr = info.avatar;
			if(!TextUtils.isEmpty(avatar_imgUr)){
				imageLoader.displayImage(ImgURLUtils.getImg120(avatar_imgUr), holder.img_avatar,optionsHead,animateFirstListener);
			}else{
				holder.img_avatar.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
			}
			
			String cover_imgUrl = info.cover;
			if(!TextUtils.isEmpty(cover_imgUrl)){
				imageLoader.displayImage(ImgURLUtils.getImg640(cover_imgUrl), holder.rl_bg_logo, optionsBig,animateFirstListener);
			}else{
				holder.rl_bg_logo.setImageDrawable(getResources().getDrawable(R.drawable.img_loading_fail));
			}
			return convertView;
		}
	}
	/**
	 * Holds the subviews of one listitem_host_list2 row so that a recycled host row skips the
	 * findViewById calls.
	 */
	static class ViewHolder{
		ImageView img_avatar;
		ImageView rl_bg_logo;
		TextView text_name;
		TextView text_content;
	}
	
	
	
	/**
	 * Controls HostTask's loading dialog; HostTask.onPostExecute sets it to false after the first
	 * completed request.
	 */
	boolean isFirst_ = false;
	
	private void log(String... msg){
	}
	private String TAG = "HostSpaceListFragment";
}
