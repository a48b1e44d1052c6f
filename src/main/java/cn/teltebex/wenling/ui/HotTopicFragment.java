/*
 * Shows a pull-to-refresh list of interactive topics loaded from the server and opens a detail
 * screen for a tapped row. onActivityCreated wires the header and list through initView, builds
 * the image options and requests page mPage. A pull repeats that request. getItem checks
 * connectivity and starts GetHotTask. On success the task parses the "topics" array into tList off
 * the main thread. onPostExecute then swaps tList into list, refreshes the adapter and copies each
 * topic's favorite flag into a map shared through MyApplication.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicFragment extends BaseFragmet {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshListView listView;
	private HotAdapter adapter;
	private static final String TAG = "HotTopicFragment";
	/**
	 * Built after initView has set the adapter; getView only reads it once rows exist, which needs
	 * a completed fetch.
	 */
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView");
		return inflater.inflate(R.layout.fragment_hottopic, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log("onActivityCreated");
		initView();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_rect)
				.showImageForEmptyUri(R.drawable.img_loading_rect)
				.showImageOnFail(R.drawable.img_loading_fail_rect)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// First load, with mPage still at its initial value 1.
		getItem(mPage);
	}

	/**
	 * Host activity, cast in onAttach, so a host that is not a SlidingFragmentActivity throws
	 * ClassCastException; used for the menu toggle and row-open transitions.
	 */
	SlidingFragmentActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		log("onAttach");
		this.activity = (SlidingFragmentActivity) activity;
	}

	private ImageView head_left, head_right;
	private TextView head_title;

	/**
	 * All views are found through the activity rather than the fragment's root. By
	 * onActivityCreated the fragment layout is attached, so listview_hot is reachable this way,
	 * and the header ids must exist in the host layout.
	 */
	private void initView() {
		head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
		head_title = (TextView) getActivity()
				.findViewById(R.id.head_title_text);
		head_right = (ImageView) getActivity().findViewById(
				R.id.head_right_img);
		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_drawer_));
				((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggle();
			}
		});
		head_title.setText("互动话题");
		listView = (PullToRefreshListView) getActivity().findViewById(
				R.id.listview_hot);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// the pull-to-refresh header occupies position 0
				HotInfo2 info = list.get(position - 1);
				log("点击了" + position + "  " + info);
				// The item travels as an intent extra, so HotInfo2 must be Serializable or
				// Parcelable for this overload to compile.
				intent.putExtra("HOT", info);
				intent.setClass(getActivity(), HotDetailActivity2.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		adapter = new HotAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// mPage is never changed in this class, so every pull reloads page 1 and replaces
				// the list.
				getItem(mPage);

			}
		});
	}

	private int mPage = 1;
	/**
	 * Backing data for the adapter; notifyListData replaces it wholesale instead of appending.
	 */
	private List<HotInfo2> list = new ArrayList<HotInfo2>();

	/**
	 * Reads the outer list on every call, so reassigning list takes effect after
	 * notifyDataSetChanged.
	 */
	private class HotAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listitem_hot2, null);
				holder.text_title = (TextView) convertView
						.findViewById(R.id.text_title);
				holder.text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.text_reply_no = (TextView) convertView
						.findViewById(R.id.text_reply_noo);
				holder.text_content = (TextView) convertView
						.findViewById(R.id.text_content);

				holder.img_item_img = (ImageView) convertView
						.findViewById(R.id.img_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HotInfo2 hotInfo = list.get(position);
			holder.text_title.setText(hotInfo.subject);
			holder.text_time.setText(YouLe.formatDate(hotInfo.created));
			// Appending an empty string yields a CharSequence, so a numeric count never reaches
			// the setText overload that takes a resource id.
			holder.text_reply_no.setText(hotInfo.replies + "");
			holder.text_content.setText(hotInfo.summary);
			// Both branches set visibility because a recycled row may still carry the other state
			// from a previous item.
			if (TextUtils.isEmpty(hotInfo.image_url)) {
				holder.img_item_img.setVisibility(View.GONE);
			} else {
				holder.img_item_img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						ImgURLUtils.getImg120(hotInfo.image_url),
						holder.img_item_img, options);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView text_title, text_time, text_reply_no, text_content;

		ImageView img_item_img;
	}

	private void getItem(int page) {
		if (OtherUtil.is3gWifi(getActivity())) {
			new GetHotTask().execute(page);
		} else {
			ToastUtil.show(getActivity(), R.string.net_no);
			// Without this the refresh header would keep spinning, since no task runs to end it.
			listView.onRefreshComplete();
		}
	}

	private boolean isFirst = true;
	/**
	 * Written by doInBackground on a worker thread and read by notifyListData on the main thread
	 * after the task finishes.
	 */
	List<HotInfo2> tList = new ArrayList<HotInfo2>();

	private class GetHotTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			isFirst = false;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the bare "999" marker from doInBackground reaches here on success; any other
			// result, such as an error text, is shown as a toast.
			if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
				notifyListData();
			} else {
				listView.onRefreshComplete();
				ToastUtil.showToast(activity, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Detached fragment: returns null, which then takes the failure branch in
			// onPostExecute.
			if (getActivity() == null) {
				return null;
			}
			String result = YouLe.getHot(getActivity(), params[0]);
			log("result:>>>" + result);
			// a successful response is prefixed with "999", followed by the JSON body
			if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
				try {
					// substring(3) drops the prefix, so "999{"topics":[...]}" parses as an object.
					// On JSONException tList keeps its earlier contents and "999" is still
					// returned, so the previous rows are shown again.
					JSONObject jsonObject = new JSONObject(result.substring(3));
					tList = JSONArray.parseArray(jsonObject.getString("topics"),
							HotInfo2.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "999";
			}
			return result;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (activity != null) {
			// Counts each time the topic screen becomes visible for the statistics module.
			EventStatistics.kUMHotTopicCount(getActivity());
		}
	}

	private boolean isFirstLoadingList = true;

	private void notifyListData() {
		// list and tList now share one list instance.
		list = tList;
		log("加载list上面的数据" + isFirstLoadingList + " " + list.size() + " "
				+ isFirstLoadingList);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		changeTopFavState();
	}

	private void changeTopFavState() {
		int c = list.size();
		for (int i = 0; i < c; i++) {
			HotInfo2 m = list.get(i);
			// Keyed by topic_id; if an id repeats, the later entry's flag overwrites the earlier
			// one.
			MyApplication.listHotTopicState.put(m.topic_id, m.favorite);
		}
	}

	/**
	 * Discards its arguments, so the log calls in this class produce no output.
	 */
	private void log(String... msg) {
	}
}
