/*
 * Shows the user's system messages in a pull-to-refresh list, pages through them from the server,
 * opens coupon details on tap and deletes a message on long press. Setup in onActivityCreated
 * wires the header and list listeners, starts loading page 1, attaches the adapter and marks all
 * messages read on the server. SysMsgTask is the one path for loads: it parses the response off
 * the main thread, then replaces listSysMsg (page 1) or appends to it (later pages) and refreshes
 * the adapter. isLoadingSysMsg and mPageSysMsg are shared between the listeners and the task so
 * that refreshes don't overlap and paging stays in step.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.teltebex.view.DialogDel;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.SysMsgInfo;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgFragment extends BaseFragmet {

    private static final String TAG = "SystemMessgeFragement";
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private PullToRefreshListView listView;
    private int mPageSysMsg = 1;//系统消息分页
    private int mPagePrivateMsg = 1;//私信分页
    private boolean isSystemMsg = true;
    private DisplayImageOptions optionsHead;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Backing list read by the adapter and both click listeners; a page-1 load replaces the whole
     * reference, so code must always read the field rather than keep an old reference.
     */
    SysMsgAdapter adaptersysmsg;//系统消息的adapter
    List<SysMsgInfo> listSysMsg = new ArrayList<SysMsgInfo>();
    /**
     * True from a SysMsgTask's onPreExecute until it finishes or is cancelled; the refresh and
     * last-item listeners check it so a second load is not started on top of one in flight.
     */
    private boolean isLoadingSysMsg = false;
    private boolean isLoadingPrivateMsg = false;
    DialogDel dialogDel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_msg, null);
    }

    /**
     * Order matters: initView must run before getSysItem because getSysItem uses listView. The
     * adapter is created after the load starts, which works because SysMsgTask.onPostExecute runs
     * on the main thread only after this method returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            setclass = getArguments().getInt("SETCLASS");
        }
        initView();
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        getSysItem(mPageSysMsg);
        adaptersysmsg = new SysMsgAdapter();
        listView.setAdapter(adaptersysmsg);
        setAllmsgRead();
    }

    /**
     * Tells the server to mark every message read each time the fragment is set up; the response
     * is not used.
     */
    private void setAllmsgRead() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return YouLe.setMsgRead(MyApplication.mContext);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

            }
        }.execute("");
    }

    /**
     * Read from the "SETCLASS" argument; 1 means a back arrow in the header, any other value means
     * a drawer icon that toggles the sliding menu.
     */
    int setclass = 0;

    /**
     * Statistics are only recorded while the fragment is attached, since getActivity() is null
     * otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            EventStatistics.kUMMessageCount(getActivity());
        }
    }

    /**
     * Dismisses any open delete or loading dialog so it is not left attached to a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogDel != null) {
            dialogDel.dismiss();
        }
		 if(dialogLoading!=null){
			 dialogLoading.dismiss();
		 }
    }

    /**
     * The header views belong to the host activity's layout, not to this fragment's view, so they
     * are looked up through getActivity().
     */
    private void initView() {
        head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
        head_title = (TextView) getActivity().findViewById(R.id.head_title_text);
        head_right = (ImageView) getActivity().findViewById(R.id.head_right_img);
        head_title.setText("消息");
        if (setclass == 1) {
            head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        } else {
            head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
            ((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
        }
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setclass == 1) {
                    IntentUtil.back_activity(getActivity());
                } else {
                    ((SlidingFragmentActivity) getActivity()).toggle();
                }
            }
        });
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.listview_system_msg);
        // Pull-down always reloads from page 1; it is ignored while a load is already running.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoadingSysMsg) {
                    getSysItem(1);
                }
            }
        });
        // Reaching the bottom requests the next page; for example with mPageSysMsg at 2 this asks
        // for page 3.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoadingSysMsg) {
                    getSysItem(mPageSysMsg + 1);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list widget puts its refresh header at position 0, so list positions are one
                // ahead of indexes in listSysMsg.
                SysMsgInfo sysMsgInfo = listSysMsg.get(position - 1);
                log(">>>>>" + sysMsgInfo.toString());

                //type  =1 ,赠送优惠券，需跳转
                if (sysMsgInfo.type.equals("1")) {
                    Intent intent = new Intent(getActivity(), CouponDetailInfoActivity.class);
                    intent.putExtra("uc_id", "" + sysMsgInfo.relative_id);
                    IntentUtil.start_activity(getActivity(), intent);
                }
            }
        });
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Same one-row offset as the tap handler; the long press is consumed (returns
                // true) so no tap follows it.
                String message_id = listSysMsg.get(position - 1).message_id;
                deleteMsg(message_id);
                return true;
            }
        });
    }

    /**
     * The message is only deleted once the dialog's delete text is clicked; closing the dialog any
     * other way deletes nothing.
     */
    private void deleteMsg(final String messageId) {
        dialogDel = new DialogDel();
        dialogDel.showMyDialog(getActivity());
        dialogDel.text_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDel.dismiss();
                new DelMsgTask().execute("" + messageId);
            }
        });

    }

	/**
	 * Loading dialog shared by DelMsgTask and onDestroy, which both dismiss it if present.
	 */
	Dialog dialogLoading;
    class DelMsgTask extends AsyncTask<String,String,String>{

        @Override
        protected void onCancelled() {
            super.onCancelled();
	        if(dialogLoading!=null){
		        dialogLoading.dismiss();
	        }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
	        dialogLoading = LoadingDialog.show(getActivity(),"正在删除");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
	        if(dialogLoading!=null){
		        dialogLoading.dismiss();
	        }
            // The server signals success with a reply that starts with "999"; a null or any other
            // reply is reported as a failure.
            if(s!=null && s.startsWith("999")){
                ToastUtil.show(getActivity(),"删除成功!");
            }else{
                ToastUtil.show(getActivity(),"删除失败!");
            }

            // Reloads from page 1 whether or not the delete succeeded, so the list matches the
            // server again.
            getSysItem(1);

        }

        @Override
        protected String doInBackground(String... strings) {
            String msgid = strings[0];
            return YouLe.delMesg(getActivity(),msgid);
        }
    }


    /**
     * The parameter shadows the field; the field is only updated when a request is actually sent.
     * With no network a toast is shown and the refresh indicator is stopped, leaving the current
     * page number and list unchanged.
     */
    private void getSysItem(int mPageSysMsg) {
        if (OtherUtil.is3gWifi(getActivity())) {
            this.mPageSysMsg = mPageSysMsg; // 发出请求了才换页（删除后重新载入第1页）
            listView.setRefreshing(false);
            new SysMsgTask().execute(mPageSysMsg);
            isSystemMsg = false;
        } else {
            ToastUtil.show(getActivity(), R.string.net_no);
            listView.onRefreshComplete();
        }
    }

    /**
     * Loads one page of system messages; doInBackground fills tlist, and onPostExecute merges it
     * into listSysMsg on the main thread.
     */
    private class SysMsgTask extends AsyncTask<Integer, Void, String> {
        /**
         * Starts as an empty list, so any failed or empty response still leaves a non-null list
         * for onPostExecute.
         */
        List<SysMsgInfo> tlist = new ArrayList<SysMsgInfo>();

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoadingSysMsg = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingSysMsg = true;
        }

        @Override
        protected String doInBackground(Integer... params) {
            int mPage = params[0];
            String res = YouLe.getSysMsg(mPage);
            log("系统消息：" + res);
            // A null or empty reply returns early with tlist empty; on page 1 that clears the list
            // shown.
            if (res == null || TextUtils.isEmpty(res))
                return res;
            JSONObject jsonObject = new JSONObject(); // 解析失败时当作没有消息
            try {
                jsonObject = new JSONObject(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the reply was not valid JSON, the empty object has no "messages" key, getString
            // throws, and tlist stays the empty list.
            try {
                tlist = JSON.parseArray(jsonObject.getString("messages"), SysMsgInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tlist == null) { // messages为null
                tlist = new ArrayList<SysMsgInfo>();
            }
            return res;
        }

        /**
         * Page 1 replaces the list; a later page is appended unless it came back empty, in which
         * case the page counter steps back. For example, asking for page 3 and getting nothing
         * sets mPageSysMsg back to 2, so the next scroll to the bottom asks for page 3 again.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isLoadingSysMsg = false;
            if (mPageSysMsg == 1)
                listSysMsg = tlist;
            else {
                if (tlist.size() == 0) {
                    mPageSysMsg--;
                } else
                    listSysMsg.addAll(tlist);
            }
            notifyListdataChange();
        }
    }

    /**
     * Called after every completed load so the adapter redraws and the pull-to-refresh indicator
     * is cleared.
     */
    private void notifyListdataChange() {
        adaptersysmsg.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    /**
     * Draws listSysMsg directly; getCount follows the list's current size, so swapping the list
     * reference and then calling notifyDataSetChanged is enough to update the screen.
     */
    private class SysMsgAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return listSysMsg.size();
        }

        @Override
        public Object getItem(int position) {
            return listSysMsg.size();
        }

        @Override
        public long getItemId(int position) {
            return listSysMsg.size();
        }

        /**
         * Row views are reused through the ViewHolder stored as the view's tag, so findViewById
         * runs only when a row view is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_msg2, null);
                holder.text_time = (TextView) convertView.findViewById(R.id.text_msg_time);
                holder.text_msg_content = (TextView) convertView.findViewById(R.id.text_msg_content);
                holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            SysMsgInfo info  = listSysMsg.get(position);
            holder.text_time.setText(YouLe.formatDate(info.created));
            holder.text_msg_content.setText(info.content);
            // Messages without an image_url show a bundled head drawable; otherwise the image
            // loader fetches the URL with rounded, cached options.
            if(TextUtils.isEmpty(info.image_url)){
                holder.img_head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.mg_head_head));
            }else{
	            imageLoader.displayImage(info.image_url,holder.img_head,optionsHead);
            }
            return convertView;
        }
    }

    /**
     * Has an empty body, so calls to it produce no output.
     */
    private void log(String... msg) {
    }

    private class ViewHolder {
        private ImageView img_head;
        private TextView text_time, text_msg_content;
    }
}
