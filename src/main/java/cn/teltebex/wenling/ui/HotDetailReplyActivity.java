/*
 * Lists the replies to one hot topic, received as a HotInfo2 under the Intent key HOT, in a
 * pull-to-refresh list that loads page by page. getItem starts HotDetailReplyAsyncTask, which
 * fetches one page through YouLe.getHotComment in the background and parses it into tList. Back on
 * the UI thread, the task either replaces list (page 1) or appends to it, then refreshes the
 * adapter. isLoadingNextPage is held while a task runs, so the pull-down and scroll-to-end
 * triggers do not start a second load. HotDetailAdapter draws each row from list, and a reply's
 * author gets a popup that deletes the reply and reloads page 1.
 */
package cn.teltebex.wenling.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.managerData.info.HotTopicReply;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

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

/**话题详情回复*/
public class HotDetailReplyActivity extends BaseActivity {
    private static final String TAG = "HotDetailReplyActivity";
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private HotInfo2 hotInfo;
    private HotDetailAdapter adapter;
    PullToRefreshListView listView;
    /**
     * Holds the most recently parsed page. doInBackground writes it and onPostExecute reads it.
     */
    List<HotTopicReply> tList=new ArrayList<HotTopicReply>();
    /**
     * Set in onPreExecute and cleared in onPostExecute or onCancelled.
     */
    public boolean isLoadingNextPage = false; // 是否正在加载中
    /**
     * Highest page whose rows are in list. It is set back to 1 whenever page 1 loads.
     */
    private int mPage = 1;
    /**
     * Rows the adapter shows. Page 1 replaces this reference, and later pages are appended to it.
     */
    private List<HotTopicReply> list=new ArrayList<HotTopicReply>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_hot_detail_reply);
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
        hotInfo= (HotInfo2) getIntent().getSerializableExtra("HOT");
        adapter=new HotDetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always asks for page 1, but only when no task is running.
                if (!isLoadingNextPage) {
                    log("记载第一页");
                    getItem(1);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row asks for the page after mPage, so with mPage 2 it requests
                // page 3.
                if (!isLoadingNextPage){
                    log("下一页"+(mPage+1));
                    getItem(mPage+1);
                }

            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Page 1 is reloaded every time the activity resumes. This also gives the first load after
        // onCreate and refreshes the list on returning from another screen.
        getItem(1);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
    private void getItem(int page){
        // Without a network, as judged by OtherUtil.is3gWifi, no task runs. onRefreshComplete is
        // still called so a pull-down indicator stops.
        if (OtherUtil.is3gWifi(this)){
            new HotDetailReplyAsyncTask().execute(page);
        }else{
            ToastUtil.show(HotDetailReplyActivity.this, R.string.net_no);
            listView.onRefreshComplete();
        }
    }
    private void initView(){
        head_left= (ImageView) findViewById(R.id.head_left_img);
        head_title= (TextView) findViewById(R.id.head_title_text);
        head_right= (ImageView) findViewById(R.id.head_right_img);
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_add));
        ((TextView) findViewById(R.id.head_right_text)).setText("回复");
        head_title.setText("回复");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(HotDetailReplyActivity.this);
            }
        });
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_hot_topic(HotDetailReplyActivity.this,hotInfo.topic_id,"");
            }
        });
        listView= (PullToRefreshListView) findViewById(R.id.listview);
    }

    /**
     * Loads one page of replies. The page number passed to execute is kept in page, so
     * onPostExecute knows which page its tList belongs to.
     */
    private class HotDetailReplyAsyncTask extends AsyncTask<Integer,Void,String>{
        int page;
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling must clear the flag as well, or the refresh and last-item listeners would
            // never start another load.
            isLoadingNextPage=false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingNextPage=true;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            log("评论信息:"+mPage+" "+page+" "+tList.size()+"  "+s+tList);
            isLoadingNextPage=false;
            // Any result other than exactly 999 counts as a failure here. That covers no response,
            // a response not starting with 999, and a JSON error, which returns the raw text.
            if (!"999".equals(s)){ //加载失败，列表和页数不变
                listView.onRefreshComplete();
                return;
            }
            // mPage is set before the rows are checked, so an empty later page can be rolled back.
            // With mPage 2, an empty page 3 sets mPage to 3 and then back to 2, so the next scroll
            // to the end asks for page 3 again.
            mPage=page;
            if (page==1){
                    // Page 1 swaps in the newly parsed list instead of copying it, which drops all
                    // earlier pages. The adapter reads the list field on every call, so it sees
                    // the new rows.
                    list=tList;
            }else{
                if (tList.size()==0){
                    mPage--;
                }else{
                    list.addAll(tList);
                }
            }
            notifyListDataChange();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Stored for onPostExecute, which runs after this method returns.
            page=params[0];
            log(">>>>" + hotInfo);
            String res= YouLe.getHotComment(HotDetailReplyActivity.this, hotInfo.topic_id + "", page);
            // The response text after its first three characters is a JSON object. Its comments
            // field is an array that fastjson parses into HotTopicReply objects.
            if (!OtherUtil.isNullOrEmpty(res)&&res.startsWith("999")){
                try {
                    JSONObject jsonObject=new JSONObject(res.substring(3));
                    tList=JSONArray.parseArray(jsonObject.getString("comments"),HotTopicReply.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return res;
                }
                // Success is reduced to the bare marker 999; the rows travel in tList, not in the
                // return value.
                res="999";
            }
            return res;
        }
    }

    private void notifyListDataChange(){
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }
    /**
     * Row count comes from list. Each getView call inflates a fresh listitem_car_reply2 row and
     * fills it from list.get(position).
     */
    private class HotDetailAdapter extends BaseAdapter{
        LayoutInflater inflater= getLayoutInflater();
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
            View view=inflater.inflate(R.layout.listitem_car_reply2,null);
            ViewHolder viewHolder=new ViewHolder();

            viewHolder.img_avatar= (ImageView) view.findViewById(R.id.head_img);
            viewHolder.text_title= (TextView) view.findViewById(R.id.name_text);
            viewHolder.text_content= (TextView) view.findViewById(R.id.text_content);
            viewHolder.img_thumbnail= (ImageView) view.findViewById(R.id.img_thumbnail);
            viewHolder.img_more= (ImageView) view.findViewById(R.id.img_more);
            viewHolder.audio_play_btn= (AudioPlayButton2) view.findViewById(R.id.audio_play_btn);
            viewHolder.text_time= (TextView) view.findViewById(R.id.time_text);

            view.setTag(viewHolder);
            final HotTopicReply info=list.get(position);
            // Only the reply's author gets a working more icon, which opens the delete popup. For
            // anyone else it is hidden but keeps its space.
            if (info.user_id.equals(new YLSession(HotDetailReplyActivity.this).getMe().getUserId())){
                viewHolder.img_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPoupupWindowComment(info);
                    }
                });
            }else{
                viewHolder.img_more.setVisibility(View.INVISIBLE);
            }
            viewHolder.text_time.setText(YouLe.formatDate(info.created));
            viewHolder.img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own avatar opens MyInfoActivity. Any other avatar opens
                    // UserSpaceActivity with that user's username and user_id. The current id here
                    // comes from Utility.mSession, while the more-icon check above uses YLSession.
                    String currenUserId = Utility.mSession.getUserId();
                    log("当前的 ："+currenUserId+"  "+info.user_id);
                    if (currenUserId.equals(info.user_id)){
                        IntentUtil.start_activity(HotDetailReplyActivity.this,MyInfoActivity.class);
                    }else{
                        Intent intent=new Intent(HotDetailReplyActivity.this,UserSpaceActivity.class);
                        intent.putExtra("username",info.username);
                        intent.putExtra("user_id",info.user_id);
                        IntentUtil.start_activity(HotDetailReplyActivity.this,intent);
                    }
                }
            });

            // Avatars are requested through ImgURLUtils.getImg120 with the rounded optionsHead. An
            // empty url shows the bundled default head instead.
            if (!TextUtils.isEmpty(info.avatar_url)) {
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url), viewHolder.img_avatar, optionsHead,
                        animateFirstListener);
            } else {
                viewHolder.img_avatar.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            }
            if(!TextUtils.isEmpty(info.username)){
                viewHolder.text_title.setText(info.username);
            }
            //内容处理格式
            if (TextUtils.isEmpty(info.content)) {
                viewHolder.text_content.setVisibility(View.GONE);
            } else {
                viewHolder.text_content.setVisibility(View.VISIBLE);
                String content = info.content;
                // A reply that starts with ^ and contains $ is shown as a mention: @, the text
                // between ^ and the first $, a space, then the rest. For ^Tom$hi, end is 4, the
                // shown text is @Tom hi, and the blue span from 0 to 4 covers exactly @Tom. This
                // works because @ plus the name is exactly end characters long.
                if (content.startsWith("^") && content.contains("$")) {
                    int end = content.indexOf("$");
                    StringBuilder sb = new StringBuilder();
                    String name = content.substring(1, end);
                    sb.append("@").append(name).append(" ").append(content.substring(end + 1));

                    SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.front_blue));
                    ssb.setSpan(span, 0, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.text_content.setText(ssb);
                } else {
                    viewHolder.text_content.setText(info.content);
                }
            }
            // Replies with an audio_url show the play button, which gets the url and audio_time as
            // a string. Otherwise the button is removed from the layout.
            if (TextUtils.isEmpty(info.audio_url)){
                viewHolder.audio_play_btn.setVisibility(View.GONE);
            }else{
                viewHolder.audio_play_btn.setVisibility(View.VISIBLE);
                viewHolder.audio_play_btn.play(info.audio_url,""+info.audio_time);
            }
            // A thumbnail is shown only when image_url is set. Tapping it opens ImageViewActivity
            // with that url under the key URL.
            if (TextUtils.isEmpty(info.image_url)){
                viewHolder.img_thumbnail.setVisibility(View.GONE);
            }else{
                viewHolder.img_thumbnail.setVisibility(View.VISIBLE);
                imageLoader.displayImage(info.image_url,viewHolder.img_thumbnail,options);
                viewHolder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(HotDetailReplyActivity.this, ImageViewActivity.class);
                        intent.putExtra("URL",info.image_url);
                        startActivity(intent);
                    }
                });
            }




            return view;
        }
    }
    static class ViewHolder {
        ImageView img_avatar;
        TextView text_title;
        TextView text_content;
        ImageView img_thumbnail;
        ImageView img_more,img_reply,img_voice;
        AudioPlayButton2 audio_play_btn;
        TextView text_time;
    }
    /**自定义分享*/
    private void showPoupupWindowComment(final HotTopicReply data){
        // Any open popup is closed first. PopupShare is then reused for a reply, with no share
        // handler and an empty uri.
        if (popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
        popupWindow=new PopupShare(this,null,data.content,data.image_url,"");
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        popupWindow.setDel();
        // After setDel, the img_share_fav entry is rewired to delete the reply, and
        // setOnClickListener replaces whatever listener it had.
        popupWindow.img_share_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow=null;
                }
               //执行删除
                HostSpaceUtil hostSpaceUtil=new HostSpaceUtil();
                // The comment is identified by both topic_id and comment_id. Only on success is
                // page 1 reloaded, so the deleted reply disappears and paging starts over from the
                // first page.
                hostSpaceUtil.deleteHotTopicComment(HotDetailReplyActivity.this, data.topic_id, data.comment_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                        getItem(1);
                        ToastUtil.showToast(getApplicationContext(),"删除成功!");
                    }
                });
            }
        });
    }
    private void log(String...msg){

    }
}
