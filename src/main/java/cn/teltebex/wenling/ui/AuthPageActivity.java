/*
 * Lets the user link or unlink Sina Weibo and Tencent Weibo accounts through ShareSDK, with one
 * checkbox and one status label for each platform. onCreate initialises the SDK before building
 * the view. initView then looks up both Platform objects and calls initViewData, which copies each
 * platform's isValid state into its checkbox and label. Toggling a checkbox either removes a valid
 * account or, when the box is newly checked, starts authorisation. The SDK reports back through
 * platformActionListener, which posts a Message to handler; handler shows a toast and reruns
 * initViewData so the screen again matches the stored authorisation.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 授权管理
 */
public class AuthPageActivity extends BaseActivity {

    private static final String TAG = "AuthPageActivity";
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    CheckBox checkbox_weibo_sina;
    CheckBox checkbox_weibo_tx;
    TextView text_weibo_sina;
    TextView text_weibo_tx;
    Platform platformSinaWeibo; // 新浪微博授权
    Platform platformTencentWeibo;//腾讯微博授权
    private ArrayList<Platform> platforms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_auth_page);
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText("授权管理");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 新浪微博授权
        text_weibo_sina = (TextView) findViewById(R.id.text_weibo_sina);
        text_weibo_tx = (TextView) findViewById(R.id.text_weibo_tx);

        checkbox_weibo_sina = (CheckBox) findViewById(R.id.checkbox_weibo_sina);
        checkbox_weibo_sina.setChecked(false);
        checkbox_weibo_tx = (CheckBox) findViewById(R.id.checkbox_weibo_tx);
        checkbox_weibo_tx.setChecked(false);
        platformSinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        platformTencentWeibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
        // This runs before the change listeners are attached, so its setChecked calls cannot start
        // an authorisation when the screen opens.
        initViewData();

        checkbox_weibo_sina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //已经授权了，取消
                //没有授权，点击了授权

                log("点击了checkbox_weibo_sina");
                if (platformSinaWeibo == null) {

                    checkbox_weibo_sina.setChecked(false);
                    text_weibo_sina.setText(R.string.not_yet_authorized);
                } else {
                    // isValid is checked first, so any toggle of an authorised box unlinks it. The
                    // setChecked(false) that follows re-enters this listener with isChecked false
                    // and an invalid platform, so that second call does nothing.
                    if (platformSinaWeibo.isValid()) {// 已经授权了，
                        platformSinaWeibo.removeAccount();
                        checkbox_weibo_sina.setChecked(false);
                        text_weibo_sina.setText(R.string.not_yet_authorized);
                    } else if (isChecked) {// 没有授权，勾选了才授权（取消、失败后刷新界面时不再授权）
                        platformSinaWeibo.setPlatformActionListener(platformActionListener);
                        // The outcome arrives later through platformActionListener, not as a
                        // return value.
                        platformSinaWeibo.showUser(null);
                    }
                }
            }
        });

        checkbox_weibo_tx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //已经授权了，取消
                //没有授权，点击了授权

                log("点击了checkbox_weibo_tx");
                if (platformTencentWeibo == null) {

                    checkbox_weibo_tx.setChecked(false);
                    text_weibo_tx.setText(R.string.not_yet_authorized);
                } else {
                    if (platformTencentWeibo.isValid()) {// 已经授权了，
                        platformTencentWeibo.removeAccount();
                        checkbox_weibo_tx.setChecked(false);
                        text_weibo_tx.setText(R.string.not_yet_authorized);
                    } else if (isChecked) {// 没有授权，勾选了才授权（取消、失败后刷新界面时不再授权）
                        platformTencentWeibo.setPlatformActionListener(platformActionListener);
                        platformTencentWeibo.showUser(null);
                    }
                }
            }
        });
    }

    /**
     * Copies each platform's isValid into its checkbox and label, showing the stored nickname when
     * the platform is authorised. It runs once during setup and again from handler after every SDK
     * callback, which keeps the UI in step with the SDK state.
     */
    private void initViewData() {
        boolean isSinaValid = platformSinaWeibo.isValid();
        boolean isTXValid = platformTencentWeibo.isValid();
        log("》》》》" + isSinaValid + "  " + isTXValid);
        checkbox_weibo_sina.setChecked(isSinaValid);
        if (isSinaValid) {
            String userName = platformSinaWeibo.getDb().get("nickname");
            log("userName  SINA" + userName);
            // Falls back to a generic success text when the nickname is null, empty or the literal
            // string "null".
            if (userName == null || userName.length() <= 0 || "null".equals(userName)) {
                userName = "授权成功";
            }
            text_weibo_sina.setText(userName);

        } else {
            text_weibo_sina.setText("尚未授权");
        }
        checkbox_weibo_tx.setChecked(isTXValid);
        if (isTXValid) {
            String userName = platformTencentWeibo.getDb().get("nickname");
            log("userName TX " + userName);
            if (userName == null || userName.length() <= 0 || "null".equals(userName)) {
                userName = "授权成功";
            }
            text_weibo_tx.setText(userName);

        } else {
            text_weibo_tx.setText("尚未授权");
        }

    }


    /**
     * Built while the activity is constructed on the UI thread, so messages posted from SDK
     * callbacks are handled on that thread, where views may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //提示结果，刷新授权信息
            super.handleMessage(msg);
            Platform plat = (Platform) msg.obj;
            // The toast shows raw codes: arg1 is 1, 2 or 3 for complete, error or cancel, followed
            // by the platform name and the action value with no separator. For example, arg1 3 for
            // SinaWeibo gives "3  SinaWeibo" followed by the action number.
            ToastUtil.show(getApplicationContext(), msg.arg1 + "  " + plat.getName() + msg.arg2);
            initViewData();
        }
    };
    /**
     * Shared by both platforms. Each callback only packs its outcome into a Message for handler,
     * and msg.obj carries the Platform so handler can name it.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            //获取用户资料成功
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = plat;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            t.printStackTrace();

            //获取用户资料失败
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = plat;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform plat, int action) {
            // 取消授权
            Message msg = new Message();
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = plat;
            handler.sendMessage(msg);
        }
    };

    /**
     * Looks up a string resource whose name equals the platform name, using ShareSDK's resource
     * helper. Returns an empty string when the platform or its name is null.
     */
    private String getName(Platform plat) {
        if (plat == null) {
            return "";
        }

        String platName = plat.getName();
        if (platName == null) {
            return "";
        }

        int resId = cn.sharesdk.framework.utils.R.getStringRes(this, plat.getName());
        return getString(resId);
    }

    private void log(String tx) {
        LogUtil.d(AuthPageActivity.TAG, tx);
    }

}
