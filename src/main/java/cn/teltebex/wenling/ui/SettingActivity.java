/*
 * Settings menu screen. Every row and the logout button share one click listener that dispatches
 * on view id, and most cases open another activity. The update row registers a result listener and
 * then asks the Umeng update agent to check. Clearing the cache asks for confirmation, runs
 * OtherUtil.cleanCache on a worker thread, and posts message 1 to mHandler so the toast is shown
 * on the main thread. Logout opens PopuMenuExit, whose btn_second clears the session token, the
 * static token, the saved Sina/QQ data and the message badge before switching to LoginActivity.
 */
package cn.teltebex.wenling.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltebex.view.PopuMenuExit;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.service.SystemMsgService;
import cn.teltebex.wenling.ui.set.VoiceSetActivity;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {
    /**
     * Tag that log passes to LogUtil.d.
     */
    private static final String TAG = "SetFragment";

    private ImageView head_left, head_right;
    private TextView head_title;

    Button set_logout;
    /**
     * Each of these is looked up and given onClickListener in initSet.
     */
    LinearLayout set_myinfo, set_my_pwd, set_apply_my_type, set_msg_notice, set_clear_cache, set_auth_mange, set_about_wenling, set_update_app, set_app_commet;

    PopuMenuExit pop;

    /**
     * Dispatches on the clicked view's id; ids with no case do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log(">>" + v.getId());
            switch (v.getId()) {
                case R.id.set_myinfo:
                    Intent intent = new Intent(SettingActivity.this, SetMyInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.set_my_pwd:
                    Intent it = new Intent(SettingActivity.this, ChangePwdActivity.class);
                    startActivity(it);
                    break;
                case R.id.set_apply_my_type:
                    Intent intent1 = new Intent(SettingActivity.this, ApplyTaxiActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.set_msg_notice:
                    Intent vIt = new Intent(SettingActivity.this, VoiceSetActivity.class);
                    startActivity(vIt);

                    break;
                case R.id.set_auth_mange_:
                    log("set_auth_mange_");
                    Intent itA = new Intent(SettingActivity.this, AuthPageActivity.class);
                    startActivity(itA);
                    break;
                case R.id.set_clear_cache:
                    clearCache();
                    break;
                case R.id.set_app_commet:
                    Intent comIt = new Intent(SettingActivity.this, CommentAPPActivity.class);
                    startActivity(comIt);
                    break;
                case R.id.set_feedback:
                    Intent feeIt = new Intent(SettingActivity.this, FeedBackActivity.class);
                    startActivity(feeIt);
                    break;
                case R.id.set_update_app:
                    // Auto popup is turned off so the listener below decides what to show: status
                    // 0 opens the update dialog, 1 to 3 show a toast, and any other status is
                    // ignored. The listener is registered before update() so the result reaches
                    // it, and it is replaced on every tap.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus,
                                                     UpdateResponse updateInfo) {
                            Context mContext = SettingActivity.this;
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(mContext,
                                            updateInfo);
                                    break;
                                case 1: // has no update
                                    Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 2: // none wifi
                                    Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: // time out
                                    Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                            }
                        }
                    });
                    UmengUpdateAgent.update(SettingActivity.this);
                    break;
                case R.id.set_about_wenling:
                    Intent it_about = new Intent(SettingActivity.this, AboutActivity.class);
                    startActivity(it_about);
                    break;
                case R.id.set_logout:
                    exitPoup();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_set);
        initView();
    }


    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);

        head_title.setText("设置");

        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The rows are wired only after the header has been set up.
        initSet();
    }

    private void initSet() {
        set_myinfo = (LinearLayout) findViewById(R.id.set_myinfo);
        set_my_pwd = (LinearLayout) findViewById(R.id.set_my_pwd);
        set_apply_my_type = (LinearLayout) findViewById(R.id.set_apply_my_type);
        set_msg_notice = (LinearLayout) findViewById(R.id.set_msg_notice);
        set_clear_cache = (LinearLayout) findViewById(R.id.set_clear_cache);
        set_auth_mange = (LinearLayout) findViewById(R.id.set_auth_mange_);
        set_about_wenling = (LinearLayout) findViewById(R.id.set_about_wenling);
        set_update_app = (LinearLayout) findViewById(R.id.set_update_app);
        set_app_commet = (LinearLayout) findViewById(R.id.set_app_commet);
        set_logout = (Button) findViewById(R.id.set_logout);

        set_myinfo.setOnClickListener(onClickListener);
        set_my_pwd.setOnClickListener(onClickListener);
        set_apply_my_type.setOnClickListener(onClickListener);
        set_msg_notice.setOnClickListener(onClickListener);
        set_clear_cache.setOnClickListener(onClickListener);
        set_auth_mange.setOnClickListener(onClickListener);
        set_about_wenling.setOnClickListener(onClickListener);
        set_update_app.setOnClickListener(onClickListener);
        set_app_commet.setOnClickListener(onClickListener);

        set_logout.setOnClickListener(onClickListener);
    }

    private void exitPoup() {
        pop = new PopuMenuExit(this, avaOnClick);
        // The popup is anchored at the bottom centre of me_center_layout. It is kept in pop so
        // that avaOnClick can dismiss it.
        pop.showAtLocation((View) findViewById(R.id.me_center_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void selectVoice() {

    }

    private void clearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要清楚缓存内容吗？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cleaning runs off the main thread; the thread reports back through mHandler with
                // what == 1 so the toast is shown on the main thread.
                new Thread() {
                    public void run() {
                        super.run();
                        OtherUtil.cleanCache();
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }.start();
                // The dialog closes at once, without waiting for the cleaning thread to finish.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Created while the activity is being constructed on the main thread, so it handles messages
     * there; only what == 1 is acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(getApplicationContext(),"成功清除缓存！");
                    break;
            }

        }
    };

    private void log(String msg) {
        LogUtil.d(TAG, msg);
    }

    private View.OnClickListener avaOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed for any button, so ids other than btn_second simply close it.
            pop.dismiss();
            switch (v.getId()) {
                case R.id.btn_second:
                    // Logout clears the session token, the static token, the saved Sina/QQ data
                    // and the badge count. LoginActivity is started before this activity finishes.
                    Utility.mSession.resetToken();
                    Utility.mToken = null;
                    new SharedPref(SettingActivity.this).resetSinaQQ();
                    SystemMsgService.MSGbadge = 0;

                    Intent it = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(it);
                    SettingActivity.this.finish();

                    break;

                default:
                    break;
            }
        }

    };
}
