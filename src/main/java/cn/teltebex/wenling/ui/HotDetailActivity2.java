/*
 * Shows one hot topic received in the launching Intent under the key HOT. It loads the topic's
 * origin_uri into a WebView and shows its reply count. Taps lead to the reply composer, to
 * HotDetailReplyActivity with the same topic, or to a share popup. The popup's favourite and
 * delete choices come back through shareOnClick, which reads currentData, so showPoupupWindow must
 * have run before any callback. A favourite toggle posts from an AsyncTask and writes the server's
 * answer into hotInfo and into MyApplication.listHotTopicState, the per-topic cache the popup
 * reads the next time it opens.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.util.HostSpaceUtil;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HotDetailActivity2 extends BaseActivity {
    private static final String TAG = "HotDetailActivity2";
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private WebView webview;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private HotInfo2 hotInfo;
    private TextView text_reply_no;
    private RelativeLayout lay_reply_no;
    private TextView text_reply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_hot_detail2);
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
        // initView must run before the intent data is applied, because the lines below use
        // webview, text_reply_no, text_reply and lay_reply_no, which it looks up.
        initView();
        // The same HOT key is used when the topic is forwarded to HotDetailReplyActivity below.
        hotInfo= (HotInfo2) getIntent().getSerializableExtra("HOT");
        webview.loadUrl(hotInfo.origin_uri);
        // The count gets the suffix 条回复, so replies 12 displays as 12条回复.
        text_reply_no.setText(hotInfo.replies+"条回复");
        text_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_hot_topic(HotDetailActivity2.this,hotInfo.topic_id,"");
            }
        });
        lay_reply_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole HotInfo2 is forwarded, and the reply screen fetches comments by its
                // topic_id.
                Intent intent=new Intent(HotDetailActivity2.this,HotDetailReplyActivity.class);
                intent.putExtra("HOT",hotInfo);
                log(">>>>>"+hotInfo);
                IntentUtil.start_activity(HotDetailActivity2.this,intent);
            }
        });
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hotInfo is passed here, so once the popup is open currentData and hotInfo are
                // the same object, and the favourite callback reads one and writes the other.
                showPoupupWindow(hotInfo);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
    private void initView(){
        head_left= (ImageView) findViewById(R.id.head_left_img);
        head_title= (TextView) findViewById(R.id.head_title_text);
        head_right= (ImageView) findViewById(R.id.head_right_img);
        head_right.setImageDrawable(getResources().getDrawable(R.drawable.img_more_white));
        ((TextView) findViewById(R.id.head_right_text)).setText("更多");
        head_title.setText("互动话题");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(HotDetailActivity2.this);
            }
        });
        webview= (WebView) findViewById(R.id.webview);
        text_reply= (TextView) findViewById(R.id.text_reply);
        text_reply_no= (TextView) findViewById(R.id.text_reply_no);
        lay_reply_no= (RelativeLayout) findViewById(R.id.lay_reply_no);
    }
    /**自定义分享*/
    HotInfo2 currentData;
    private void showPoupupWindow(HotInfo2 data){
        currentData=data;
        // Any popup still open is dismissed and cleared first, so only one PopupShare is shown at
        // a time.
        if (popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
        popupWindow=new PopupShare(this,shareOnClick,data.body,data.image_url,data.uri);
        popupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);

        // The app-wide cache takes priority over the value carried by the topic, because it holds
        // the result of the last toggle. For example, a cached "0" with data.favorite "1" keeps
        // the default label. data.favorite decides only when the cache has no entry or an empty
        // one.
        String favState=MyApplication.listHotTopicState.get(data.topic_id);
        if (TextUtils.isEmpty(favState)){
            favState=data.favorite;
        }
        // Only "1" switches the label and icon to the cancel form; any other value leaves
        // PopupShare's default. favState must not be null here, so data.favorite has to be set
        // when the cache is empty.
        if (favState.equals("1")){
            popupWindow.text_share_fav.setText("取消收藏");
            popupWindow.img_share_fav.setImageDrawable(getResources().getDrawable(R.drawable.img_share_fav_cancle));
        }
        // Compares the topic's author with the signed-in user from YLSession. INVISIBLE rather
        // than GONE keeps the hidden entry's space in the popup.
        if(data.user_id.equals(new YLSession(getApplicationContext()).getMe().getUserId())){//自己发布的
            popupWindow.img_share_top.setVisibility(View.VISIBLE);
            popupWindow.text_share_top.setVisibility(View.VISIBLE);
        }else{
            popupWindow.img_share_top.setVisibility(View.INVISIBLE);
            popupWindow.text_share_top.setVisibility(View.INVISIBLE);
        }
        popupWindow.setCarCircleDel();

    }
    /**
     * Dispatches on the suffix of the chosen platform string. SHARE_FAV toggles the favourite,
     * SHARE_TOP deletes the topic, and any other value only closes the popup.
     */
    PopupShare.ShareOnClick shareOnClick=new PopupShare.ShareOnClick() {
        @Override
        public void onClick(final String plat) {
            if (popupWindow!=null){
                popupWindow.dismiss();
                popupWindow=null;
            }
            Activity activity=HotDetailActivity2.this;
            if(plat.endsWith("SHARE_FAV")) {
                if (activity!=null)
                    new AsyncTask<String, String, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Before the request, a 取消收藏 toast appears when the topic is currently
                            // favourited, meaning any value but "0". The confirmed result is
                            // toasted again in onPostExecute.
                            if (!currentData.favorite.equals("0")){
                                ToastUtil.showToast(MyApplication.mContext,"取消收藏");
                            }

                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            // The request runs on a background thread, and its raw response string
                            // goes to onPostExecute.
                            return YouLe.postFAV(MyApplication.mContext,currentData.topic_id,"6");
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            log(">>>"+s);
                            // Only a response starting with 999 is parsed, and the JSON starts
                            // right after those three characters. For example, 999{"favorite":"1"}
                            // yields {"favorite":"1"}. The server's favorite field, not the old
                            // local value, sets the new state in both hotInfo and the shared
                            // cache.
                            if (!OtherUtil.isNullOrEmpty(s)&&s.startsWith("999")){
                                try {
                                    JSONObject jObject = new JSONObject(s.substring(3));
                                    if (jObject.getString("favorite").equals("1")) {
                                        hotInfo.favorite="1";
                                        MyApplication.listHotTopicState.put(hotInfo.topic_id, "1");
                                        ToastUtil.showToast(MyApplication.mContext, "收藏成功");
                                    } else {
                                        hotInfo.favorite="0";
                                        MyApplication.listHotTopicState.put(hotInfo.topic_id, "0");
                                        ToastUtil.showToast(MyApplication.mContext, "取消成功");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute();
            }else if (plat.endsWith("SHARE_TOP")){//分享删除
                // The topic is deleted through HostSpaceUtil. The activity is finished only from
                // the success callback, so a failed delete leaves the page open.
                HostSpaceUtil hostSpaceUtil=new HostSpaceUtil();
                hostSpaceUtil.deleteHotTopic(activity,currentData.topic_id, new HostSpaceUtil.HostSpaceMethod() {
                    @Override
                    public void succes() {
                       finish();
                    }
                });
            }
        }
    };
    private void log(String msg){
        LogUtil.d(TAG,msg);
    }
}
