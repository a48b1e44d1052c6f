/*
 * Shows a settings screen and routes each tapped row to its action: opening other screens, a login
 * prompt, cache clearing, an update check, or logout. onCreateView only inflates the layout.
 * onActivityCreated then reads the optional SETCLASS argument, binds the header and rows through
 * the host activity's view tree, and sends every row to one shared click listener. Logout is
 * confirmed in a dialog, then clears the session token, the static token and the saved
 * social-login data, and restarts at the login screen. A separate routine downloads an APK into
 * the cache directory and reports progress through a notification.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.view.MyDialog;
import cn.teltebex.view.PopuMenuExit;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.service.SystemMsgService;
import cn.teltebex.wenling.ui.set.VoiceSetActivity;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * fragment_set
 */
public class SetFragment extends BaseFragmet {
	/**
	 * Tag passed to LogUtil.d by log().
	 */
	private static final String TAG = "SetFragment";
	private ImageView head_left, head_right;
	private TextView head_title;
	/**
	 * Stays 0 when the fragment has no arguments; set to 1 only through the SETCLASS argument, and
	 * then the header shows a back arrow and its left button goes back instead of toggling the
	 * sliding menu.
	 */
	int setclass = 0;// 0,设置主页中的view，1，SlidingMenu转到设置界面

	LinearLayout set_myinfo, /* 我的账户 */
	set_my_pwd, /* 修改密码 */
	set_apply_my_type, /* 申请商家与出租车 */
	set_msg_notice, /* 消息提醒 */
	set_clear_cache, /* 清除缓存 */
	set_auth_mange, /* 认证管理 */
	set_about_wenling, /* 关于文领 */
	set_update_app, /* 版本更新 */
	set_app_commet, /* 应用评论 */
	set_feedback, set_apply_business; /* 意见反馈 提交申请为商家 */
	Button set_logout; // 退出

