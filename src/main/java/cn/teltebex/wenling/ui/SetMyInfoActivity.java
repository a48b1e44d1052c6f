/*
 * Edits the signed-in user's profile. The fields are filled from the profile stored in the
 * session. The sex row opens a separate screen, and onResume reads that choice back from the
 * session. The birthday row opens a date picker that writes straight into this activity.
 * Submitting checks the fields in a fixed order, then SubmitAsynTask sends them on a background
 * thread and, on a reply starting with "999", stores a new profile in the session. When the screen
 * is opened with IS_ENTER_CAR_CIRCLE set, the submit step is always followed by ApplyCircle, which
 * applies to join the forum named by the forum_id extra.
 */
package cn.teltebex.wenling.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.UserInfoProfile;
import cn.teltebex.wenling.ui.set.SetSexActivity;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import java.util.Calendar;

public class SetMyInfoActivity extends BaseFragmentActivity {
    private static String TAG = "SetMyInfoActivity";

    private ImageView head_left, head_right;
    private TextView head_title;
    EditText text_user_name, text_phone_no, text_car_no, text_car_brand, text_address;
    LinearLayout lay_set_sex, lay_set_birthy;
    TextView text_birthdy, text_sex;
    Button subumit_btn;
    Dialog loadingDialog;

    String birthday;
    String gender;
    /**
     * Forum id from the "forum_id" extra, null when the extra is absent; ApplyCircle sends it and
     * uses it as the key in MyApplication.listCCState.
     */
    String formID;
    //车友圈
    boolean is_enter_car_circle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_myinfo);
        // Both extras are read before the views are built; they only change the title, the button
        // text and what happens after a submit.
        is_enter_car_circle = getIntent().getBooleanExtra("IS_ENTER_CAR_CIRCLE", false);
        formID = getIntent().getStringExtra("forum_id");
        initView();
        initView2();
        // initView2 must run before initData, because initData writes into the EditTexts and
        // TextViews that initView2 looks up.
        initData();

        if (is_enter_car_circle) {
            head_title.setText("申请加入车友圈");
            subumit_btn.setText("提交申请");
        } else {
            head_title.setText("我的资料");
            subumit_btn.setText("确定");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从性别界面回来，只更新性别，不覆盖已填写的内容
        gender = Utility.mSession.getSex();
        text_sex.setText(gender.equals("1") ? "男" : "女");
    }

    private void initData() {
        UserInfoProfile userInfoProfile = Utility.mSession.getUserInfoProfile();
        //设置自己昵称
        text_user_name.setText(Utility.mSession.getMe().getUserName());
        text_phone_no.setText(userInfoProfile.phone);
        text_car_no.setText(userInfoProfile.car_no);
        text_car_brand.setText(userInfoProfile.car_brand);
        text_address.setText(userInfoProfile.address);
        // The birthday is shown as stored; submit blocks only the exact text "0000-00-00".
        text_birthdy.setText(userInfoProfile.birth_date_string);

        // gender holds the code that is sent on submit, and onResume or the sex screen can later
        // change it.
        gender = userInfoProfile.gender;
        if (userInfoProfile.gender.equals("1")) {//1是男，2是女
            text_sex.setText("男");
        } else {
            text_sex.setText("女");
        }

        log(">>>"+userInfoProfile.toString());
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);

        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(SetMyInfoActivity.this);
            }
        });
    }

    private void initView2() {
        text_user_name = (EditText) findViewById(R.id.text_user_name);
        text_phone_no = (EditText) findViewById(R.id.text_phone_no);
        text_car_no = (EditText) findViewById(R.id.text_car_no);
        text_car_brand = (EditText) findViewById(R.id.text_car_brand);
        text_address = (EditText) findViewById(R.id.text_address);

        lay_set_sex = (LinearLayout) findViewById(R.id.lay_set_sex);
        lay_set_birthy = (LinearLayout) findViewById(R.id.lay_set_birthy);

        text_birthdy = (TextView) findViewById(R.id.text_birthdy);
        text_sex = (TextView) findViewById(R.id.text_sex);

        lay_set_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sex screen is started without asking for a result; its choice comes back
                // through the session in onResume.
                Intent intent = new Intent(SetMyInfoActivity.this, SetSexActivity.class);
                startActivity(intent);
            }
        });

        lay_set_birthy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date arrives in DatePickerFragment.onDateSet, which casts its host
                // activity back to this class.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        subumit_btn = (Button) findViewById(R.id.submit_btn);
        subumit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    submit();
            }
        });
    }

    /**
     * Only the first failing check shows a toast, and the task starts only when every check
     * passes. The phone check counts characters only: "1380013800" (10 characters) fails, while
     * any 11 characters pass. An empty birthday passes.
     */
    private void submit() {
        if (text_birthdy.getText().toString().equals("0000-00-00")) {
            ToastUtil.show(getApplicationContext(),"请填写正确的生日！");
        } else if (TextUtils.isEmpty(text_user_name.getText().toString())) {
            ToastUtil.show(getApplicationContext(),"请完填写你的姓名！");
        } else if (TextUtils.isEmpty(text_phone_no.getText().toString())) {
            ToastUtil.show(getApplicationContext(),"请完填写你的手机号码！");
        } else if (text_phone_no.getText().toString().length() != 11) {
            ToastUtil.show(getApplicationContext(),"请正确的填写你的11位手机号码！");
        } else if (TextUtils.isEmpty(text_car_no.getText().toString())) {
            ToastUtil.show(getApplicationContext(),"请完填写你的车牌号码！");
        } else if (TextUtils.isEmpty(text_car_brand.getText().toString())) {
            ToastUtil.show(getApplicationContext(),"请完填写你的车型！");
        } else if ( TextUtils.isEmpty(text_address.getText().toString())) {
            ToastUtil.show(getApplicationContext(),"请完填写你的地址！");
        } else {
            new SubmitAsynTask().execute();
        }
    }

    //提交 “设置我的基本资料”
    private class SubmitAsynTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loadingDialog is an activity field and is dismissed in either onCancelled or
            // onPostExecute.
            loadingDialog = LoadingDialog.show(SetMyInfoActivity.this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the gender code, the birthday exactly as displayed and a fixed job string
            // along with the text fields.
            String res = YouLe.setMeCircle(SetMyInfoActivity.this,
                    text_user_name.getText().toString(),
                    gender,//sex:1:男，2:女
                    text_birthdy.getText().toString(),
                    text_phone_no.getText().toString(),
                    text_car_no.getText().toString(),
                    text_car_brand.getText().toString(),
                    text_address.getText().toString(),
                    "job??");

            // A reply counts as success only if it is non-empty and begins with "999". The session
            // profile is then replaced with the submitted values, so the next initData shows them.
            if (!OtherUtil.isNullOrEmpty(res) && res.startsWith("999")) {
                //成功保存到本地
                UserInfoProfile userInfoProfile = new UserInfoProfile();
                userInfoProfile.name = text_user_name.getText().toString();
                userInfoProfile.gender = gender;
                userInfoProfile.birth_date_string = text_birthdy.getText().toString();
                userInfoProfile.phone = text_phone_no.getText().toString();
                userInfoProfile.car_no = text_car_no.getText().toString();
                userInfoProfile.car_brand = text_car_brand.getText().toString();
                userInfoProfile.address = text_address.getText().toString();
                Utility.mSession.storeUserInfoProfile(userInfoProfile);
                MyApplication.isCanAddCarCircle = true;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            log("提交的数据" + result);
            // In the car-circle flow the join request starts whatever the submit reply was, and
            // ApplyCircle alone decides on the toast and on finishing.
            if (is_enter_car_circle) {
                new ApplyCircle().execute(formID);
            } else {
                if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
                    ToastUtil.show(SetMyInfoActivity.this, R.string.fix_ok);
                    MyApplication.isCanAddCarCircle = true;
                    finish();
                } else {
                    // A reply without "999" is shown as-is, and the screen stays open so the
                    // fields can be corrected.
                    ToastUtil.showToast(SetMyInfoActivity.this, result);
                }

            }
        }
    }

    /**
     * The fragment is a static nested class so the FragmentManager can recreate it; it works only
     * when hosted by SetMyInfoActivity, because onDateSet casts its host to that class.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            log(year + " " + month + "1 " + day);
            SetMyInfoActivity activity = (SetMyInfoActivity) getActivity();
            // DatePicker months are zero-based, hence the +1, and no zero padding is added: year
            // 2020, month 0, day 5 gives "2020-1-5".
            activity.birthday = year + "-" + (month + 1) + "-" + day;
            activity.text_birthdy.setText(activity.birthday);
        }
    }

    /**
     * This does nothing; every message passed to log is dropped.
     */
    private static void log(final String... msg) {
    }
    class ApplyCircle extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtil.d("add", result);
            if (!OtherUtil.isNullOrEmpty(result)) {
                // A "999" prefix or an exact "401" both count as success and mark the forum "1" in
                // listCCState. Any other non-empty reply, except the profile-incomplete message,
                // shows nothing and leaves the screen open.
                if (result.startsWith("999") || result.equals("401")) {
                    //申请成功
                    MyApplication.listCCState.put(formID, "1");
                    ToastUtil.show(SetMyInfoActivity.this, R.string.apply_success);
                    finish();
                } else if (result.equals("user profile must be filled out completely")){
                    ToastUtil.show(SetMyInfoActivity.this, "请完整的填完用户的信息！");
                }
            } else {
                // Reached only for a null or empty reply, which is passed to showToast unchanged.
                ToastUtil.showToast(SetMyInfoActivity.this, result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the formID passed from SubmitAsynTask.onPostExecute.
            String forumId = params[0];
            return YouLe.applyCarCircle(SetMyInfoActivity.this, forumId);
        }
    }
}
