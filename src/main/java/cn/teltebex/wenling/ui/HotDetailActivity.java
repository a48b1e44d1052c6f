/*
 * Shows one hot topic in detail: a header row built from the HotInfo2 passed as the "HOT" intent
 * extra, followed by a paged list of replies fetched in the background. onCreate builds the image
 * options, wires the views, reads the extra and attaches the adapter, and onResume then requests
 * page 1. Pull-to-refresh reloads page 1, and reaching the last row requests mPage + 1.
 * HotDetailReplyAsyncTask fetches and parses a page into the shared tList field, and onPostExecute
 * either replaces or extends list before refreshing the adapter. The shared flag isLoadingNextPage
 * is raised in onPreExecute and cleared in onPostExecute or onCancelled, and both list listeners
 * skip their request while it is set.
 */
package cn.teltebex.wenling.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.HotInfo;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.managerData.info.HotTopicReply;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ShareDataUtils;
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

/**
 * 热点详情2
 */
public class HotDetailActivity extends BaseActivity {

    private static final String TAG = "HotDetailActivity2";

    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;

    /**
     * Shared loader singleton used for the header image, the avatars and the reply thumbnails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * optionsHead is for avatars, with a default head drawable and rounded corners; options is for
     * content images.
     */
    private DisplayImageOptions options, optionsHead;

    private PullToRefreshListView listView;
    private HotDetailAdapter adapter;

    /**
     * Header data, set in initData; it must be non-null by the time the header row renders, a
     * reply is started or a page is fetched.
     */
    private HotInfo2 hotInfo;

    /**
     * Replies shown at adapter positions 1..n: replaced on a page-1 load and appended to on later
     * pages.
     */
    private List<HotTopicReply> list = new ArrayList<HotTopicReply>();

    /**
     * Last page that loaded successfully; the next-page request asks for mPage + 1.
     */
    private int mPage = 1;

    /**
     * True while a fetch task is between onPreExecute and onPostExecute/onCancelled.
     */
    public boolean isLoadingNextPage = false; //加载更多控制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_detail);

        // Avatar options: the same head drawable for loading, empty URI and failure; caches in
        // memory and on disc with RGB_565 to halve bitmap memory.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // initView must run before initHead, because initHead calls setAdapter on the listView
        // that initView looks up.
        initView();
        initData();

