/*
 * Shows one forum post and its replies in a pull-to-refresh list, and lets the viewer join the
 * post's circle, reply, favourite, share or delete. onResume, the pull gesture and reaching the
 * last row all call getItem, which starts a GetReTask for a page number. That task parses the
 * reply array and either replaces the list (page 1) or appends to it, after which notifyListView
 * creates or refreshes the adapter. The adapter draws position 0 as the post itself and every
 * later position as a reply. The header button acts on the isMember string, kept in step with
 * MyApplication.listCCState and redrawn by changeCCState, while pop-up menus store their item in
 * currentData for the shared shareOnClick callback.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CarReplyInfo2;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ShareDataUtils;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleReplyActivity extends BaseActivity {
    
    /**
     * Tag passed to LogUtil.d by every log() call in this class.
     */
    private static final String TAG = "CarReplyActivity2";
    /**
     * Id read from the "post_id" extra; GetReTask uses it to fetch replies, and it is forwarded to
     * the reply screen.
     */
    private String postId;
    
    LinearLayout      lay_root;
    /**
     * Rows shown by the adapter, with list.get(0) drawn as the post header. GetReTask replaces
     * this reference on page 1, and the adapter reads the field on each call, so the new list is
     * picked up after notifyDataSetChanged.
     */
    List<CarReplyInfo2> list     = new ArrayList<CarReplyInfo2>();
    ReplyAdpter adpter;
    
    /**
     * Membership state from the "member" extra: "0" shows a join button, "1" means the application
     * is under review, "2" allows replying. The head_right click handler reads it, and ApplyCircle
     * and the join branch update it.
     */
    private String isMember;
    private String isCircle;
    /**
     * Key into MyApplication.listCCState and the argument passed to ApplyCircle and to the reply
     * and profile screens.
     */
    private String forumId;
    /**
     * Page most recently requested, starting at 1. The last-item listener increments it before
     * fetching, and GetReTask decrements it when a later page comes back empty. For example, if
     * page 3 returns nothing, mPage drops back to 2, so the next scroll asks for page 3 again.
     */
    private int    mPage = 1;
                         
                         private ImageView                 head_left;
                         private TextView                  head_title;
                         private ImageView                 head_right;

                         private PullToRefreshListView     listView;
    private ImageLoader              imageLoader  = ImageLoader.getInstance();
    private DisplayImageOptions      options;
    private DisplayImageOptions      optionsHead;
                         
    private boolean                   isScroll   = true;
    
    /**
     * True from GetReTask.onPreExecute until onPostExecute or onCancelled. The pull and scroll
     * listeners check it so they do not start a second fetch; onResume and the favourite and
     * delete callbacks call getItem without checking it.
     */
    public boolean  isLoadingNextPage = false;
    
    /**
     * False until notifyListView first builds and attaches the adapter; after that, notifyListView
     * only notifies it.
     */
    boolean             isFistLoadList = false;
    /**
     * Item whose pop-up menu was opened last through showPoupupWindow; shareOnClick reads its
     * post_id and favorite flag.
     */
    CarReplyInfo2       currentData;
    /**
     * When true, changeCCState leaves the header button as the layout defines it.
     */
    boolean             isFromMyTopic;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_reply_3);

        // initData must run before initView, because initView calls changeCCState, which reads
        // isMember and isFromMyTopic.
        initData();
        initView();
        // Both option sets must exist before any row is drawn, since getView passes them to the
        // image loader. Post images fall back to the loading drawable while loading and for an
        // empty URI, and to a failure drawable on error.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Avatar options: the default head image is shown while loading, for an empty URI and on
        // failure, and loaded avatars are drawn through a RoundedBitmapDisplayer with radius 90.
        optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90)).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Installs the adapter over the still-empty list, so later fetches reach the
        // isFistLoadList branch and only call notifyDataSetChanged.
        notifyListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to page 1 on every resume, so coming back from the reply, login or profile
        // screens reloads the list from the start and replaces it.
        mPage = 1;
        getItem(mPage);// 每次启动activity更新list
        // Initialised on each resume; it is paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    private void initData() {
        // Reads the launch extras; a missing string extra leaves the field null, and a missing
        // "isFromMyTopic" defaults to false.
        postId = getIntent().getStringExtra("post_id");
        forumId = getIntent().getStringExtra("forum_id");
        isMember = getIntent().getStringExtra("member");
        isFromMyTopic = getIntent().getBooleanExtra("isFromMyTopic", false);
    }

    private void getItem(int mPage) {
        // Fetches only when OtherUtil.is3gWifi reports a connection. Otherwise it shows a toast
        // and ends the refresh indicator so the pull gesture does not keep spinning.
        if(OtherUtil.is3gWifi(this)){
            GetReTask task = new GetReTask();
            task.execute(mPage);
        }else{
            ToastUtil.show(this, R.string.net_no);
            listView.onRefreshComplete();
        }
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        // Header title text meaning "Post".
        head_title.setText("帖子");
        lay_root = (LinearLayout) findViewById(R.id.lay_root);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(CarCircleReplyActivity.this);
            }
        });
        // Draws the initial join, pending or reply icon before the click handler is attached.
        changeCCState();
        head_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Every button action requires Utility.hasToken(); without a token, a dialog
                 // offers to open LoginActivity instead.
                 if(Utility.hasToken()){
                    if (isMember.equals("0")) {
                        // If MyApplication.isCanAddCarCircle allows joining, the state is set to
                        // "1" and stored and drawn before ApplyCircle runs, and ApplyCircle sets
                        // it back to "0" for an unaccepted result. Otherwise it opens
                        // SetMyInfoActivity, flagged with IS_ENTER_CAR_CIRCLE and carrying the
                        // forum id.
                        boolean isCanAddCircle = MyApplication.isCanAddCarCircle;
                        if (isCanAddCircle) {
                            isMember = "1";
                            MyApplication.listCCState.put(forumId, isMember);
                            changeCCState();
                            ApplyCircle apply = new ApplyCircle();
                            apply.execute("" + forumId);
                        } else {
                            // 跳转到设置界面
                            Intent intent = new Intent(CarCircleReplyActivity.this, SetMyInfoActivity.class);
                            intent.putExtra("IS_ENTER_CAR_CIRCLE", true);
                            intent.putExtra("forum_id", forumId);
                            startActivity(intent);
                        }
                    } else if (isMember.equals("1")) {
                        // State "1": only a toast saying the application was submitted and is
                        // awaiting approval.
                        ToastUtil.show(getApplicationContext(), "申请已提交，请等待审核通过");
                    } else {
                        // Any other value, including "2", opens SubmitActivity2 in reply mode with
                        // the forum and post ids.
                        Intent it = new Intent(CarCircleReplyActivity.this, SubmitActivity2.class);
                        it.putExtra("PUBLISH_REPLY", true);
                        it.putExtra("forum_id", forumId);
                        it.putExtra("post_id", postId);
                        startActivity(it);
                    }
                } else {
                    MyDialog myDialog = new MyDialog();
                    // The dialog reference is kept in a field so both buttons can dismiss it and
                    // clear it to null.
                    dialog = myDialog.showMyDialog(CarCircleReplyActivity.this);
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            IntentUtil.start_activity(CarCircleReplyActivity.this, LoginActivity.class);
                        }
                    });

                    myDialog.btn_cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads from page 1, unless a fetch is already running.
                if(!isLoadingNextPage){
                    mPage = 1;
                    getItem(mPage);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(!isLoadingNextPage){
                    // mPage is incremented before the fetch because GetReTask.onPostExecute reads
                    // the field to choose between appending and replacing.
                    mPage++;
                    getItem(mPage);
                }
            }
        });
    }

    private void changeCCState() {
        // Maps isMember to the header icon and label: "0" shows an add icon with "加入" (join), "1"
        // shows "审核中" (under review), and "2" shows an edit icon with "回复" (reply). Null, any
        // other value, or isFromMyTopic leaves the header unchanged.
        log("isMember>>>" + isMember);
        if (!isFromMyTopic) {
            if (isMember != null) {
                if (isMember.equals("0")) {
                    log(">>>>>>" + isMember);
                    head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_add));
                    ((TextView) findViewById(R.id.head_right_text)).setText("加入");
                } else if (isMember.equals("1")) {
                    head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_cc_top_ing));
                    ((TextView) findViewById(R.id.head_right_text)).setText("审核中");
                } else if (isMember.equals("2")) {
                    head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_edit));
                    ((TextView) findViewById(R.id.head_right_text)).setText("回复");
                }
            }
        }
    }

    private void notifyListView() {
        log(".." + list.size() + " " + list.toString());
        // Switches to a white background once the list has rows; this method never switches it
        // back.
        if (list.size() > 0) {
            lay_root.setBackgroundResource(R.drawable.sp_bg_white);
        }
        log("notifyListView" + isFistLoadList + "   " + list.size());
        if (isFistLoadList) {
            adpter.notifyDataSetChanged();
        } else {
            adpter = new ReplyAdpter();
            listView.setAdapter(adpter);
            isFistLoadList = true;
        }
        // Ends the pull-to-refresh indicator after each successful load.
        listView.onRefreshComplete();
    }

    /**
     * Renders the activity's list field directly. getView inflates a new view on each call,
     * without using convertView, and picks the layout by position.
     */
    class ReplyAdpter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        ReplyAdpter() {
            log("ReplyAdpter");
        }

        @Override
        public int getCount() {
            // One row per list entry, with the post header at index 0 included.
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
            log("加载item view ing getView >>>>" + position);
            View view;
            // Position 0 is the post. Its layout adds a reply count and a menu that opens
            // showPoupupWindow with the post.
            if (position == 0) {
                view = inflater.inflate(R.layout.listitem_car_circle_reply_top2, null);
                final ViewTopHolder holder = new ViewTopHolder();
                holder.img_avatar = (ImageView) view.findViewById(R.id.head_img);
                holder.text_title = (TextView) view.findViewById(R.id.name_text);
                holder.text_time = (TextView) view.findViewById(R.id.time_text);
                holder.text_reply = (TextView) view.findViewById(R.id.reply_no_text);
                holder.text_content = (TextView) view.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                holder.audio_play_btn = (AudioPlayButton2) view.findViewById(R.id.audio_play_btn);
                holder.img_more = (ImageView) view.findViewById(R.id.img_more);
                view.setTag(holder);
                
                // Declared final so the click listeners below can capture the row's data.
                final CarReplyInfo2 carReplyInfo = list.get(0);
                
                holder.img_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPoupupWindow(carReplyInfo);
                    }
                });
                // With an empty avatar URL, the layout's own image stays in place.
                if (!TextUtils.isEmpty(carReplyInfo.avatar_url)) {
                    imageLoader.displayImage(ImgURLUtils.getImg120(carReplyInfo.avatar_url), holder.img_avatar,
                            optionsHead, animateFirstListener);
                }
                holder.text_title.setText(carReplyInfo.username);
                holder.text_time.setText(YouLe.formatDate(carReplyInfo.created));
                holder.text_reply.setText(carReplyInfo.replies);
                
                holder.img_avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currenUserId = Utility.mSession.getUserId();
                        // Compares the signed-in user id with the poster's: your own avatar opens
                        // MyInfoActivity, and anyone else's opens UserSpaceActivity with their
                        // username and user id.
                        if (currenUserId.equals(carReplyInfo.user_id)) {
                            IntentUtil.start_activity(CarCircleReplyActivity.this, MyInfoActivity.class);
                        } else {
                            Intent intent = new Intent(CarCircleReplyActivity.this, UserSpaceActivity.class);
                            intent.putExtra("username", carReplyInfo.username);
                            intent.putExtra("user_id", carReplyInfo.user_id);
                            IntentUtil.start_activity(CarCircleReplyActivity.this, intent);
                        }
                    }
                });
                
                // Content, audio and image are each hidden with GONE when empty, so a text-only
                // post takes no space for media.
                if (TextUtils.isEmpty(carReplyInfo.content)) {
                    holder.text_content.setVisibility(View.GONE);
                } else {
                    holder.text_content.setVisibility(View.VISIBLE);
                    holder.text_content.setText(carReplyInfo.content);
                }
                if (TextUtils.isEmpty(carReplyInfo.audio_url)) {
                    holder.audio_play_btn.setVisibility(View.GONE);
                } else {
                    holder.audio_play_btn.setVisibility(View.VISIBLE);
                    // audio_time is concatenated with an empty string so that it is passed as
                    // text.
                    holder.audio_play_btn.play(carReplyInfo.audio_url, carReplyInfo.audio_time + "");
                }
                
                if (TextUtils.isEmpty(carReplyInfo.image_url)) {
                    holder.img_thumbnail.setVisibility(View.GONE);
                } else {
                    holder.img_thumbnail.setVisibility(View.VISIBLE);
                    holder.img_thumbnail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap opens the image_url itself, not the sized URL that the
                            // thumbnail loads.
                            IntentUtil.start_to_img(CarCircleReplyActivity.this, carReplyInfo.image_url);
                        }
                    });
                    // setImageSize takes the view together with the first two image_size entries
                    // cast to int, and returns the URL that is then loaded. When image_url is set,
                    // image_size must therefore hold at least two values.
                    String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail,(int)carReplyInfo.image_size[0],(int)carReplyInfo.image_size[1], carReplyInfo.image_url);
                    log("qiniu 计算后的图片的大小  " + img_url_qn);
                    imageLoader.displayImage(img_url_qn,holder.img_thumbnail, options, animateFirstListener);
                }
            } else {
                // Every later position is a reply and uses the reply layout, which has no reply
                // count.
                view = inflater.inflate(R.layout.listitem_car_circle_reply2, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.img_avatar = (ImageView) view.findViewById(R.id.head_img);
                viewHolder.text_title = (TextView) view.findViewById(R.id.name_text);
                viewHolder.text_time = (TextView) view.findViewById(R.id.time_text);
                viewHolder.text_content = (TextView) view.findViewById(R.id.text_content);
                viewHolder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                viewHolder.audio_play_btn = (AudioPlayButton2) view.findViewById(R.id.audio_play_btn);
                viewHolder.img_more = (ImageView) view.findViewById(R.id.img_more);
                view.setTag(viewHolder);

                final CarReplyInfo2 carReplyInfo = list.get(position);
                // A new YLSession is built per row to read the signed-in user's id. Only the
                // user's own replies get a menu, which opens showPoupupWindowComment; for other
                // users' replies the menu is set INVISIBLE, which keeps its space in the row.
                YLSession mSession = new YLSession(CarCircleReplyActivity.this);
                if (carReplyInfo.user_id.equals(mSession.getMe().getUserId())) {
                    viewHolder.img_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPoupupWindowComment(carReplyInfo);
                        }
                    });
                } else {
                    viewHolder.img_more.setVisibility(View.INVISIBLE);
                }

                viewHolder.text_time.setText(YouLe.formatDate(carReplyInfo.created));
                if (!TextUtils.isEmpty(carReplyInfo.avatar_url)) {
                    imageLoader.displayImage(ImgURLUtils.getImg120(carReplyInfo.avatar_url), viewHolder.img_avatar, optionsHead, animateFirstListener);
                }

                viewHolder.img_avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currenUserId = Utility.mSession.getUserId();
                        if (currenUserId.equals(carReplyInfo.user_id)) {
                            IntentUtil.start_activity(CarCircleReplyActivity.this, MyInfoActivity.class);
                        } else {
                            Intent intent = new Intent(CarCircleReplyActivity.this, UserSpaceActivity.class);
                            intent.putExtra("username", carReplyInfo.username);
                            intent.putExtra("user_id", carReplyInfo.user_id);
                            IntentUtil.start_activity(CarCircleReplyActivity.this, intent);
                        }
                    }
                });
                // With an empty username, the layout's default text stays in place.
                if (!TextUtils.isEmpty(carReplyInfo.username)) {
                    viewHolder.text_title.setText(carReplyInfo.username);
                }
                if (TextUtils.isEmpty(carReplyInfo.content)) {
                    viewHolder.text_content.setVisibility(View.GONE);
                } else {
                    viewHolder.text_content.setVisibility(View.VISIBLE);
                    viewHolder.text_content.setText(carReplyInfo.content);
                }
                if (TextUtils.isEmpty(carReplyInfo.audio_url)) {
                    viewHolder.audio_play_btn.setVisibility(View.GONE);
                } else {
                    viewHolder.audio_play_btn.setVisibility(View.VISIBLE);
                    viewHolder.audio_play_btn.play(carReplyInfo.audio_url, carReplyInfo.audio_time + "");
                }
                
                if (TextUtils.isEmpty(carReplyInfo.image_url)) {
                    viewHolder.img_thumbnail.setVisibility(View.GONE);
                } else {
                    viewHolder.img_thumbnail.setVisibility(View.VISIBLE);
                    viewHolder.img_thumbnail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.start_to_img(CarCircleReplyActivity.this, carReplyInfo.image_url);
                        }
                    });
                    
                    String img_url_qn = ImageSizeUtils.setImageSize(viewHolder.img_thumbnail,(int)carReplyInfo.image_size[0],(int)carReplyInfo.image_size[1], carReplyInfo.image_url);
                    log("qiniu 计算后的图片的大小  " + img_url_qn);
                    imageLoader.displayImage(img_url_qn, viewHolder.img_thumbnail, options, animateFirstListener);
                }
            }
            return view;
        }
    }
    
    /**
     * Views of one reply row, stored as the row's tag.
     */
    static class ViewHolder {
        public ImageView img_avatar;
        public TextView  text_title;
        public TextView  text_time;
        public TextView  text_content;
        AudioPlayButton2 audio_play_btn;
        ImageView        img_thumbnail;
        ImageView        img_more;
        ImageView        img_reply;
    }
    
    /**
     * Views of the post header row, which adds the reply-count text.
     */
    static class ViewTopHolder {
        ImageView img_avatar;
        TextView  text_title;
        TextView  text_time;
        TextView  text_reply;
        TextView  text_content;
        AudioPlayButton2 audio_play_btn;
        ImageView        img_thumbnail;
        ImageView        img_more;
    }
    
    private void showPoupupWindow(CarReplyInfo2 data) {
        // Dismisses any open pop-up so that only one is shown at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Stored for shareOnClick, which receives only an action string from the pop-up.
        currentData = data;
        popupWindow = new PopupShare(this, shareOnClick, data.content, data.image_url, data.uri);
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        // A favorite value of "1" turns the favourite entry into "取消收藏" (remove favourite) with
        // the matching icon.
        if (data.favorite.equals("1")) {
            popupWindow.text_share_fav.setText("取消收藏");
            popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
        }
        YLSession mSession = new YLSession(getApplicationContext());
        // The "top" entry, which shareOnClick handles as deleting the post, is visible only when
        // the signed-in user wrote the post; for others it is INVISIBLE.
        if (data.user_id.equals(mSession.getMe().getUserId())) {
            popupWindow.img_share_top.setVisibility(View.VISIBLE);
            popupWindow.text_share_top.setVisibility(View.VISIBLE);
        } else {
            popupWindow.img_share_top.setVisibility(View.INVISIBLE);
            popupWindow.text_share_top.setVisibility(View.INVISIBLE);
        }
        popupWindow.setCarCircleDel();
    }
    
    private void log(String msg) {
        LogUtil.d(TAG, msg);
    }
    
    private void showShare(boolean silent, String platform,CarReplyInfo2 carReplyInfo) {
        StringBuffer buff = new StringBuffer();
        // Keeps at most the first 120 characters of the content. A 200-character text is cut to
        // 120 with nothing appended, while a 30-character text gets two spaces appended. The URI
        // follows directly after either.
        String content = carReplyInfo.content.length()>120 ? carReplyInfo.content.substring(0, 120):carReplyInfo.content+"  " ;
        String uri = carReplyInfo.uri;
        // Builds "#key# " + content + uri, where key is the share_key string; the key is also
        // passed as the title, along with the image URL.
        String s = buff.append("#"+getResources().getString(R.string.share_key)+"# ")
                .append(content)
                .append(uri)
               .toString();
        ShareDataUtils.showShare(getApplicationContext(), silent, platform,getResources().getString(R.string.share_key) ,s,carReplyInfo.image_url);
    }
    
    private void showPoupupWindowComment(CarReplyInfo2 data) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        
        // No share callback and an empty URI are passed: this menu only deletes a reply.
        popupWindow = new PopupShare(this, null, data.content, data.image_url, "");
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        popupWindow.setDel();
        // In this menu, the favourite slot acts as the delete button.
        popupWindow.img_share_fav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    // The pop-up closes before the delete request starts.
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Deletes the reply by its post_id; on success it reloads page 1 and shows "删除成功"
                // (deleted).
                new HostSpaceUtil().deleteCarCircleTopic(CarCircleReplyActivity.this, data.post_id, new HostSpaceUtil.HostSpaceMethod() {
                    
                    @Override
                    public void succes() {
                        mPage = 1;
                        getItem(1);
                        ToastUtil.showToast(getApplicationContext(), "删除成功!");
                    }
                });
            }
        });
    }

    /**
     * 申请加入车友圈
     */
    public class ApplyCircle extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The forum id arrives as the first parameter; YouLe.applyCarCircle returns the raw
            // response string.
            String forumId = params[0];
            return YouLe.applyCarCircle(CarCircleReplyActivity.this, forumId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the activity's forumId field, not the local variable in doInBackground.
            log("申请加入：" + forumId + "  ：" + result + " ");
            if (!OtherUtil.isNullOrEmpty(result)) {
                // A result starting with "999" or equal to "401" is shown as a successful
                // application.
                if (result.startsWith("999") || result.equals("401")) {
                    ToastUtil.show(CarCircleReplyActivity.this, R.string.apply_success);
                } else if (result.equals("user profile must be filled out completely")) {
                    // 请先完善个人资料
                    ToastUtil.show(CarCircleReplyActivity.this, R.string.please_com);
                    Intent it = new Intent(CarCircleReplyActivity.this, SetMyInfoActivity.class);
                    // An incomplete-profile reply opens SetMyInfoActivity with request code 80.
                    startActivityForResult(it, 80);
                } else if (result.equals("duplicated forum member request ")) {
                    ToastUtil.show(CarCircleReplyActivity.this, "已提交了申请，请耐等待！");
                }

            } else {
                // Reached when the result is null or empty.
                ToastUtil.showToast(CarCircleReplyActivity.this, result);
            }
            // Any result other than a "999" prefix, "401" or the duplicate-request message resets
            // the state to "0" in both the field and listCCState and redraws the header, so the
            // user can apply again. For example, the incomplete-profile reply reverts, while a
            // duplicate request keeps "1".
            if (OtherUtil.isNullOrEmpty(result) || !(result.startsWith("999") || result.equals("401")
                    || result.equals("duplicated forum member request "))) {
                isMember = "0";// 申请没有提交成功，可以再次申请
                MyApplication.listCCState.put(forumId, isMember);
                changeCCState();
            }
        }
    }
    
    /**
     * Receives the action string chosen in showPoupupWindow's menu and matches it by suffix.
     * "SHARE_FAV" toggles the favourite for currentData, "SHARE_TOP" deletes the post and closes
     * the screen, and any other value only dismisses the pop-up.
     */
    PopupShare.ShareOnClick shareOnClick = new PopupShare.ShareOnClick() {
        public void onClick(String plat) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            Activity act = CarCircleReplyActivity.this;
            if (plat.endsWith("SHARE_FAV")) {
                if (act != null) {
                    // 请求服务器
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // A favorite value other than "0" means this tap removes the
                            // favourite, so a removal toast is shown before the request.
                            if (!currentData.favorite.equals("0")) {
                                ToastUtil.showToast(MyApplication.mContext, "取消收藏");
                            }
                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            // Sends the post id with the value "2" through YouLe.postFAV.
                            return YouLe.postFAV(MyApplication.mContext, currentData.post_id, "2");
                        }
                        
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            log(">>>" + s);
                            if (!OtherUtil.isNullOrEmpty(s)) {
                                if (s.startsWith("999")) {
                                    try {
                                        // Strips the three-character "999" prefix, then reads
                                        // "favorite": "1" means the post is now a favourite, and
                                        // any other value means it was removed.
                                        JSONObject json = new JSONObject(s.substring(3));
                                        String status = json.getString("favorite");
                                        if (status.equals("1")) {
                                            ToastUtil.showToast(MyApplication.mContext, "收藏成功");
                                        } else {
                                            ToastUtil.showToast(MyApplication.mContext, "取消成功");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Reloads page 1 so the favourite flag in the list is
                                    // refreshed; this runs even when JSON parsing fails.
                                    mPage = 1;
                                    getItem(mPage);
                                }
                            }
                        }
                    }.execute();
                }
            } else if (plat.endsWith("SHARE_TOP")) {
                new HostSpaceUtil().deleteCarCircleTopic(act, currentData.post_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                        // Deleting the post leaves nothing to show, so the screen closes.
                        CarCircleReplyActivity.this.finish();
                    }
                });
            }
        }
    };

    private PlatformActionListener paListener = new PlatformActionListener() {
        // Reports the outcome to handler as a Message: arg1 1 on completion, 2 on error.
        // Cancellation sends nothing.
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            Message msg = new Message();
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }

        public void onError(Platform plat, int action, Throwable t) {
            Log.e("test", "PlatformActionListener error:" + t.toString());
            Message msg = new Message();
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }

        public void onCancel(Platform plat, int action) {

        }
    };
    
    /**
     * Created while the activity is constructed, so messages are handled on that thread. arg1 1
     * shows share_ok, 2 shows share_error, and any other value is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 成功或失败的toast
            if (msg.arg1 == 1) {
                ToastUtil.show(CarCircleReplyActivity.this, R.string.share_ok);
            }
            if (msg.arg1 == 2) {
                ToastUtil.show(CarCircleReplyActivity.this, R.string.share_error);
            }
        }
    };
    
    /**
     * Loads one page of replies. The page number is the only parameter, and the result is null for
     * an empty response, a response without the "999" prefix, or a JSON error.
     */
    private class GetReTask extends AsyncTask<Integer, Void, List<CarReplyInfo2>> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the flag so the pull and scroll listeners are not left blocked.
            isLoadingNextPage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingNextPage = true;
        }

        @Override
        protected List<CarReplyInfo2> doInBackground(Integer... params) {
            String res = YouLe.getReplyList(CarCircleReplyActivity.this, postId, params[0]);
            List<CarReplyInfo2> tList = null;
            if (!OtherUtil.isNullOrEmpty(res)) {
                if (res.startsWith("999")) {
                    try {
                        // Strips the three-character prefix; the "posts" string is then parsed
                        // with fastjson into CarReplyInfo2 objects.
                        JSONObject jsonObj = new JSONObject(res.substring(3));
                        String data = jsonObj.getString("posts");
                        tList = com.alibaba.fastjson.JSONObject.parseArray(data, CarReplyInfo2.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tList;
        }
        
        @Override
        protected void onPostExecute(List<CarReplyInfo2> replies) {
            super.onPostExecute(replies);
            isLoadingNextPage = false;
            // The decision reads the mPage field, not the page that was requested. Page 1 replaces
            // the list. A later page appends, so a list of 20 entries plus a 10-item page becomes
            // 30. Appending to an empty list instead rolls mPage back.
            if (replies != null &&replies.size()>0) {
                log("s null" + replies.size());
                if (mPage == 1) {
                    list = replies;
                    notifyListView();
                } else {
                    if (list.size() == 0) {
                        mPage--;
                        listView.onRefreshComplete();
                    } else {
                        list.addAll(replies);
                        notifyListView();
                    }
                }
            } else {
                log("s null ");
                if (mPage > 1) {
                    mPage--;
                }
                listView.onRefreshComplete();
            }
        }
    }
}