	// 监听
	OnClickListener onClickListener = new OnClickListener() {
		// One listener instance serves every row registered in initSet, dispatching on the clicked
		// view's id; ids not listed fall through and do nothing.
		@Override
		public void onClick(View v) {
			log(">>" + v.getId());
			switch (v.getId()) {
			case R.id.set_myinfo: // 我的信息
				// Only users with a token go on; everyone else gets a prompt whose confirm button
				// leads to the login screen.
				if (Utility.hasToken()) {
					IntentUtil.start_activity(getActivity(), SetMyInfoActivity.class);
				} else {
					// 弹出框
					MyDialog myDialog = new MyDialog();
					// The shown dialog is kept in the dialog field so both button handlers below
					// can dismiss it and then null it out.
					dialog = myDialog.showMyDialog(getActivity());
					myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
					myDialog.text_title.setText("提示");
					myDialog.btn_ok.setText("登录");
					myDialog.btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The null check turns a second tap, after the field was cleared, into
							// a no-op.
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							IntentUtil.start_activity(getActivity(), LoginActivity.class);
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
				break;
			case R.id.set_my_pwd: // 修改密码
				// Same login gate and prompt as the account row, leading to the password screen
				// instead.
				if (Utility.hasToken()) {
					IntentUtil.start_activity(getActivity(), ChangePwdActivity.class);
				} else {
					// 弹出框
					MyDialog myDialog = new MyDialog();
					dialog = myDialog.showMyDialog(getActivity());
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
							IntentUtil.start_activity(getActivity(), LoginActivity.class);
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
				break;
			case R.id.set_apply_my_type: // 申请成为出租车
				IntentUtil.start_activity(getActivity(), ApplyTaxiActivity.class);
				break;
			case R.id.set_msg_notice: // 消息提醒
				IntentUtil.start_activity(getActivity(), VoiceSetActivity.class);
				break;
			// The id carries a trailing underscore, matching the lookup in initSet.
			case R.id.set_auth_mange_: // 认证管理
				log("set_auth_mange_");
				IntentUtil.start_activity(getActivity(), AuthPageActivity.class);
				break;
			case R.id.set_clear_cache: // 清除缓存
				// Nothing is deleted until the user confirms in the dialog that clearCache opens.
				clearCache();
				break;
			case R.id.set_apply_business: // 申请成为商家
				IntentUtil.start_activity(getActivity(), ApplyToBusinessActivity.class);
				break;
			case R.id.set_app_commet: // 评论
				IntentUtil.start_activity(getActivity(), CommentAPPActivity.class);
				break;
			case R.id.set_feedback: // 意见反馈
				log("点击了 set_feedback");
				IntentUtil.start_activity(getActivity(), FeedBackActivity.class);
				break;
			case R.id.set_update_app: // 更新
				// Automatic popup is off so the listener below decides what to show; it is
				// registered before update() so the result reaches it.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// The result can arrive after the fragment has left its activity, when
						// getActivity() returns null; nothing is shown then.
						Context mContext = getActivity();
						if (mContext == null) { // 回复前已离开设置界面
							return;
						}
						// Status 0 opens the library's update dialog, 1 to 3 show a toast, and any
						// other status is ignored.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.update(getActivity());
				break;
			case R.id.set_about_wenling: // 关于文领
				IntentUtil.start_activity(getActivity(), AboutActivity.class);
				break;
			case R.id.set_logout: // 退出
				// Logout always passes through the confirmation dialog built by exitDialog.
				exitDialog();
				break;
			}
		}
	};

	/**
	 * 退出选项
	 */
	private View.OnClickListener avaOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed for every button, but only btn_second logs out, with the same
			// steps as exitTheLogin except removing the weibo accounts.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_second:// 退出
				Utility.mSession.resetToken();
				Utility.mToken = null;
				new SharedPref(getActivity()).resetSinaQQ();
				SystemMsgService.MSGbadge = 0; // 重置系统推送
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
				// Finishing the host activity keeps Back on the login screen from returning here.
				getActivity().finish();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the views are later found through the activity, not through
		// this returned view.
		return inflater.inflate(R.layout.fragment_set, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			setclass = getArguments().getInt("SETCLASS");
		}
		// Runs here rather than in onCreateView because initView finds views with
		// getActivity().findViewById, which sees them only once this fragment's view is attached.
		initView();
		// The sharing SDK is initialised here, before exitTheLogin asks it for platforms.
		ShareSDK.initSDK(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		// Statistics are counted once for each resume while attached to an activity.
		if (activity != null) {
			EventStatistics.kUMSettingCount(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The header views belong to the activity layout, so this fragment changes a header the
		// host shares.
		head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
		head_title = (TextView) getActivity().findViewById(R.id.head_title_text);
		head_right = (ImageView) getActivity().findViewById(R.id.head_right_img);
		head_title.setText("设置");
		// Mode 1 shows a back arrow; any other value shows the drawer icon and writes the menu
		// label.
		if (setclass == 1) {
			head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		} else {
			head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
			((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
		}
		head_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setclass is read at click time, so the button follows the mode set in
				// onActivityCreated.
				if (setclass == 1) {
					IntentUtil.back_activity(getActivity());
				} else {
					((SlidingFragmentActivity) getActivity()).toggle();
				}
			}
		});

		initSet();
	}

	private void initSet() {
		// findViewById returns null for an id not present in the layout, which would then throw at
		// the matching setOnClickListener call below.
		set_myinfo = (LinearLayout) getActivity().findViewById(R.id.set_myinfo);
		set_my_pwd = (LinearLayout) getActivity().findViewById(R.id.set_my_pwd);
		set_apply_my_type = (LinearLayout) getActivity().findViewById(R.id.set_apply_my_type);
		set_msg_notice = (LinearLayout) getActivity().findViewById(R.id.set_msg_notice);
		set_clear_cache = (LinearLayout) getActivity().findViewById(R.id.set_clear_cache);
		set_auth_mange = (LinearLayout) getActivity().findViewById(R.id.set_auth_mange_);
		set_about_wenling = (LinearLayout) getActivity().findViewById(R.id.set_about_wenling);
		set_update_app = (LinearLayout) getActivity().findViewById(R.id.set_update_app);
		set_app_commet = (LinearLayout) getActivity().findViewById(R.id.set_app_commet);
		set_feedback = (LinearLayout) getActivity().findViewById(R.id.set_feedback);
		set_apply_business = (LinearLayout) getActivity().findViewById(R.id.set_apply_business);
		set_logout = (Button) getActivity().findViewById(R.id.set_logout);

		// Every row, and the logout button, shares the single dispatching listener.
		set_myinfo.setOnClickListener(onClickListener);
		set_my_pwd.setOnClickListener(onClickListener);
		set_apply_my_type.setOnClickListener(onClickListener);
		set_msg_notice.setOnClickListener(onClickListener);
		set_clear_cache.setOnClickListener(onClickListener);
		set_auth_mange.setOnClickListener(onClickListener);
		set_feedback.setOnClickListener(onClickListener);
		set_about_wenling.setOnClickListener(onClickListener);
		set_update_app.setOnClickListener(onClickListener);
		set_app_commet.setOnClickListener(onClickListener);
		set_logout.setOnClickListener(onClickListener);
		set_apply_business.setOnClickListener(onClickListener);
	}

	/**
	 * 退出界面提示
	 */
	private void exitDialog() {
		View view_exit_dilog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_app, null);
		Button btn_ok = (Button) view_exit_dilog.findViewById(R.id.exit_id_ok);
		Button btn_cancle = (Button) view_exit_dilog.findViewById(R.id.exit_id_cancel);
		Builder builder = new AlertDialog.Builder(getActivity()).setView(view_exit_dilog);
		// The local final dialog is captured by both button handlers; it is separate from the
		// dialog field used by the login prompts.
		final Dialog dialog = builder.show();

		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Dismissed before exitTheLogin, which finishes the activity hosting this dialog.
				dialog.dismiss();
				exitTheLogin();
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Filled only inside exitTheLogin.
	 */
	Platform platformSinaWeibo;
	Platform platformTencentWeibo;

	private void exitTheLogin() {
		platformSinaWeibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		platformTencentWeibo = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
		// Each account is removed only when the SDK returned a platform for that name.
		if (platformSinaWeibo != null) {
			platformSinaWeibo.removeAccount();
		}
		if (platformTencentWeibo != null) {
			platformTencentWeibo.removeAccount();
		}
		// Clears the session token and the static token, resets stored social-login data and the
		// message badge, then opens login and finishes this activity.
		Utility.mSession.resetToken();
		Utility.mToken = null;
		new SharedPref(getActivity()).resetSinaQQ();
		SystemMsgService.MSGbadge = 0; // 重置系统推送
		Intent it = new Intent(getActivity(), LoginActivity.class);
		startActivity(it);
		getActivity().finish();
	}

	/**
	 * Shared between updateApp and its download callbacks, which update the same progress
	 * notification.
	 */
	private NotificationManager mNotifManager;
	Notification mDownNotification;

	RemoteViews mContentView;
	private PendingIntent mDownPendingIntent;

	/**
	 * Builds a progress notification, downloads into update.apk in the cache directory, and
	 * refreshes the progress as bytes arrive. On success it posts a notification that opens the
	 * APK for install; on failure it posts a failure notice.
	 */
	private void updateApp() {
		/* 定义Notification管理器 */
		mNotifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mDownNotification = new Notification(android.R.drawable.stat_sys_download, "更新中", System.currentTimeMillis());
		mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mDownNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mContentView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_app_update);
		mContentView.setImageViewResource(R.id.downLoadIcon, android.R.drawable.stat_sys_download);
		mDownPendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(), 0);

		// 下载使用FinalHttp框架
		FinalHttp fh = new FinalHttp();
		// Final so the success callback can point the install intent at the same file.
		final String path = MyApplication.cacheDirPath + File.separator + "update.apk";
		File file = new File(path);
		String updateUrl = "ss";
		fh.download(updateUrl, file.getAbsolutePath(), true, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				// Removes the progress notification, which is posted under the same id in
				// onLoading.
				mNotifManager.cancel(R.id.downLoadIcon);

				Notification notification = new Notification(android.R.drawable.stat_sys_download_done, "下载成功", System.currentTimeMillis());
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ACTION_VIEW with the APK MIME type asks the system to install the file; the
				// new-task flag lets it start from a notification.
				intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);

				notification.setLatestEventInfo(getActivity(), "", null, contentIntent);
				// Success and failure both post under R.drawable.icon, so a later result replaces
				// an earlier one.
				mNotifManager.notify(R.drawable.icon, notification);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Notification notification = new Notification(android.R.drawable.stat_sys_download_done,
						getActivity().getString(R.string.downloadFailure), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(), 0);
				notification.setLatestEventInfo(getActivity(), getActivity().getString(R.string.downloadFailure), null, contentIntent);
				mNotifManager.notify(R.drawable.icon, notification);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Multiplying before dividing keeps integer precision, for example 512 of 2048
				// bytes gives 51200 / 2048 = 25; a count of 0 would throw ArithmeticException.
				int progress = (int) (current * 100 / count);
				mContentView.setTextViewText(R.id.progressPercent, progress + "%");
				mContentView.setProgressBar(R.id.downLoadProgress, 100, progress, false);
				mDownNotification.contentView = mContentView;
				mDownNotification.contentIntent = mDownPendingIntent;
				// Posting again under the same id updates the one progress notification in place.
				mNotifManager.notify(R.id.downLoadIcon, mDownNotification);
			}
		});
	}

	/**
	 * Set by exitPoup and dismissed in avaOnClick.
	 */
	PopuMenuExit pop;

	private void exitPoup() {
		pop = new PopuMenuExit(getActivity(), avaOnClick);
		// Anchored at the bottom centre of the activity's me_center_layout view.
		pop.showAtLocation((View) getActivity().findViewById(R.id.me_center_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void selectVoice() {
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(getActivity());
		myDialog.text_msg.setText("确定要清楚缓存内容吗？");
		myDialog.btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleaning runs off the main thread; the toast is posted back through mHandler
				// because widgets must be touched on the main thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						OtherUtil.cleanCache();
						Message msg = new Message();
						// What 1 is the only code mHandler acts on.
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}.start();
				// The dialog closes at once and does not wait for cleaning to finish.
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built this fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (getActivity() != null) { // 清除完之前已离开设置界面时不提示
					ToastUtil.show(getActivity(), "成功清除缓存！");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every debug line from this fragment goes out under TAG.
	 */
	private void log(String mString) {
		LogUtil.d(TAG, mString);
	}
}