        initHead();

    }


    @Override
    public void onResume() {
        super.onResume();
        //加载数据
        getItem(1);

        // Initialised on each resume and stopped in onStop, so the share SDK runs only while the
        // screen is visible.
        ShareSDK.initSDK(this);  //分享sdk

    }

    @Override
    protected void onStop() {
        super.onStop();
        ShareSDK.stopSDK(this);  //停止分享服务
    }


    /**
     * The parameter shadows the field; the mPage field changes only when a task succeeds. Without
     * a network it shows a toast and ends the refresh so the pull-to-refresh spinner does not stay
     * visible.
     */
    private void getItem(int mPage) {
        if (OtherUtil.is3gWifi(this)) {
            new HotDetailReplyAsyncTask().execute(mPage);
        } else {
            ToastUtil.show(this, R.string.net_no);
            listView.onRefreshComplete();
        }
    }


    private void initData() {
        // The extra must be a HotInfo2 for this cast to succeed; if it is absent, hotInfo stays
        // null.
        hotInfo = (HotInfo2) getIntent().getSerializableExtra("HOT"); //传递information
    }


    private void initHead() {


        // items 值
        adapter = new HotDetailAdapter();
        // getCount is list.size() + 1, so the header row shows even before any reply is loaded.
        listView.setAdapter(adapter);

    }


    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);

        head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_edit));
        ((TextView) findViewById(R.id.head_right_text)).setText("回复");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));

        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回函数
                IntentUtil.back_activity(HotDetailActivity.this);
            }
        });

        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回复函数

                reply_topic("");
            }
        });

        head_title.setText("详细");


        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skips the request while a task is running, so refresh and paging never start two
                // fetches at once.
                if (!isLoadingNextPage) {
                    log("记载第一页");
                    getItem(1);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoadingNextPage) {
                    log("下一页" + (mPage + 1));
                    // Example: with mPage 2 this requests page 3; mPage becomes 3 only after that
                    // page loads.
                    getItem(mPage + 1);
                }
            }
        });

    }

    /**
     * The head button passes "", so only the topic id goes to SubmitActivity2; a non-empty user is
     * added as PUBLISH_USER.
     */
    private void reply_topic(String user) {
        Intent intent = new Intent(HotDetailActivity.this, SubmitActivity2.class);

        intent.putExtra("PUBLISH_HOT_REPLY", true);
        // The topic id is sent as a string.
        intent.putExtra("PUBLISH_HOT_REPLY_TOPIC_ID", "" + hotInfo.topic_id);
        log("topic_id" + hotInfo.topic_id);

        if (!TextUtils.isEmpty(user)) {
            intent.putExtra("PUBLISH_USER", user);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Also ends the pull-to-refresh animation after every successful load.
     */
    private void notifyListDataChange() { //利用Adapter将数据在UI中显示出来
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }


    // 下面为异步线程加载
    private class HotDetailReplyAsyncTask extends AsyncTask<Integer, Void, String> {

        /**
         * Page requested by this task; set in doInBackground and read in onPostExecute.
         */
        int page; //当前页数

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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            log("评论信息:" + mPage + " " + page + " " + tList.size() + "  " + result + tList);

            isLoadingNextPage = false;
            // Any result other than exactly "999" (no network data, another prefix, or a JSON
            // error) leaves list and mPage as they were.
            if (!"999".equals(result)) { //加载失败，列表和页数不变
                listView.onRefreshComplete();
                return;
            }
            // Example: with mPage 2, a page-3 load that returns no replies sets mPage to 3 and
            // then back to 2, so the next scroll retries page 3.
            mPage = page; //当前页数

            if (page == 1) {
                // list takes the parsed list object itself, and later pages are appended to it.
                list = tList;
            } else {
                if (tList.size() == 0) {
                    mPage--;
                } else {
                    list.addAll(tList);
                }
            }

            notifyListDataChange();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The page number comes from getItem's execute call.
            page = params[0];

            String res = YouLe.getHotComment(HotDetailActivity.this, "" + hotInfo.topic_id, page);

            // A successful response is "999" followed by a JSON object whose "comments" array is
            // parsed with fastjson into HotTopicReply items.
            if (!OtherUtil.isNullOrEmpty(res) && res.startsWith("999")) {
                try {
                    // substring(3) removes the three-character "999" prefix before parsing.
                    JSONObject jsonObject = new JSONObject(res.substring(3));
                    tList = JSONArray.parseArray(jsonObject.getString("comments"), HotTopicReply.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the raw response is returned and tList keeps its previous
                    // contents.
                    return res;
                }
                return "999";
            }
            return res;
        }

    }

    /**
     * Latest parsed page, written on the background thread and read in onPostExecute on the UI
     * thread.
     */
    List<HotTopicReply> tList = new ArrayList<HotTopicReply>();

    private class HotDetailAdapter extends BaseAdapter { //自定义的 ListView适配器

        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // The extra slot is the header at position 0; reply rows map to list index position -
            // 1.
            return list.size() + 1; //留出顶部
        }

        @Override
        public Object getItem(int position) {
            return list.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return list.size() + 1;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view_head;

            // convertView is not reused: every call inflates a new header or reply row.
            if (position == 0) { //顶部样式

                view_head = getLayoutInflater().inflate(R.layout.listitem_hot_detail_top2, null);

                ViewHolderHead holderHead = new ViewHolderHead();

                holderHead.text_title = (TextView) view_head.findViewById(R.id.name_text);
                holderHead.text_time = (TextView) view_head.findViewById(R.id.time_text);
                holderHead.text_reply = (TextView) view_head.findViewById(R.id.reply_no_text);
                holderHead.text_content = (TextView) view_head.findViewById(R.id.text_content);
                holderHead.img_thumbnail = (ImageView) view_head.findViewById(R.id.img_thumbnail);
                holderHead.img_more = (ImageView) view_head.findViewById(R.id.img_more);

                // Subject, date, reply count and body all come from hotInfo, with the date
                // formatted by YouLe.formatDate.
                holderHead.text_title.setText(hotInfo.subject);
                holderHead.text_time.setText(YouLe.formatDate(hotInfo.created));  //时间处理
                holderHead.text_reply.setText("" + hotInfo.replies);

                holderHead.text_content.setText(hotInfo.body);

                // With no image URL the thumbnail is hidden; otherwise tapping it opens the full
                // image URL.
                if (TextUtils.isEmpty(hotInfo.image_url)) {
                    holderHead.img_thumbnail.setVisibility(View.GONE);
                } else {
                    holderHead.img_thumbnail.setVisibility(View.VISIBLE);

                    holderHead.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.start_to_img(HotDetailActivity.this, hotInfo.image_url);
                        }
                    });


                    // Passes the stored width and height (image_size[0] and [1], cast to int) with
                    // the URL and loads the URL that setImageSize returns.
                    String img_url_qn = ImageSizeUtils.setImageSize(holderHead.img_thumbnail, (int) hotInfo.image_size[0], (int) hotInfo.image_size[1], hotInfo.image_url);


                    imageLoader.displayImage(img_url_qn, holderHead.img_thumbnail, options, animateFirstListener);
                }


            } else {
                view_head = inflater.inflate(R.layout.listitem_car_reply2, null);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.img_avatar = (ImageView) view_head.findViewById(R.id.head_img);
                viewHolder.text_title = (TextView) view_head.findViewById(R.id.name_text);
                viewHolder.text_content = (TextView) view_head.findViewById(R.id.text_content);
                viewHolder.img_thumbnail = (ImageView) view_head.findViewById(R.id.img_thumbnail);

                viewHolder.audio_play_btn = (AudioPlayButton2) view_head.findViewById(R.id.audio_play_btn);

                viewHolder.text_time = (TextView) view_head.findViewById(R.id.time_text);

                view_head.setTag(viewHolder);


                // Example: position 1 shows list.get(0).
                final HotTopicReply info = list.get(position - 1);

                viewHolder.text_time.setText(YouLe.formatDate(info.created));

                //头像显示
                viewHolder.img_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar opens MyInfoActivity; anyone else's opens
                        // UserSpaceActivity with their username and user_id.
                        String currenUserId = Utility.mSession.getUserId();
                        log("当前的 ：" + currenUserId + "  " + info.user_id);

                        if (currenUserId.equals(info.user_id)) {
                            //当前登陆的账号等于评论的id
                            IntentUtil.start_activity(HotDetailActivity.this, MyInfoActivity.class);
                        } else {
                            Intent intent = new Intent(HotDetailActivity.this, UserSpaceActivity.class);
                            intent.putExtra("username", info.username);
                            intent.putExtra("user_id", info.user_id);
                            IntentUtil.start_activity(HotDetailActivity.this, intent);
                        }
                    }
                });

                // A non-empty avatar URL is loaded through ImgURLUtils.getImg120 with the rounded
                // options; otherwise a default head drawable is shown.
                if (!TextUtils.isEmpty(info.avatar_url)) {
                    imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url), viewHolder.img_avatar, optionsHead, animateFirstListener);
                } else {
                    viewHolder.img_avatar.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
                }


                // An empty username leaves the layout's default text, since every row is freshly
                // inflated.
                if (!TextUtils.isEmpty(info.username)) {
                    viewHolder.text_title.setText(info.username);
                }

                //回复评论的处理
                if (TextUtils.isEmpty(info.content)) {
                    viewHolder.text_content.setVisibility(View.GONE);
                } else {
                    viewHolder.text_content.setVisibility(View.VISIBLE);

                    String content = info.content;
                    // A reply to a user is stored as "^name$text" and shown as "@name text", with
                    // "@name" in blue. Example: "^Tom$hi" gives indexOf 4, builds "@Tom hi", and
                    // the span from 0 to 4 covers exactly "@Tom".
                    if (content.startsWith("^") && content.contains("$")) {
                        int indexOf = content.indexOf("$");

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("@").append(content.substring(1, indexOf)).append(" ").append(content.substring(indexOf + 1));

                        SpannableStringBuilder style = new SpannableStringBuilder(stringBuilder.toString());
                        // "@" takes the place of "^", so the span end indexOf lands just after the
                        // name.
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.front_blue)), 0, indexOf, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        viewHolder.text_content.setText(style);
                    } else {
                        viewHolder.text_content.setText(info.content);
                    }
                }

                //录音播放
                if (TextUtils.isEmpty(info.audio_url)) {
                    viewHolder.audio_play_btn.setVisibility(View.GONE); //隐藏播放键
                } else {
                    viewHolder.audio_play_btn.setVisibility(View.VISIBLE);
                    // The audio length is passed to the button as a string.
                    viewHolder.audio_play_btn.play(info.audio_url, "" + info.audio_time);
                }

                //图片
                if (TextUtils.isEmpty(info.image_url)) {
                    viewHolder.img_thumbnail.setVisibility(View.GONE);
                } else {
                    viewHolder.img_thumbnail.setVisibility(View.VISIBLE);
                    // Reply images load from their full URL without the resizing used for the
                    // header image.
                    imageLoader.displayImage(info.image_url, viewHolder.img_thumbnail, options);

                    viewHolder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping opens ImageViewActivity with the image under the "URL"
                            // extra.
                            Intent intent = new Intent(HotDetailActivity.this, ImageViewActivity.class);
                            intent.putExtra("URL", info.image_url);
                            startActivity(intent);
                        }
                    });
                }

            }

            return view_head;
        }

    }


    /**
     * View references for the header row, filled once per inflation.
     */
    static class ViewHolderHead {
        TextView text_title, text_time, text_reply, text_content;
        ImageView img_thumbnail, img_more;
    }

    /**
     * View references for a reply row, stored as the row's tag.
     */
    static class ViewHolder {
        ImageView img_avatar, img_thumbnail, img_voice, img_reply;
        TextView text_title, text_time, text_content;

        AudioPlayButton2 audio_play_btn;
    }

    /**
     * Builds share text as "#share_key# " followed by the body: the first 120 characters if the
     * body is longer, otherwise the whole body plus two spaces. share_key is also passed as the
     * title, with data.imag_url as the image.
     */
    private void showShare(boolean silent, String platform, HotInfo data) {
        final String imageUrl = data.imag_url;

        StringBuffer sb = new StringBuffer();
        sb.append("#" + getResources().getString(R.string.share_key) + "# ");
        // Example: a 200-character body is cut to 120 characters, and a 50-character body is kept
        // whole and gets two trailing spaces.
        sb.append(data.body.length() > 120 ? data.body.substring(0, 120) : data.body + "  ");

        ShareDataUtils.showShare(getApplicationContext(), silent, platform, getResources().getString(R.string.share_key), sb.toString(), imageUrl);
    }

    /**
     * Every debug message from this screen goes through LogUtil.d under TAG.
     */
    private void log(String msg) {
        LogUtil.d(TAG, msg);
    }


}
