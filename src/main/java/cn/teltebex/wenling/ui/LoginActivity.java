/*
 * Signs a user in either with an email or phone number plus password, or through a Sina Weibo or
 * Tencent Weibo account authorized by ShareSDK, and opens SlidingBaseActivity on success. Password
 * login runs YouLe.loginApp in SubmitTask behind a progress dialog. Social login sends the
 * platform id, user id and nickname to YouLe.ThirdPlate and posts the reply to mHandler on the
 * main thread. Both paths treat a reply that begins with "999" as success. When the server reports
 * a taken user name, ChangeUserNameActivity collects a new one, and onActivityResult repeats the
 * social login with it, reusing the platform kept in cachePlatform.
 */
package cn.teltebex.wenling.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.info.ErrorStatus;
import cn.teltebex.wenling.service.SystemMsgService;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private static String TAG=LoginActivity.class.getSimpleName();
    private EditText email_edit;
    private ImageView head_left,head_right;
    private TextView head_title;
    private EditText pwd_edit;
    Button login_btn;
    TextView forget_pwd_text;
    TextView register_text;
    ProgressDialog mProgressDialog;
    ImageView sina_login_img,weibo_login_img;
    private Platform mWeibo;

    /**
     * Request code that onActivityResult matches to recognise the reply from
     * ChangeUserNameActivity.
     */
    private final int REQUEST_CODE_CHANGE_NAME =1;
    /**
     * Name chosen in ChangeUserNameActivity. It stays null until then, so the handler pre-fills
     * that screen with the platform nickname on the first taken-name error and with this value on
     * later ones.
     */
    public String resultName=null;
    /**
     * Platform of the last completed authorization, kept so that a retry with a new name can reuse
     * its id and user id.
     */
    Platform cachePlatform;
    // 第三方平台登录使用的用户名,用于状态保存
    private String shareName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 初始化SHARESDK;
        ShareSDK.initSDK(this);
        initView();
    }

    @Override
    protected void onStop() {
        // The SDK is stopped on every stop, which is why each social-login click initializes it
        // again: onCreate does not run when the activity comes back to the foreground.
        super.onStop();
        // 结束SHARESDK;
        ShareSDK.stopSDK(this);
    }

    // 微博登陆回调处理
    public PlatformActionListener weiboListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
        }

        @Override
        public void onComplete(Platform platform, int paramInt,
                               HashMap<String, Object> paramHashMap) {
            // Keep the platform so that a name-change retry in onActivityResult can log in with it
            // again.
            cachePlatform = platform;
            thirdPlateLogin(platform,null);
        }

        @Override
        public void onCancel(Platform paramPlatform, int paramInt) {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log(requestCode+" "+resultCode);
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_NAME:
                // data is null when the name screen returns no result intent, and then nothing is
                // retried.
                if(data!=null){
                    resultName = data.getStringExtra("username");
                    log(">>>>"+resultName);
                    // ThirdPlate returns the server reply directly, so the retry runs on a new
                    // thread and its reply reaches the UI through mHandler.
                    if(cachePlatform != null)
                    new Thread(){
                        public void run() {
                            super.run();
                            thirdPlateLogin(cachePlatform,resultName);
                        };
                    }.start();
                }
                break;
        }
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText("登录");

        email_edit = (EditText) findViewById(R.id.email_edit);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
        login_btn = (Button) findViewById(R.id.login_btn);
        forget_pwd_text = (TextView) findViewById(R.id.forget_pwd_text);
        register_text = (TextView) findViewById(R.id.register_text);

        sina_login_img = (ImageView) findViewById(R.id.sina_login_img);
        weibo_login_img = (ImageView) findViewById(R.id.weibo_login_img);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is only attempted when OtherUtil.is3gWifi reports a connection; otherwise
                // a no-network toast is shown.
                if (OtherUtil.is3gWifi(LoginActivity.this)) {
                    submit();
                } else {
                    ToastUtil.show(LoginActivity.this, R.string.net_no);
                }
            }
        });
        register_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Registration replaces this screen, and finish removes login from the back stack.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The reset link comes from a string resource and is opened through a chooser, so the user
        // picks the app that views it.
        final String RESET_PSD_URL = getResources().getString(R.string.rest_pwd);
        forget_pwd_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(RESET_PSD_URL));
                it = Intent.createChooser(it, null);
                startActivity(it);
            }
        });
        // 页面新浪微博按钮点击事件
        sina_login_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-initializing here covers a return after onStop. showUser(null) then
                // authorizes the account and reports the outcome to weiboListener.
                ShareSDK.initSDK(LoginActivity.this);
                mWeibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);
                mWeibo.setPlatformActionListener(weiboListener); // 设置登录事件回调
                mWeibo.showUser(null);
            }
        });
        // 腾讯微博按钮点击事件
        weibo_login_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the Sina button, for Tencent Weibo.
                ShareSDK.initSDK(LoginActivity.this);
                mWeibo = ShareSDK.getPlatform(LoginActivity.this, TencentWeibo.NAME);
                mWeibo.setPlatformActionListener(weiboListener); // 设置登录事件回调
                mWeibo.showUser(null);
            }
        });
    }

    /**
     * 提交登陆数据到服务器
     */
    private void submit() {
        if (TextUtils.isEmpty(email_edit.getText().toString())) {
            ToastUtil.show(getApplicationContext(),R.string.input_email);
        } else {
            // The input passes if it is either an email or a valid phone number, and the single |
            // evaluates both checks. Example: a phone number fails isEmail but passes
            // isPhoneNumberValid, so isValid is true.
            boolean isValid = OtherUtil.isEmail(email_edit.getText().toString()) | OtherUtil.isPhoneNumberValid(email_edit.getText().toString());
            LogDebug.d(isValid + "  ss");
            if (!isValid) {
                ToastUtil.show(getApplicationContext(),R.string.input_correct_email);
            } else {
                // doInBackground reads these as params[0] (account) and params[1] (password).
                new SubmitTask().execute(email_edit.getText().toString(),pwd_edit
                        .getText().toString());
            }
        }
    }
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * even when thirdPlateLogin is called from a worker thread. All UI changes after a social
     * login happen here.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // A reply starting with "999" means success. The platform login status is saved under
            // shareName before the main screen opens.
            if(!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")){

                SharedPref sharedPref = new SharedPref(LoginActivity.this);
                // arg1 carries platform.getId(), as set by thirdPlateLogin.
                int flag = msg.arg1;
                // flag 1.代表新浪微博/2.代表QQ登陆
                if (flag == 1) {
                    sharedPref.saveSinaStatus(true, shareName);
                } else if (flag == 2) {
                    sharedPref.saveQQStatus(true, shareName);
                }
                startActivity(new Intent(LoginActivity.this, SlidingBaseActivity.class));
                finish();

            }else if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("400")) {
                // The reply is "400" followed by ErrorStatus JSON, so substring(3) drops the
                // prefix. For example, "400{\"error_code\":20007}" parses to error_code 20007.
                ErrorStatus errorStatus = JSONObject.parseObject(result.substring(3), ErrorStatus.class);
                if(errorStatus.error_code==20007){
                    // 检测到用户名已被注册跳转用户名修改页面(修改名字后重新登录)
                    Intent intent = new Intent(LoginActivity.this,ChangeUserNameActivity.class);
                    if(resultName == null){
                        intent.putExtra("username", cachePlatform.getDb().get("nickname"));
                    }else{
                        intent.putExtra("username",resultName);
                    }
                    // The new name comes back to onActivityResult under the "username" extra.
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_NAME);
                    IntentUtil.overridePendingTransitionLeft(LoginActivity.this);
                }else{
                    ToastUtil.showToast(LoginActivity.this, errorStatus.error_description);
                }
            }else {
                ToastUtil.showToast(LoginActivity.this, "未知错误,请稍后在试!");
            }

        };
    };


    /**
     * 用社交平台返回的信息登录
     * @param user_name 用户名
     */
    private void thirdPlateLogin(Platform platform , String user_name) {
        // An empty or null user_name falls back to the platform's stored nickname. shareName is
        // written here and read later by the handler when it saves the login status.
        if(TextUtils.isEmpty(user_name))
            shareName = platform.getDb().get("nickname");
        else
            shareName = user_name;

        String result = YouLe.ThirdPlate(this,"" + platform.getId(),
                platform.getDb().getUserId(), shareName);
        log("用户登录.." + result + " " + platform.getId() + " "
                + platform.getDb().getUserId() + " " + shareName);
        // This runs on whatever thread called it, so the reply is handed to mHandler instead of
        // touching views directly.
        Message msg = new Message();
        msg.arg1=platform.getId();
        msg.obj=result;
        mHandler.sendMessage(msg);
    }



    /**
     * Password login: onPreExecute shows the dialog on the UI thread, doInBackground calls
     * YouLe.loginApp off the UI thread, and onPostExecute or onCancelled hide the dialog again.
     */
    private class SubmitTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return YouLe.loginApp(LoginActivity.this, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            log("登录返回的信息：" + result);

            if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
                LogUtil.d(LoginActivity.this.getClass().toString(),
                        "登录成功的返回的信息" + result);
                startActivity(new Intent(LoginActivity.this, SlidingBaseActivity.class));
                finish();
            }else{
                // Known plain-text failures are turned into localized messages. Any other reply is
                // shown as received.
                if (result.equals("invalid email")) {
                    result = "" + getString(R.string.input_correct_email);
                } else if (result.equals("user not found")) {

                    result = "" + getString(R.string.user_not_found);
                } else if (result.equals("401")) {

                    result = "" + getString(R.string.pw_err);
                }
                ToastUtil.showToast(LoginActivity.this, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Signs out of both social platforms, resets the session token, clears the saved Sina/QQ
     * status in SharedPref and sets the message badge count to zero.
     */
    private void clearShareSDKData() {
        Platform platformSinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        Platform platformTencentWeibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
        if (platformSinaWeibo != null)
            platformSinaWeibo.removeAccount();
        if (platformTencentWeibo != null)
            platformTencentWeibo.removeAccount();

        Utility.mSession.resetToken();
        Utility.mToken=null;
        SharedPref sharedPref = new SharedPref(this);
        sharedPref.resetSinaQQ();

        SystemMsgService.MSGbadge=0;
    }

    private void showProgressDialog() {
        // The dialog is created lazily on first show and reused afterwards.
        if (null == mProgressDialog) {
            createProgressDialog();

        }
        mProgressDialog.show();
    }

    /**
     * 隐藏ProgressDialog
     */
    private void hideProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * 创建ProgressDialog
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在加载数据中.....");
        // The dialog stays up until the task finishes or is cancelled.
        mProgressDialog.setCanceledOnTouchOutside(false); // 设置点击对话框外不消失
    }
    private static void log(String... str){
    }
}
