/*
 * Shows one forum topic and its replies in a pull-to-refresh list, with the topic itself as a
 * header row above the replies. onCreate reads the topic from the launching intent and builds the
 * adapter, and onResume starts HostSpaceDetailTask. That task fetches a page of replies in the
 * background, parses them and swaps them into the shared list before the adapter is notified.
 * Menus opened from a row's more button send favourite, pin, delete and comment-delete requests;
 * favourite, pin and comment-delete reload page 1 on success, while deleting the topic closes the
 * screen. Server replies count as successful only when they start with "999", and the JSON body
 * follows those three characters.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;
import cn.teltebex.wenling.managerData.info.HostTopicInfo2;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ShareDataUtils;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostTopicDetailActivity extends BaseActivity {
    private static final String TAG = "HostSpaceDetailActivity";
    private ImageView head_left;
    private ImageView head_right;
    private TextView head_title;
    /**
     * Replies currently shown. Each finished fetch replaces the whole list rather than appending
     * to it, and the adapter reads it with an offset of one for the header row.
     */
    private List<HostTopicInfo2> list = new ArrayList<HostTopicInfo2>();
    private PullToRefreshListView listView;
    private HostSpaceDetailAdapter adapter;
    /**
     * text_top and sticky are written only by the confirm-and-pin helpers, after a successful
     * request.
     */
    TextView text_top;
    String sticky;

    /**
     * Topic passed in by the caller. It drives the header row and is also the object the topic
     * menu edits through currentData.
     */
    HostSpaceListData info_HostSpaceListData;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * options is used for post images and optionsHead for avatars, which are drawn with rounded
     * corners.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;

    /**
     * Page number that onResume sends with the reply request, while actions that change data
     * request page 1 explicitly.
     */
    private int mPage;
    private String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_detail);
        // The caller must supply a HostSpaceListData under "HOSTINFODETAIL". topicId is read from
        // it and used by every reply fetch and by the reply button.
        info_HostSpaceListData = (HostSpaceListData) getIntent().getSerializableExtra("HOSTINFODETAIL");
        topicId = info_HostSpaceListData.topic_id;
        log("" + info_HostSpaceListData);
        initView();
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory for list
        // images. Both option sets cache in memory and on disc, so scrolling back doesn't download
        // again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading).showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head).showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Must come after initView, because listView is looked up there.
        adapter = new HostSpaceDetailAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume, not only in onCreate, lets the list pick up a reply posted in
        // SubmitActivity2 once the user comes back.
        getItem(mPage);
        // ShareSDK is initialised here and stopped in onStop, so the pair brackets each visible
        // period of the screen.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShareSDK.stopSDK(this);
    }

    /**
     * Starts a fetch only when OtherUtil reports a network connection. Otherwise it shows a toast
     * and leaves the current list as it is.
     */
    private void getItem(int mPage) {
        if (OtherUtil.is3gWifi(this)) {
            new HostSpaceDetailTask().execute(mPage);
        } else {
            ToastUtil.show(this, R.string.net_no);
        }
    }

    /**
     * Wires the title bar: the back button, a reply button that needs a login, and the list view
     * that onCreate attaches the adapter to.
     */
    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText("回帖");

        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(HostTopicDetailActivity.this);
            }
        });
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_edit));
        ((TextView) findViewById(R.id.head_right_text)).setText("回复");

        // The right-hand image acts as the reply button, relabelled by the text view set just
        // above.
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to the reply editor, which is flagged as a reply and
                // given the topic id. Others get a prompt whose confirm button opens
                // LoginActivity.
                if (Utility.hasToken()) {
                    Intent it = new Intent(HostTopicDetailActivity.this, SubmitActivity2.class);
                    it.putExtra("PUBLISH_HOST_SPACE_REPLY", true);
                    it.putExtra(GlobalData.PUBLISH_HOST_SPACE_REPLY_ID, topicId);
                    startActivity(it);
                } else {
                    MyDialog myDialog = new MyDialog();
                    dialog = myDialog.showMyDialog(HostTopicDetailActivity.this);
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dialog is cleared after dismissing so that a later check sees no
                            // open dialog. The cancel button follows the same pattern.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            IntentUtil.start_activity(HostTopicDetailActivity.this, LoginActivity.class);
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

        listView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    /**
     * Row view references, filled in getView for both the header and the reply layouts.
     */
    static class ViewHoderTop {
        ImageView img_more;
        ImageView head_img;
        TextView name_text;
        TextView time_text;
        TextView reply_no_text;
        TextView content_text;
        ImageView img_thumbnail;
        public View img_thumbnail_empty;
        AudioPlayButton2 audio_play_btn;
    }

    static class ViewHolder {
        ImageView img_avatar;
        TextView text_time;
        TextView text_title;
        TextView text_content;
        ImageView img_reply;

        ImageView img_thumbnail;
        View lay_voice;
        ImageView img_voice;
        TextView text_voice_time;
    }

    static class ViewTopHolder {
        ImageView img_avatar;
        TextView text_time;
        TextView text_title;
        TextView text_content;
        ImageView img_reply;

        ImageView img_thumbnail;
        View lay_voice;
        ImageView img_voice;
        TextView text_voice_time;
        TextView text_reply;
    }

    /**
     * Stops the pull-to-refresh indicator before redrawing. It runs after every finished fetch,
     * whether the server reported success or not, so the indicator stops once a request completes.
     */
    private void notifyListViewDataChangge() {
        log(list.size() + ">>>");
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * Row 0 renders the topic from info_HostSpaceListData, and each row n with n ≥ 1 renders
     * list.get(n - 1).
     */
    private class HostSpaceDetailAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public HostSpaceDetailAdapter() {
            super();
            inflater = LayoutInflater.from(getApplicationContext());
        }

        /**
         * @return the reply count plus one extra row for the topic header
         */
        @Override
        public int getCount() {
            // With 4 replies this returns 5: row 0 is the header and rows 1 to 4 map to list
            // indexes 0 to 3. An empty list still gives one row, so the topic always shows.
            return list.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            log("当前的postion" + position);
            // A fresh row is inflated on every call instead of reusing convertView. The header and
            // reply rows use different layouts and the adapter reports a single view type, so a
            // recycled view could have the other layout.
            if (position == 0) {
                ViewHoderTop holder = new ViewHoderTop();
                convertView = inflater.inflate(R.layout.listitem_host_topic_detail_top2, null);
                holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
                holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
                holder.reply_no_text = (TextView) convertView.findViewById(R.id.reply_no_text);
                holder.content_text = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
                holder.audio_play_btn = (AudioPlayButton2) convertView.findViewById(R.id.audio_play_btn);
                holder.img_thumbnail_empty = convertView.findViewById(R.id.img_thumbnail_empty);
                // data is the same object as info_HostSpaceListData. The menu opened from this row
                // therefore edits the header's own model through currentData.
                final HostSpaceListData data = info_HostSpaceListData;
                holder.img_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPoupupWindow(data);
                    }
                });
                holder.name_text.setText(data.username);
                // created is passed through YouLe.formatDate before display, and the reply count
                // is shown as given.
                holder.time_text.setText(YouLe.formatDate(data.created));
                holder.reply_no_text.setText(data.replies);
                if (TextUtils.isEmpty(data.content)) {
                    holder.content_text.setVisibility(View.GONE);
                } else {
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.content_text.setText(data.content);
                }
                holder.head_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currenUserId = Utility.mSession.getUserId();
                        // Tapping the avatar opens the user's own profile screen when the poster
                        // is the logged-in user. Otherwise it opens the poster's space with
                        // username and user_id extras.
                        if (currenUserId.equals(data.user_id)) {
                            IntentUtil.start_activity(HostTopicDetailActivity.this, MyInfoActivity.class);
                        } else {
                            Intent intent = new Intent(HostTopicDetailActivity.this, UserSpaceActivity.class);
                            intent.putExtra("username", data.username);
                            intent.putExtra("user_id", data.user_id);
                            IntentUtil.start_activity(HostTopicDetailActivity.this, intent);
                        }
                    }
                });
                // Empty audio hides the play button with GONE so it takes no space. Otherwise
                // audio_time is turned into a String by concatenation and passed with the URL.
                if (TextUtils.isEmpty(data.audio_url)) {
                    holder.audio_play_btn.setVisibility(View.GONE);
                } else {
                    holder.audio_play_btn.setVisibility(View.VISIBLE);
                    holder.audio_play_btn.play(data.audio_url, data.audio_time + "");
                }
                if (TextUtils.isEmpty(data.image_url)) {
                    holder.img_thumbnail.setVisibility(View.GONE);
                } else {
                    holder.img_thumbnail.setVisibility(View.VISIBLE);
                    holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.start_to_img(HostTopicDetailActivity.this, data.image_url);
                        }
                    });
                    // The URL actually loaded is the one ImageSizeUtils returns from the view, the
                    // first two image_size entries and image_url. A tap still opens the plain
                    // image_url in the viewer.
                    String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int) data.image_size[0], (int) data.image_size[1], data.image_url);
                    log("qiniu 计算后的图片的大小  " + img_url_qn);
                    imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
                }

                // With no avatar URL no display call is made, so the header keeps whatever image
                // the layout provides.
                if (!TextUtils.isEmpty(data.avatar)) {
                    imageLoader.displayImage(ImgURLUtils.getImg120(data.avatar), holder.head_img, optionsHead);
                }
            } else {
                ViewHoderTop holder = new ViewHoderTop();
                convertView = inflater.inflate(R.layout.listitem_host_topic_detail_item2, null);
                holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
                holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
                holder.reply_no_text = (TextView) convertView.findViewById(R.id.reply_no_text);
                holder.content_text = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                holder.img_thumbnail_empty = convertView.findViewById(R.id.img_thumbnail_empty);
                holder.audio_play_btn = (AudioPlayButton2) convertView.findViewById(R.id.audio_play_btn);
                holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
                // position - 1 skips the header row, so position 1 shows the first reply.
                final HostTopicInfo2 data = list.get(position - 1);
                // The current user id here comes from a new YLSession, while the avatar tap reads
                // Utility.mSession. Only the author of a reply gets a working more button.
                String currentId = new YLSession(HostTopicDetailActivity.this).getMe().getUserId();
                if (data.user_id.equals(currentId)) {
                    holder.img_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPoupupWindowComment(data);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so rows by other users
                    // line up with the author's own rows.
                    holder.img_more.setVisibility(View.INVISIBLE);
                }

                holder.name_text.setText(data.username);
                holder.time_text.setText(YouLe.formatDate(data.created));

                if (TextUtils.isEmpty(data.content)) {
                    holder.content_text.setVisibility(View.GONE);
                } else {
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.content_text.setText(data.content);
                }

                holder.head_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currenUserId = Utility.mSession.getUserId();
                        if (currenUserId.equals(data.user_id)) {
                            IntentUtil.start_activity(HostTopicDetailActivity.this, MyInfoActivity.class);
                        } else {
                            Intent intent = new Intent(HostTopicDetailActivity.this, UserSpaceActivity.class);
                            intent.putExtra("username", data.username);
                            intent.putExtra("user_id", data.user_id);
                            IntentUtil.start_activity(HostTopicDetailActivity.this, intent);
                        }
                    }
                });

                if (TextUtils.isEmpty(data.audio_url)) {
                    holder.audio_play_btn.setVisibility(View.GONE);
                } else {
                    holder.audio_play_btn.setVisibility(View.VISIBLE);
                    holder.audio_play_btn.play(data.audio_url, data.audio_time + "");
                }
                // Same image handling as the header row: a missing image_url hides the thumbnail,
                // otherwise the sized URL is loaded and a tap opens the full image.
                if (TextUtils.isEmpty(data.image_url)) {
                    holder.img_thumbnail.setVisibility(View.GONE);
                } else {
                    holder.img_thumbnail.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(data.image_url, holder.img_thumbnail, options);
                    holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.start_to_img(HostTopicDetailActivity.this, data.image_url);
                        }
                    });
                    String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int) data.image_size[0], (int) data.image_size[1], data.image_url);
                    log("qiniu 计算后的图片的大小  " + img_url_qn);
                    imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
                }

                // Unlike the header, a reply without an avatar URL explicitly sets the default
                // head drawable.
                if (TextUtils.isEmpty(data.avatar_url)) {
                    holder.head_img.setImageDrawable(getResources().getDrawable(R.drawable.img_head_defalut));
                } else {
                    imageLoader.displayImage(ImgURLUtils.getImg120(data.avatar_url), holder.head_img, optionsHead, animateFirstListener);
                }
            }
            return convertView;
        }
    }

    /**
     * Handles the topic menu built by showPoupupWindow. It acts on currentData, so
     * showPoupupWindow must have set that field before any button in the menu can fire.
     */
    PopupShare.ShareOnClick shareOnClick = new PopupShare.ShareOnClick() {
        @Override
        public void onClick(String plat) {
            // The popup is closed and cleared first, whatever action follows.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            final Activity activity = HostTopicDetailActivity.this;


            // The action is chosen by the suffix of plat: SHARE_FAV, SHARE_TOP or SHARE_DEL. Any
            // other value only closes the popup here.
            if (plat.endsWith("SHARE_FAV")) {
                if (activity != null) {
                    new AsyncTask<String, String, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // The toast is chosen from the favourite state before the request: "0"
                            // gets the adding message, and any other value gets the cancelling
                            // one.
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
                            // Sends the topic id with the constant "7". The server decides the new
                            // favourite state and returns it in the reply.
                            return YouLe.postFAV(MyApplication.mContext, currentData.topic_id, "7");
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            log(">>>" + s);
                            if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                                JSONObject object;
                                try {
                                    // For example, a reply of 999{"favorite":"1"} parses to
                                    // favorite "1". That value is written back to currentData, so
                                    // the next menu shows the cancel label and icon.
                                    object = new JSONObject(s.substring(3));
                                    currentData.favorite = object.getString("favorite");
                                    if (object.getString("favorite").equals("1")) {
                                        ToastUtil.showToast(MyApplication.mContext, "收藏成功");
                                    } else {
                                        ToastUtil.showToast(MyApplication.mContext, "取消成功");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Page 1 is reloaded whenever the prefix was "999", even if the
                                // JSON failed to parse.
                                getItem(1);
                            }
                        }
                    }.execute();
                }
            } else if (plat.endsWith("SHARE_TOP")) {
                // sticky "1" makes the pin button unpin the topic through HostSpaceUtil, and any
                // other value pins it. Each success callback reloads page 1.
                if (currentData.sticky.equals("1")) {
                    new HostSpaceUtil().cancleTheTopicTop(HostTopicDetailActivity.this, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
                        @Override
                        public void succes() {
                            getItem(1);
                        }
                    });
                } else {

                    new HostSpaceUtil().setTheTopicTop(activity, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
                        @Override
                        public void succes() {
                            getItem(1);
                        }
                    });
                }

            } else if (plat.endsWith("SHARE_DEL")) {
                // Deleting the whole topic leaves nothing to show, so success closes the screen.
                new HostSpaceUtil().deleteTopic(activity, currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                        finish();
                    }
                });
            }
        }
    };
    /**
     * Topic that the open menu acts on. showPoupupWindow sets it and shareOnClick reads it.
     */
    HostSpaceListData currentData;

    /**
     * Comment menu for the logged-in user's own reply. No share callback is passed, and after
     * setDel the favourite button's listener is replaced with one that deletes this comment.
     */
    private void showPoupupWindowComment(final HostTopicInfo2 data) {
        // Any menu already open is closed before a new one replaces it in popupWindow.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupShare(this, null, data.content, data.image_url, "");
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        popupWindow.setDel();
        popupWindow.img_share_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // The comment is addressed by both topic_id and comment_id. On success the list
                // reloads from page 1, so the deleted reply disappears.
                new HostSpaceUtil().deleteTopicComment(HostTopicDetailActivity.this, data.topic_id, data.comment_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                        getItem(1);
                        ToastUtil.showToast(getApplicationContext(), "删除成功!");
                    }
                });
            }
        });

    }

    private void showPoupupWindow(final HostSpaceListData data) {
        // ShareSDK is initialised here as well as in onResume, before the share popup is built.
        ShareSDK.initSDK(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        currentData = data;
        // shareOnClick receives the popup's clicks, and the topic's content, image and uri are
        // what the popup can share.
        popupWindow = new PopupShare(this, shareOnClick, data.content, data.image_url, data.uri);
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        // Only favorite "1" changes the label and icon; other values keep the popup's defaults.
        if (data.favorite.equals("1")) {
            popupWindow.text_share_fav.setText("取消收藏");
            popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
        }

        // Pin and delete controls are shown only when the topic's author is the logged-in user.
        // For other users they are made INVISIBLE.
        if (data.user_id.equals(new YLSession(HostTopicDetailActivity.this).getMe().getUserId())) {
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
     * Asks for confirmation, then unpins topicId in the background. A "999" reply updates text_top
     * and sets sticky to "0", and anything else shows a failure toast.
     */
    private void cancleTheTopicTop(final String topicId, final TextView text_ht_top) {
        MyDialog myDialog = new MyDialog();
        final Dialog dialog = myDialog.showMyDialog(this);
        myDialog.text_msg.setText("是否取消置顶该帖子？");
        myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<String, String, String>() {
                    Dialog loadingDialog;

                    @Override
                    protected String doInBackground(String... strings) {
                        return YouLe.cancleTopHostTopicByID(getApplicationContext(), strings[0]);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // execute calls onPreExecute on the calling UI thread before returning, so
                        // this loading dialog appears before the confirmation dialog is dismissed
                        // below.
                        loadingDialog = LoadingDialog.show(HostTopicDetailActivity.this, "正在取消置顶");
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // Dismissing here as well keeps the loading dialog from staying open if
                        // the task is cancelled before onPostExecute runs.
                        loadingDialog.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        loadingDialog.dismiss();
                        if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                            text_top.setText("[置顶]");
                            sticky = "0";
                        } else {
                            ToastUtil.show(getApplicationContext(), "取消置顶失败！");
                        }
                    }
                }.execute(topicId);
                // The confirmation closes as soon as the task is queued, and the loading dialog
                // takes its place until the request returns.
                dialog.dismiss();
            }
        });
        myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Follows the same confirm, load and update flow as cancleTheTopicTop, but pins the topic:
     * success sets sticky to "1" and updates text_top.
     */
    private void setTheTopicTop(final String topicId, final TextView text_ht_top) {
        MyDialog myDialog = new MyDialog();
        final Dialog dialog = myDialog.showMyDialog(this);
        myDialog.text_msg.setText("是否置顶该帖子？");
        myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<String, String, String>() {
                    Dialog loadingDialog;

                    @Override
                    protected String doInBackground(String... strings) {
                        return YouLe.topHostTopicByID(getApplicationContext(), strings[0]);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog = LoadingDialog.show(HostTopicDetailActivity.this, "正在置顶");
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        loadingDialog.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        loadingDialog.dismiss();
                        if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                            text_top.setText("[取消置顶]");
                            sticky = "1";
                        } else {
                            ToastUtil.show(getApplicationContext(), "置顶失败！");
                        }
                    }
                }.execute(topicId);
                dialog.dismiss();
            }
        });
        myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Confirms, then deletes topicId in the background. A "999" reply closes the screen, and
     * anything else keeps it open and shows a failure toast.
     */
    private void deleteTopic(final String topicId) {
        MyDialog myDialog = new MyDialog();
        final Dialog dialog = myDialog.showMyDialog(this);
        myDialog.text_msg.setText("确定删除该帖子吗？");
        myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<String, String, String>() {
                    Dialog loadingDialog;

                    @Override
                    protected String doInBackground(String... strings) {
                        return YouLe.deletHostTopicByID(getApplicationContext(), strings[0]);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog = LoadingDialog.show(HostTopicDetailActivity.this, "正在删除");
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        loadingDialog.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        loadingDialog.dismiss();
                        log("删除 返回的数据" + s);
                        // The reply is logged before the prefix check, so failed deletions can be
                        // seen in the log.
                        if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                            finish();
                        } else {
                            ToastUtil.show(getApplicationContext(), "删除失败！");
                        }
                    }
                }.execute(topicId);
                dialog.dismiss();
            }
        });
        myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds share text as the share_key string wrapped in # marks, followed by the content, and
     * hands it with the image URL to ShareDataUtils.
     */
    private void showShare(boolean silent, String platform, HostSpaceListData data) {
        StringBuffer s = new StringBuffer();
        s.append("#" + getResources().getString(R.string.share_key) + "# ");
        // The ternary binds looser than +, so only short content gets two trailing spaces. For
        // example, 200 characters are cut to the first 120 with no spaces, and 50 characters stay
        // 50 plus two spaces.
        s.append(data.content.length() > 120 ? data.content.substring(0, 120) : data.content + "  ");
        ShareDataUtils.showShare(getApplicationContext(), silent, platform, getResources().getString(R.string.share_key), s.toString(), data.image_url);
    }


    /**
     * Every message from this class goes through LogUtil under TAG.
     */
    private static final void log(String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * Fetches one page of replies. doInBackground parses into tList off the UI thread, and
     * onPostExecute assigns it to list on the UI thread, so the adapter only ever sees a complete
     * list.
     */
    private class HostSpaceDetailTask extends AsyncTask<Integer, Void, String> {
        List<HostTopicInfo2> tList = new ArrayList<HostTopicInfo2>();

        @Override
        protected String doInBackground(Integer... params) {
            String res = YouLe.getHostReply(HostTopicDetailActivity.this, topicId, params[0]);
            log("话题列表：" + res);
            // For example, 999{"comments":[...]} gives a body after substring(3) drops the
            // three-character prefix. fastjson then maps the "comments" array to HostTopicInfo2
            // objects.
            if (!OtherUtil.isNullOrEmpty(res) && res.startsWith("999")) {
                JSONObject object;
                try {
                    object = new JSONObject(res.substring(3));
                    tList = JSONArray.parseArray(object.getString("comments"), HostTopicInfo2.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Once the prefix is found, res is reduced to "999" even if parsing threw. In that
                // case tList keeps its initial empty list, and the shown replies are replaced by
                // it.
                res = "999";
            }

            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any other reply leaves list unchanged, but the refresh is still completed below.
            if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                list = tList;
            }
            notifyListViewDataChangge();
        }
    }
}
