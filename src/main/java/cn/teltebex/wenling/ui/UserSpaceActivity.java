/*
 * Shows another user's personal space: the user id and name come from the launching intent, the
 * title is set from the name, and, when a network is available, GetUserInfo fetches the profile. A
 * reply beginning with "999" carries JSON after that prefix, which is parsed into userInfoDao and
 * used to load the avatar and cover images. The "my topic" button opens MyPublishHistory for that
 * user only after userInfoDao has been filled in. MySimpleGesture stretches the cover image while
 * the finger drags downward, and resetHeight puts it back to 250dp.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.UserInfoDao;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class UserSpaceActivity extends BaseActivity  {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;//设置用户大头像
    private DisplayImageOptions optionsHead;//设置用户头像小图片
    ImageView my_set_head_bg, my_set_head;//用户背景,头像
    TextView my_topic;//我的话题
    UserInfoDao userInfoDao;
    String user_name;
    Dialog dialog;
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private String TAG = "" + String.valueOf(getClass());

    /**
     * Two image option sets are built: a plain one with a background placeholder for the large
     * cover, and a rounded-corner one with a head placeholder for small avatars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_space);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_head_bg)
                .showImageForEmptyUri(R.drawable.img_head_bg)
                .showImageOnFail(R.drawable.img_head_bg)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Both extras may be absent; a missing name makes the title read "null" followed by the
        // suffix.
        String userid = getIntent().getStringExtra("user_id");
        user_name = getIntent().getStringExtra("username");
        log("" + userid + "  " + user_name);
        initView();
        // With no network only a toast is shown, so userInfoDao stays null and the topic button
        // keeps reporting empty user info.
        if (OtherUtil.is3gWifi(this)){
            new GetUserInfo().execute(userid);
        }else{
            ToastUtil.show(this,R.string.net_no);
        }
    }

    /**
     * Must run before GetUserInfo finishes, because onPostExecute loads images into the views
     * found here.
     */
    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        my_set_head_bg = (ImageView) findViewById(R.id.my_set_head_bg);
        my_set_head = (ImageView) findViewById(R.id.my_set_head);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(UserSpaceActivity.this);
            }
        });
        my_topic = (TextView)findViewById(R.id.my_topic);
        head_title.setText(user_name + "的个人空间");
        // Until the profile has loaded, userInfoDao is null and a toast is shown instead of
        // opening the history screen.
        my_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoDao!=null){
                    Intent intent = new Intent(UserSpaceActivity.this,MyPublishHistory.class);
                    intent.putExtra("username",userInfoDao.username);
                    intent.putExtra("user_id",userInfoDao.user_id);
                    startActivity(intent);
                }else{
                    ToastUtil.show(getApplicationContext(),"用户信息为空!");
                }
            }
        });
    }

    /**
     * Enlarges the cover image in step with a downward drag; the start and end fields are not read
     * by these methods.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        float starY_ = 0, endY_ = 0;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            log("onFling  ");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            log("onScroll  "+distanceX+"  "+distanceY);
            // distanceY is the last position minus the current one, so negating it gives a
            // positive value when the finger moves down; for example a 20px downward drag gives y
            // = 20.
            float y = -distanceY;
            if (y>0){

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) my_set_head_bg.getLayoutParams();
                int lay_height = my_set_head_bg.getHeight();
                // Growth stops once the current height reaches 450dp; because the check runs
                // before adding, one last step can take it slightly past that limit.
                if (lay_height<OtherUtil.dip2px(getApplicationContext(),450)) {
                    params.height = (int) (lay_height + y);
                    my_set_head_bg.setLayoutParams(params);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Sets the cover's height back to a fixed 250dp, converted to pixels for the current screen
     * density.
     */
    private void resetHeight() {
        log("resetHeight");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) my_set_head_bg.getLayoutParams();
        params.height = OtherUtil.dip2px(getApplicationContext(), 250);
        my_set_head_bg.setLayoutParams(params);
    }


    /**
     * Shows a loading dialog for the request; the dialog is dismissed in onPostExecute or
     * onCancelled.
     */
    private class GetUserInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = LoadingDialog.show(UserSpaceActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // Success is signalled by a non-empty reply that starts with "999"; anything else goes
            // to the failure branch.
            if (!OtherUtil.isNullOrEmpty(s) && s.startsWith("999")) {
                // The first three characters are the status prefix, so parsing starts at index 3;
                // for example "999{...}" parses "{...}".
                userInfoDao = JSONObject.parseObject(s.substring(3), UserInfoDao.class);
                if (!TextUtils.isEmpty(userInfoDao.avatar_url)){
                    imageLoader.displayImage(ImgURLUtils.getImg120(userInfoDao.avatar_url), my_set_head,options);
                }
                if (!TextUtils.isEmpty(userInfoDao.cover_url)) {
                    imageLoader.displayImage(ImgURLUtils.getImg640(userInfoDao.cover_url), my_set_head_bg, options);
                }

            }else{
                // On failure the raw reply itself is shown as the toast text.
                ToastUtil.showToast(UserSpaceActivity.this,s);
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            return YouLe.getUserInfo(getApplicationContext(), params[0]);
        }
    }
    /**
     * Has an empty body, so the log calls in this class have no effect.
     */
    private void log(String... msg) {
    }



}
