/*
 * Shows one car forum as a list of topics under a header with a background image, member count and
 * membership state, and loads more topics as the user scrolls. onResume starts ForumTask for page
 * 1; ForumTask parses the "999"-prefixed response into a CarForum, then either replaces or appends
 * to the shared list and refreshes ForumAdapter, while the last-item listener asks for the next
 * page. The membership code isMember ("0", "1", "2") is stored in MyApplication.listCCState by
 * forum id: changeCCState reads it to set the header icons, and the header button either applies
 * (ApplyCircle), tells the user to wait, or opens the post editor. Each row's more button opens a
 * share popup whose favorite and delete actions reload page 1.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PopupShare;
import cn.teltebex.view.ScrollTopListView;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.CarCircleDetilItem;
import cn.teltebex.wenling.managerData.info.CarForum;
import cn.teltebex.wenling.managerData.inter.OnLastItemVisibleListener;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleListActivity2 extends BaseActivity {
    private static final String TAG = "CarListActivity3";

    private ForumAdapter adapter;
    private CarForum carInfo = null;
    private ImageView head_left, head_right;
    private TextView head_title;
    private ScrollTopListView listview;
    private String forumId, forumName;
    /**
     * Topics the adapter shows. Page 1 replaces this reference with the parsed topics and later
     * pages append to it, so adapter row i is list.get(i).
     */
    private List<CarCircleDetilItem> list = new ArrayList<CarCircleDetilItem>();
    /**
     * Page number sent with each request. The scroll listener increments it first, and ForumTask
     * steps it back when that page comes back with no topics, so the next scroll asks for the same
     * page again.
     */
    private int mPage = 1;// 当前页
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options, optionsBig, optionsHead;
    private String isAddtheCircle;
    /**
     * Set in ForumTask.onPreExecute and cleared on completion or cancel. The last-item listener
     * skips while it is true, so reaching the end of the list again during a load does not start a
     * second task.
     */
    public boolean isLoadingNextPage = false;
    /**
     * Starts as the intent's "member" extra and is overwritten from MyApplication.listCCState by
     * changeCCState on each resume and after each membership change.
     */
    String isMember;
    private String bg_img_url;
    public ImageView bg_car_logo_img;
    public ImageView img_cc_state;
    LinearLayout lay_root;
    Dialog dialog;
    /**
     * The loading dialog is created and dismissed only while this is true. It is cleared once a
     * response parses into a CarForum, so later pages and reloads run without the dialog.
     */
    boolean isFirst = true;
    /**
     * Reset at the start of each request and set when a later page returns no topics.
     */
    boolean isLastPage = false;
    View viewListViewTOP;
    TextView text_total_members;
    /**
     * Handles the share popup's buttons by the suffix of plat. "SHARE_FAV" toggles the favorite on
     * currentData's post, and "SHARE_TOP" deletes that post through HostSpaceUtil. Both reload
     * page 1 on success, so the rows show the new state. The popup is dismissed before either
     * action.
     */
    PopupShare.ShareOnClick shareOnClick = new PopupShare.ShareOnClick() {
        @Override
        public void onClick(String plat) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            final Activity activity = CarCircleListActivity2.this;
            if (plat.endsWith("SHARE_FAV")) {
                if (activity != null) {
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // A favorite value other than "0" means the post is currently
                            // favorited, so this tap removes it and the toast is shown before the
                            // request.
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
                            // currentData was set by showPoupupWindow when the popup was opened,
                            // so the request uses the post whose more button was tapped.
                            return YouLe.postFAV(MyApplication.mContext, currentData.post_id, "2");
                        }

                        @Override
                        protected void onPostExecute(final String s) {
                            super.onPostExecute(s);
                            log(">>>" + s);
                            // Only a "999" prefix counts as success, and the JSON starts after
                            // those three characters. For example, "999{\"favorite\":\"1\"}"
                            // yields favorite "1" and the success toast.
                            if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                                try {
                                    JSONObject favJo = new JSONObject(s.substring(3));
                                    String fav_state = favJo.getString("favorite");
                                    if (fav_state.equals("1")) {
                                        ToastUtil.showToast(MyApplication.mContext, "收藏成功");
                                    } else {
                                        ToastUtil.showToast(MyApplication.mContext, "取消成功");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reload runs even if the JSON could not be read, because the
                                // prefix already showed the request succeeded and the rows'
                                // favorite flags must be refreshed.
                                mPage = 1;
                                getItems(mPage);
                            }
                        }
                    }.execute();
                }
            } else if (plat.endsWith("SHARE_TOP")) {
                // On a successful delete, page 1 is reloaded so the removed post drops out of the
                // list.
                new HostSpaceUtil().deleteCarCircleTopic(activity, currentData.post_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                        mPage = 1;
                        getItems(mPage);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carlist_content2);
        Intent intent = getIntent();
        forumName = intent.getStringExtra("CarCircleName");
        forumId = intent.getStringExtra("FORUMID");
        bg_img_url = intent.getStringExtra("image_url");
        // Kept globally because the item click handler passes GlobalData.forumId, not the field,
        // to the reply screen.
        GlobalData.forumId = forumId;
        isMember = intent.getStringExtra("member");
        // Must run before the adapter is attached, because it finds listview. It also finds
        // head_right and img_cc_state, which changeCCState needs in onResume.
        initView();

        // Three option sets are used: optionsBig for the header background, options for post
        // thumbnails, and optionsHead for avatars drawn rounded with radius 90. All use RGB_565,
        // which takes two bytes per pixel instead of four.
        optionsBig = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_big_noword)
                .showImageForEmptyUri(R.drawable.img_loading_big_noword)
                .showImageOnFail(R.drawable.img_loading_failed_noword)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading)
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
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The adapter reads the activity's list field on every call, so when ForumTask reassigns
        // list, the new rows show after notifyDataSetChanged.
        adapter = new ForumAdapter();
        listview.setAdapter(adapter);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads from page 1, for example after SubmitActivity2 or
        // SetMyInfoActivity. changeCCState then picks up whatever state listCCState currently
        // holds for this forum.
        mPage = 1;
        getItems(mPage);
        changeCCState();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header background is loaded at its 640 size through the large placeholder and
        // failure images.
        imageLoader.displayImage(ImgURLUtils.getImg640(bg_img_url), bg_car_logo_img, optionsBig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * The parameter shadows the field, and its value is sent as a string page number. With no 3G
     * or Wi-Fi connection, only a toast is shown and no task starts.
     */
    private void getItems(int mPage) {
        if (OtherUtil.is3gWifi(this)) {
            log("page" + mPage);
            new ForumTask().execute(forumId, "" + mPage);
        } else {
            ToastUtil.show(this, R.string.net_no);
        }
    }

    private void initView() {
        lay_root = (LinearLayout) findViewById(R.id.lay_root);
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText(forumName);
        log("isMember>>>" + isMember);

        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(CarCircleListActivity2.this);
            }
        });

        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasToken()) {
                    // For "0", when MyApplication.isCanAddCarCircle allows it, the state is marked
                    // pending in both the shared map and the header before ApplyCircle runs, and
                    // ApplyCircle reverts it if the server does not accept. Otherwise
                    // SetMyInfoActivity opens with the forum id and the IS_ENTER_CAR_CIRCLE flag.
                    if (isMember.equals("0")) {
                        boolean isCanAddCircle = MyApplication.isCanAddCarCircle;
                        if (isCanAddCircle) {
                            isMember = "1";
                            MyApplication.listCCState.put(forumId,
                                    isMember);
                            changeCCState();
                            new ApplyCircle().execute("" + forumId);
                        } else {
                            Intent intent = new Intent(CarCircleListActivity2.this, SetMyInfoActivity.class);
                            intent.putExtra("IS_ENTER_CAR_CIRCLE", true);
                            intent.putExtra("forum_id", forumId);
                            IntentUtil.start_activity(CarCircleListActivity2.this, intent);
                        }
                    } else if (isMember.equals("1")) {
                        ToastUtil.show(getApplicationContext(), "申请已提交，请等待审核通过!");
                    } else {
                        Intent it = new Intent(CarCircleListActivity2.this, SubmitActivity2.class);
                        it.putExtra("addpost", "publish");
                        it.putExtra("PUBLISH_TOPIC", true);

                        it.putExtra("forum_id", forumId);
                        startActivityForResult(it, 8080);

                    }
                } else {
                    // The dialog is kept in the field so both button handlers can dismiss it and
                    // clear it.
                    MyDialog myDialog = new MyDialog();
                    dialog = myDialog.showMyDialog(CarCircleListActivity2.this);
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            IntentUtil.start_activity(CarCircleListActivity2.this, LoginActivity.class);
                        }
                    });
                    myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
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

        listview = (ScrollTopListView) findViewById(R.id.listview);
        // The header view holds the background image, the state icon and the member count. It is
        // passed to addTop together with lay_bg_logo, and as a list header it shifts item
        // positions by one.
        viewListViewTOP = LayoutInflater.from(this).inflate(R.layout.listitem_carlist_content_top3, null);

        bg_car_logo_img = (ImageView) viewListViewTOP.findViewById(R.id.bg_car_logo_img);
        img_cc_state = (ImageView) viewListViewTOP.findViewById(R.id.img_cc_state);
        text_total_members = (TextView) viewListViewTOP.findViewById(R.id.text_total_members);
        RelativeLayout lay_bg_logo = (RelativeLayout) viewListViewTOP.findViewById(R.id.lay_bg_logo);
        listview.addTop(viewListViewTOP, lay_bg_logo);
        img_cc_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarCircleListActivity2.this, CarMemberListActivity.class);
                intent.putExtra("forum_id", forumId);
                IntentUtil.start_activity(CarCircleListActivity2.this, intent);
            }
        });

        // When the last item shows, the page number goes up by one and the next page is requested,
        // unless a load is already running.
        listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoadingNextPage) {
                    mPage += 1;
                    log("开始加载下一页啦！" + mPage);
                    getItems(mPage);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("postion" + position);
                // Position 0 is the header view, so topics start at position 1 and map to list
                // index position - 1. For example, position 3 opens list.get(2).
                if (position > 0) {
                    Intent it = new Intent(CarCircleListActivity2.this, CarCircleReplyActivity.class);
                    it.putExtra("member", isMember);
                    it.putExtra("forum_id", GlobalData.forumId);
                    it.putExtra("post_id", list.get(position - 1).post_id);
                    IntentUtil.start_activity(CarCircleListActivity2.this, it);
                }
            }
        });
    }

    CarCircleDetilItem currentData;

    /**
     * Dismisses any open popup, then records the post in currentData for shareOnClick. The
     * favorite button is relabelled as cancel when favorite is "1". The delete option shows only
     * when the post's user_id matches the session user; INVISIBLE keeps its space in the layout.
     */
    private void showPoupupWindow(CarCircleDetilItem data) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        currentData = data;

        popupWindow = new PopupShare(this, shareOnClick, data.content, data.image_url, data.uri);
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root),
                Gravity.BOTTOM, 0, 0);
        if (data.favorite.equals("1")) {
            popupWindow.text_share_fav.setText("取消收藏");
            popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
        }
        if (data.user_id.equals(new YLSession(getApplicationContext()).getMe().getUserId())) {
            popupWindow.img_share_top.setVisibility(View.VISIBLE);
            popupWindow.text_share_top.setVisibility(View.VISIBLE);
        } else {
            popupWindow.img_share_top.setVisibility(View.INVISIBLE);
            popupWindow.text_share_top.setVisibility(View.INVISIBLE);
        }
        popupWindow.setCarCircleDel();

    }

    /**
     * Holds a row's subviews in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView avatar_img;
        TextView title_text;
        TextView time_text;
        TextView reply_text;
        TextView content_text;
        ImageView img_thumbnail;
        AudioPlayButton2 audio_play_btn;
        ImageView img_more;
        View img_thumbnail_empty;
    }

    private class ForumAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());

        @Override
        public int getCount() {
            // Counts topics only; the header view added by addTop is not part of this count.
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
            log("当前位置" + position + " " + list.size());
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.listitem_car_list_content2, null);
                holder = new ViewHolder();
                holder.avatar_img = (ImageView) convertView
                        .findViewById(R.id.head_img);
                holder.title_text = (TextView) convertView
                        .findViewById(R.id.name_text);
                holder.time_text = (TextView) convertView
                        .findViewById(R.id.time_text);
                holder.reply_text = (TextView) convertView
                        .findViewById(R.id.text_reply_noo);
                holder.content_text = (TextView) convertView
                        .findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) convertView
                        .findViewById(R.id.img_thumbnail);
                holder.audio_play_btn = (AudioPlayButton2) convertView
                        .findViewById(R.id.audio_play_btn);
                holder.img_more = (ImageView) convertView
                        .findViewById(R.id.img_more);
                holder.img_thumbnail_empty = convertView
                        .findViewById(R.id.img_thumbnail_empty);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Listeners are set again on every bind, because a recycled row would otherwise keep
            // the handlers for the item it showed before. info is captured final for them.
            final CarCircleDetilItem info = list.get(position);

            holder.img_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPoupupWindow(info);
                }
            });

            holder.title_text.setText(info.username);
            holder.time_text.setText(YouLe.formatDate(info.created));
            holder.reply_text.setText(info.replies);

            holder.avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId();
                    // Tapping your own avatar opens MyInfoActivity. Any other user's avatar opens
                    // UserSpaceActivity with that user's name and id.
                    if (currenUserId
                            .equals(info.user_id)) {
                        IntentUtil.start_activity(CarCircleListActivity2.this,
                                MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(CarCircleListActivity2.this,
                                UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(CarCircleListActivity2.this,
                                intent);
                    }
                }
            });
            // Content is hidden when it is empty or the literal string "null".
            if (OtherUtil.isEmpty(info.content)
                    || info.content.equals("null")) {
                holder.content_text.setVisibility(View.GONE);
            } else {
                holder.content_text.setVisibility(View.VISIBLE);
                String s = "";
                // Text over 65 characters is cut to 60 and eight dots are added. For example, 70
                // characters shows as 68 (60 plus 8 dots), while 61 to 65 characters show in full.
                if (info.content.length() > 65) {
                    s = info.content.substring(0, 60) + "........";
                } else {
                    s = s + info.content;
                }
                holder.content_text.setText(s);
            }

            // The audio button shows only when an audio URL exists, and it gets the URL and the
            // duration as a string.
            if (TextUtils.isEmpty(info.audio_url)) {
                holder.audio_play_btn.setVisibility(View.GONE);
            } else {
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url, info.audio_time + "");
            }
            // With no image, the thumbnail is GONE but the empty placeholder stays INVISIBLE and
            // keeps its space. With an image, both are made visible again, since a recycled row
            // may have hidden them.
            if (TextUtils.isEmpty(info.image_url)) {
                holder.img_thumbnail.setVisibility(View.GONE);
                holder.img_thumbnail_empty.setVisibility(View.INVISIBLE);

            } else {
                holder.img_thumbnail_empty.setVisibility(View.VISIBLE);
                holder.img_thumbnail.setVisibility(View.VISIBLE);
                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_to_img(CarCircleListActivity2.this, info.image_url);
                    }
                });

                // The stored width and height from image_size[0] and [1] are cast to int.
                // setImageSize uses them with the view, and the URL it returns is the one that is
                // loaded.
                String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int) info.image_size[0],
                        (int) info.image_size[1], info.image_url);
                log("qiniu 计算后的图片的大小  " + img_url_qn);
                imageLoader.displayImage(img_url_qn, holder.img_thumbnail,
                        options, animateFirstListener);
            }

            // An empty avatar URL sets the default drawable explicitly, so a recycled row does not
            // keep the previous user's avatar.
            if (TextUtils.isEmpty(info.avatar_url)) {
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            } else {
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url), holder.avatar_img,
                        optionsHead, animateFirstListener);
            }
            return convertView;
        }
    }

    /**
     * Fetches one page of topics: params[0] is the forum id and params[1] is the page number as a
     * string.
     */
    private class ForumTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoadingNextPage = false;
            // The dialog exists only while isFirst is set, so it is dismissed only then.
            if (isFirst) {
                dialog.hide();
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String forumID = "";
            String page = "";
            // Cleared on the background thread at the start of every request.
            isLastPage = false;
            forumID = params[0];
            page = params[1];
            return YouLe.getForumsTopic(CarCircleListActivity2.this,
                    forumID, page);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFirst) {
                dialog = LoadingDialog.show(CarCircleListActivity2.this);
            }
            isLoadingNextPage = true;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isLoadingNextPage = false;
            if (!TextUtils.isEmpty(s) && s.startsWith("999")) {

                // The payload after "999" goes to YouLe.jsonForumTopic, whose return value is not
                // used here, and is then parsed with fastjson into CarForum.
                YouLe.jsonForumTopic(s.substring(3));
                carInfo = com.alibaba.fastjson.JSONObject.parseObject(s.substring(3),
                        CarForum.class);
                if (carInfo != null) {
                    // This checks the field's value when the response arrives, not the page that
                    // was requested. Page 1 replaces the list whenever topics is not null.
                    if (mPage == 1) {
                        if (carInfo.topics != null) {
                            list = carInfo.topics;
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (carInfo.topics != null) {
                            // A later page with empty or null topics steps mPage back and marks
                            // the last page, leaving the list unchanged.
                            if (carInfo.topics.size() == 0) {
                                mPage -= 1;
                                isLastPage = true;
                            } else {
                                list.addAll(carInfo.topics);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            mPage -= 1;
                            isLastPage = true;
                        }
                    }
                }
            }
            log("当前的数量" + list.size());
            // The gray background is applied once at least one topic is present.
            if (list.size() > 0) {
                lay_root.setBackgroundResource(R.drawable.sp_bg_gray);
            }
            if (isFirst) {
                dialog.hide();
                dialog.dismiss();
                dialog = null;
            }
            if (carInfo != null) {
                // Reads the approved member count from carInfo.forum. Clearing isFirst here means
                // the loading dialog is shown only until the first response that parses.
                text_total_members.setText(carInfo.forum.total_approved_members);//获取总的成员数目
                isFirst = false;

                if (isLastPage) {
                }
                // The footer is hidden after every response that parses.
                listview.getView_foot().setVisibility(View.GONE);
                if (list.size() == 0) {
                }

            }

        }

    }

    // 申请加入车圈
    public class ApplyCircle extends AsyncTask<String, Void, String> {
        /**
         * params[0] is the forum id to apply for.
         */
        @Override
        protected String doInBackground(String... params) {
            String forumId = "";
            forumId = params[0];
            return YouLe.applyCarCircle(CarCircleListActivity2.this, forumId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The log uses the activity's forumId field, because the local one exists only in
            // doInBackground.
            log("申请加入：" + forumId + "  ：" + result + " ");
            if (!OtherUtil.isNullOrEmpty(result)) {
                // A "999" prefix or exactly "401" counts as accepted. An incomplete-profile reply
                // opens SetMyInfoActivity with request code 80, and a duplicate-request reply
                // shows a wait toast. All of these match whole strings exactly, including the
                // trailing space.
                if (result.startsWith("999")
                        || result.equals("401")) {
                    ToastUtil.show(CarCircleListActivity2.this,
                            R.string.apply_success);
                } else if (result
                        .equals("user profile must be filled out completely")) {
                    ToastUtil.show(CarCircleListActivity2.this, R.string.please_com);
                    startActivityForResult(new Intent(CarCircleListActivity2.this, SetMyInfoActivity.class), 80);

                } else if (result
                        .equals("duplicated forum member request ")) {
                    ToastUtil.show(CarCircleListActivity2.this,
                            "已提交了申请，请耐等待！");

                }
            } else {
                ToastUtil.showToast(CarCircleListActivity2.this, result);

            }
            // Unless the reply was accepted or a duplicate, the code goes back to "0" in both the
            // field and the shared map, and the header is redrawn. For example, an
            // incomplete-profile or empty reply shows "加入" again, so the user can apply again.
            if (OtherUtil.isNullOrEmpty(result) || !(result.startsWith("999") || result.equals("401")
                    || result.equals("duplicated forum member request "))) {
                isMember = "0";// 申请没有提交成功，可以再次申请
                MyApplication.listCCState.put(forumId, isMember);
                changeCCState();
            }
        }
    }

    /**
     * Reads the code stored for this forum and sets matching icons and header text for "0", "1"
     * and "2". Any other value leaves the header as it was.
     */
    private void changeCCState() {
        isMember = MyApplication.listCCState.get(forumId);
        log("isMember>>>" + isMember);
        if (isMember.equals("0")) { //未加入
            log(">>>>>>" + isMember);
            head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_add));
            ((TextView) findViewById(R.id.head_right_text)).setText("加入");
            img_cc_state.setImageDrawable(getResources().getDrawable(R.drawable.img_cc_add));
        } else if (isMember.equals("1")) {//已提交
            head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_cc_top_ing));
            ((TextView) findViewById(R.id.head_right_text)).setText("审核中");
            img_cc_state.setImageDrawable(getResources().getDrawable(R.drawable.img_cc_ing));
        } else if (isMember.equals("2")) {//已加入
            head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_edit));
            ((TextView) findViewById(R.id.head_right_text)).setText("发帖");
            img_cc_state.setImageDrawable(getResources().getDrawable(R.drawable.img_cc_ed));
        }
    }

    /**
     * Sends debug output through LogUtil under this class's TAG.
     */
    private void log(String msg) {
        LogUtil.d(TAG, msg);
    }
}
