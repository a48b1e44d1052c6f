/*
 * Screen where a user applies to be a taxi user. On open, GetCarInfo fetches taxi details and,
 * when the reply starts with 999, fills the five form fields from the JSON after that prefix,
 * marking the title as under review when verified is 0. Submitting needs all five fields non-empty
 * and a network connection; AppTaxiTask then sends them with the stored radio id, and every reply
 * ends by leaving the screen. Each task owns a loading dialog, shown in onPreExecute and hidden on
 * completion or cancel.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.info.TaxiCarInfo;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

public class ApplyTaxiActivity extends BaseActivity {

	private ImageView head_left;
	private ImageView head_right;
	private TextView head_title;
	EditText add_car_circle_name;
	EditText add_car_circle_tel;
	EditText add_car_circle_car_no;
	EditText add_car_circle_yunying_no;
	EditText add_car_circle_campany;
	Button add_car_circle_ok;
	/**
	 * Dialog of the submit task; null until the first submit, which is why finishthisActivity
	 * checks it.
	 */
	Dialog loadingDialog ;
	/**
	 * Dialog of the prefill task started from onCreate.
	 */
	Dialog loadingDialog2 ;
	private String TAG = "" + getClass().toString();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_taxi);
		initView();
		// Runs after initView because the task's result is written into the views bound there.
		initDataFromNet();
	}

	private void initDataFromNet() {
		if (OtherUtil.is3gWifi(this)) {
			new GetCarInfo().execute();
		}else{
			ToastUtil.show(this,R.string.net_no);
		}
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);

		head_left.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back));
		head_title.setText("申请为出租车用户");

		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishthisActivity();
			}
		});

		initView2();

	}
	
	
	/**
	 * Also reached from the back button before any submit, when loadingDialog is still null.
	 */
	private void finishthisActivity() {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		IntentUtil.back_activity(ApplyTaxiActivity.this);
	}

	private void initView2() {
		add_car_circle_name = (EditText) findViewById(R.id.add_car_circle_name);
		add_car_circle_tel = (EditText) findViewById(R.id.add_car_circle_tel);
		add_car_circle_car_no = (EditText) findViewById(R.id.add_car_circle_car_no);
		add_car_circle_yunying_no = (EditText) findViewById(R.id.add_car_circle_yunying_no);
		add_car_circle_campany = (EditText) findViewById(R.id.add_car_circle_campany);
		add_car_circle_ok = (Button) findViewById(R.id.add_car_circle_ok);
		
		add_car_circle_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
	}

	/**
	 * Hides the soft keyboard first, using the focused view's window token.
	 */
	private void submit() {
		((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 
                InputMethodManager.HIDE_NOT_ALWAYS);
		// TextUtils.isEmpty checks only length, so a field holding just spaces counts as filled.
		if (isNullText(add_car_circle_name)||isNullText(add_car_circle_tel)
				||isNullText(add_car_circle_car_no)||isNullText(add_car_circle_yunying_no)
				||isNullText(add_car_circle_campany)) {
			ToastUtil.show(getApplicationContext(), "请完善信息！");
			return;
		}
		if (OtherUtil.is3gWifi(this)) {
			new AppTaxiTask().execute();
		}else{
			ToastUtil.show(this,R.string.net_no);
		}
	}

	private class AppTaxiTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The radio id is turned into a string by concatenation, and the car-number field is
			// passed last, after the company, not in form order.
			return YouLe.applyTaxi(ApplyTaxiActivity.this, new SharedPref(ApplyTaxiActivity.this).getRadioId()+"", add_car_circle_name.getText().toString(),
					add_car_circle_tel.getText().toString(), add_car_circle_yunying_no.getText().toString()
					, add_car_circle_campany.getText().toString(), add_car_circle_car_no.getText().toString());
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadingDialog.hide();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingDialog.hide();
			LogUtil.t(">>>>>>"+result);
			// A 999 prefix means success and records the taxi state in the shared session; the
			// exact text taxi already applied shows the applying message; any other text is shown
			// as it came.
			if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
				Utility.mSession.storeTaxi();
				ToastUtil.show(ApplyTaxiActivity.this, R.string.apply_success);
			}else if("taxi already applied".equals(result)){
				ToastUtil.show(ApplyTaxiActivity.this, R.string.applying);
			}else {
				ToastUtil.showToast(ApplyTaxiActivity.this, result);
			}
			// Leaves the screen after every outcome, so a rejected submit also closes the form.
			finishthisActivity();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.show(ApplyTaxiActivity.this);
		}
	}

	/**
	 * Shared emptiness test for the five required fields.
	 */
	private boolean isNullText(EditText editText) {
		return TextUtils.isEmpty(editText.getText());
	}

	private void log(String... msg) {

	}
	private class GetCarInfo extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog2 = LoadingDialog.show(ApplyTaxiActivity.this);
		}
		@Override
		protected String doInBackground(String... params) {
			return YouLe.getTaxiInfo(getApplicationContext());
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingDialog2.hide();
			loadingDialog2.dismiss();
			log(">>"+result);
			if (!OtherUtil.isNullOrEmpty(result)) {
				if (result.startsWith("999")) {
					// substring(3) drops the 999 prefix, so 999{...} is parsed as {...}.
					TaxiCarInfo taxiCarInfo=JSONObject.parseObject(result.substring(3), TaxiCarInfo.class);
					add_car_circle_name.setText(taxiCarInfo.name);
					add_car_circle_tel.setText(taxiCarInfo.phone);
					add_car_circle_car_no.setText(taxiCarInfo.plate_number);;
					add_car_circle_yunying_no.setText(taxiCarInfo.license);
					add_car_circle_campany.setText(taxiCarInfo.company);
					// Appends the pending marker, giving 申请为出租车用户[审核中].
					if (taxiCarInfo.verified.equals("0")) {
						head_title.append("[审核中]");
					}
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadingDialog2.hide();
			loadingDialog2.dismiss();
		}
	}
}
