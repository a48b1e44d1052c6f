/*
 * Shows a paged, pull-to-refresh list of the posts published by the user whose id and name arrive
 * in the launching intent, and opens a post's reply screen when a row is tapped. Each page is
 * fetched by a background task that parses the reply into MyForumHistory items and either replaces
 * the shared list (page 1) or appends to it (later pages), and the adapter then renders that list.
 * The listeners, the task and the adapter coordinate through the list, mPage and isLoadingNextPage
 * fields, all read and written on the UI thread. The first fetch starts from initView, which must
 * run after setContentView so the views exist.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.MyForumHistory;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishHistory extends BaseActivity {
    private ImageView head_left, head_right;
    private TextView  head_title;
    PullToRefreshListView listView;
    MyAdapter adapter;
    Dialog dialog;

    private DisplayImageOptions options, optionsHead;
    private ImageLoader         imageLoader  = ImageLoader.getInstance();

    List<MyForumHistory> list = new ArrayList<MyForumHistory>();
    /**
     * Page number of the most recent request. getItem sets it before the task runs, and
     * onPostExecute steps it back when a page returns no posts.
     */
    int mPage = 1;
    /**
     * Also decides whether onPreExecute shows the loading dialog. onPostExecute clears it, so only
     * requests started before the first result arrives show the dialog.
     */
    boolean isFirst = true;//是否是第一次刷新

    /**
     * Set in onPreExecute and cleared on completion or cancel, for page-1 refreshes as well as
     * next pages. Both list listeners check it so only one fetch runs at a time.
     */
    public boolean isLoadingNextPage = false;//是否正在加载下一页数据
    private static final String TAG = "MyPublishHistory";
    String userId;
    String title;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session's user id is overwritten below by the "user_id" intent extra, and that extra
        // is the value sent with each request.
        userId = Utility.mSession.getMe().getUserId();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setContentView(R.layout.activity_mypublish);
        userId = getIntent().getStringExtra("user_id");
        title = getIntent().getStringExtra("username");
        initView();
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText(title+" 发布的帖子");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(MyPublishHistory.this,CarCircleReplyActivity.class);
                it.putExtra("isFromMyTopic",true);
                it.putExtra("forum_id", GlobalData.forumId);
                // Positions reported to this listener run one ahead of indices into list, so
                // position 1 opens list element 0.
                it.putExtra("post_id",list.get(position-1).post_id);
                startActivity(it);

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新"+isLoadingNextPage+"  "+mPage);
                if (!isLoadingNextPage){
                    // A pull from the top always reloads from page 1, and onPostExecute then
                    // replaces the whole list instead of appending.
                    getItem(1);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override public void onLastItemVisible() {
                log("下一页"+isLoadingNextPage+"  "+mPage);
                if (!isLoadingNextPage){
                    // Asks for the page after the last one requested. If that page comes back
                    // empty, mPage is stepped back, so the same page is asked for again on the
                    // next scroll to the bottom.
                    getItem(mPage + 1);
                }
            }
        });
        getItem(mPage);
    }

    /**
     * mPage is updated only when a network connection is available. Offline, the old page number
     * is kept and the refresh indicator is closed, so the pull gesture does not stay stuck.
     */
    private void getItem(int mPage){
        if (OtherUtil.is3gWifi(this)){
            this.mPage = mPage; // 发出请求了才换页
            GetMyPublishHistory getMyPublishHistory = new GetMyPublishHistory();
            getMyPublishHistory.execute(mPage);
        } else {
            ToastUtil.show(this,R.string.net_no);
            listView.onRefreshComplete();
        }
    }
    private void notifyDataChange(){
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }
    private class MyAdapter extends BaseAdapter{
        LayoutInflater inflater;
        public MyAdapter(){
            inflater = LayoutInflater.from(MyPublishHistory.this);
        }
        @Override public int getCount() {
            return list.size();
        }

        @Override public Object getItem(int position) {
            return list.size();
        }

        @Override public long getItemId(int position) {
            return list.size();
        }

        /**
         * Recycled rows keep their old visibility states, so every branch below sets visibility
         * explicitly for the current item.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.listitem_car_list_content, null);
                holder = new ViewHolder();
                holder.avatar_img = (ImageView)convertView.findViewById(R.id.carlist_ivAva);
                holder.title_text = (TextView)convertView.findViewById(R.id.carlist_text_title);
                holder.time_text = (TextView)convertView.findViewById(R.id.carlist_text_time);
                holder.reply_text = (TextView)convertView.findViewById(R.id.carlist_text_reply_no);
                holder.content_text = (TextView)convertView.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView)convertView.findViewById(R.id.img_thumbnail);
                holder.audio_play_btn = (AudioPlayButton)convertView.findViewById(R.id.audio_play_btn);
                holder.lay_img_v = (LinearLayout)convertView.findViewById(R.id.lay_img_v);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            final MyForumHistory info = list.get(position);
            holder.title_text.setText(info.username);
            holder.time_text.setText(YouLe.formatDate(info.created));
            holder.reply_text.setText(info.replies);
            // A literal "null" string is treated like empty content and the text view is hidden.
            if (OtherUtil.isEmpty(info.content)||info.content.equals("null")){
                holder.content_text.setVisibility(View.GONE);
            }
            else {
                holder.content_text.setVisibility(View.VISIBLE);
                String s = "";
                // Text over 65 characters is cut to its first 60 plus eight dots. A 70-character
                // post shows as 68 characters, and a 65-character post is shown whole.
                if( info.content.length() > 65){
                    s = info.content.substring(0,60) + "........";
                }
                else{
                    s += info.content;
                }
                holder.content_text.setText(s);
            }

            //语音       图片
            if (TextUtils.isEmpty(info.audio_url)){
                holder.audio_play_btn.setVisibility(View.GONE);
                if (TextUtils.isEmpty(info.image_url)){
                    holder.lay_img_v.setVisibility(View.GONE);
                }
            } else {
                holder.lay_img_v.setVisibility(View.VISIBLE);
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url,info.audio_time+"");
            }

            if (TextUtils.isEmpty(info.image_url)){
                holder.img_thumbnail.setVisibility(View.GONE);
                if (TextUtils.isEmpty(info.audio_url)){
                    holder.lay_img_v.setVisibility(View.GONE);
                }
            } else {
                holder.lay_img_v.setVisibility(View.VISIBLE);
                holder.img_thumbnail.setVisibility(View.VISIBLE);
                imageLoader.displayImage(info.image_url,holder.img_thumbnail,options);
                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        IntentUtil.start_to_img(MyPublishHistory.this,info.image_url);
                    }
                });
            }

            if (TextUtils.isEmpty(info.avatar_url)){
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
            }else {
                // The avatar is requested through the 120-size URL variant and drawn rounded by
                // optionsHead. A missing URL falls back to the default head drawable without a
                // network load.
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url),holder.avatar_img,optionsHead);
            }
            return convertView;
        }
    }
    /**
     * Caches a row's child views in the row's tag, so getView looks them up only when it inflates
     * a new row.
     */
    static class ViewHolder {
        ImageView avatar_img;
        TextView title_text,time_text,reply_text;
        TextView content_text;
        ImageView img_thumbnail;
        AudioPlayButton audio_play_btn;
        LinearLayout lay_img_v;
    }

    private class GetMyPublishHistory extends AsyncTask<Integer,Void,String> {
        /**
         * Clears the busy flag so later refreshes and page loads are not blocked after a cancelled
         * fetch.
         */
        @Override protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            isLoadingNextPage = false;
        }

        @Override protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            isFirst = false;
            isLoadingNextPage = false;
            // The refresh indicator is closed before parsing, so it stops even when the reply
            // cannot be used.
            listView.onRefreshComplete();

            List<MyForumHistory> mlist = null;
            // A usable reply starts with "999" followed by a JSON object whose "posts" field holds
            // the post array, parsed by fastjson into MyForumHistory items. Any other reply, or a
            // JSON error, leaves mlist null, and then neither the list nor mPage changes.
            if (!OtherUtil.isNullOrEmpty(s)&&s.startsWith("999")){
                try {
                    String jsonStr = s.substring(3);
                    JSONObject obj = new JSONObject(jsonStr);
                    String posts = obj.getString("posts");
                    mlist = JSONArray.parseArray(posts, MyForumHistory.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mlist!=null){
                if (mlist.size()>0){
                    if (mPage==1){
                        // Page 1 swaps in the new list object. The adapter reads the list field on
                        // every call, so it sees the new data after the notify.
                        list=mlist;
                        notifyDataChange();
                    }else {
                        if (mlist.size()==0){
                            mPage--;
                        }else {
                            list.addAll(mlist);
                            notifyDataChange();
                        }
                    }
                } else {
                    //没有加载的了
                    mPage--;
                }
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread inside execute(), so the flag is already set
            // before the caller's listener returns and a second gesture cannot start another
            // fetch.
            isLoadingNextPage = true;
            if (isFirst){
                 dialog = LoadingDialog.show(MyPublishHistory.this);
            }
        }

        @Override protected String doInBackground(Integer... params) {
            // params[0] is the page number passed to execute by getItem. The raw reply string goes
            // to onPostExecute for parsing on the UI thread.
            return YouLe.getPublishCarFormHistory(getApplicationContext(),params[0],userId);
        }

    }
    private static void log(String... msg){
    }
}
