/*
 * Asks the user to confirm an action on a post or comment, then sends the matching YouLe request
 * and reports the outcome. Each public method builds its own MyDialog and sets the message, the OK
 * listener and the cancel listener. Pressing OK starts a fresh AsyncTask: it shows a loading
 * dialog, makes the YouLe call off the UI thread, then closes the loading dialog. A non-empty
 * result starting with "999" calls the caller's HostSpaceMethod; any other result shows a failure
 * toast. Calls share no state with each other.
 */
package cn.teltebex.wenling.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;

public class HostSpaceUtil {


	/**
	 * Callback for a successful request, called on the UI thread from onPostExecute. There is no
	 * failure callback; a failure only shows a toast, so the caller's view stays as it was.
	 */
	public interface HostSpaceMethod {
		public void succes();
	}

	/**
	 * 删除主贴
	 */
	public void deleteTopic(final Activity activity, final String topicId,
			final HostSpaceMethod onDel) {
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("确定删除该帖子吗？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is built on each OK click, because an AsyncTask instance can only be
				// executed once.
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// Runs on a background thread; params[0] is the topicId passed to execute
						// below.
						return YouLe.deletHostTopicByID(activity, params[0]);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// onPreExecute runs on the UI thread before doInBackground, so
						// loadingDialog is set before onPostExecute or onCancelled reads it.
						loadingDialog = LoadingDialog.show(activity, "正在删除");
						
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
						// loading dialog must also be closed here.
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						// Only the prefix is checked: "999" or "999..." counts as success, while
						// null, "" or "100" shows the toast.
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							onDel.succes();
						} else {
							// Uses the application context, so the toast does not depend on the
							// activity.
							ToastUtil.show(MyApplication.mContext, "删除失败！");
						}
					}

				}.execute(topicId);
				// Closes the confirmation as soon as the request starts; the non-cancelable
				// loading dialog then stays up until the request ends.
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog: no request is sent and the callback is not
				// called.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same confirm-then-request flow as deleteTopic, but calls cancleTopHostTopicByID and shows
	 * its failure toast through the activity context.
	 */
	public void cancleTheTopicTop(final Activity activity, final String topicId,
			final HostSpaceMethod hostSpaceMethod) {
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("是否取消置顶该帖子？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// params[0] is the topicId given to execute.
						return YouLe.cancleTopHostTopicByID(activity, params[0]);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在取消置顶");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(activity, "取消置顶失败！");
						}
					}

				}.execute(topicId);
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow again, calling topHostTopicByID to pin the post.
	 */
	public void setTheTopicTop(final Activity activity, final String topicId,
			final HostSpaceMethod hostSpaceMethod) {
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("是否置顶该帖子？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						return YouLe.topHostTopicByID(activity, params[0]);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在置顶");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(activity, "置顶失败！");
						}
					}

				}.execute(topicId);
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow for a comment. Both ids are captured from the final parameters, so the task is
	 * executed with no arguments and params is empty.
	 */
	public void deleteTopicComment(final Activity activity, final String topic_id,
			final String comment_id, final HostSpaceMethod hostSpaceMethod) {
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("确定删除该帖子吗？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// Reads topic_id and comment_id from the enclosing method, not from
						// params.
						return YouLe.deletHostTopicComment(activity, topic_id,
								comment_id);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在删除");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						// LogUtil.d has an empty body, so this line prints nothing.
						LogUtil.d("<onPostExecute<<", "" + result);
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(MyApplication.mContext, "删除失败！");
						}
					}

				}.execute();
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除车佬圈子的主贴
	 */
	public void deleteCarCircleTopic(final Activity activity, final String post_id,
			final HostSpaceMethod hostSpaceMethod) {
		// Same flow for a car-circle post; the id comes from post_id rather than from execute
		// arguments.
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("确定删除该帖子吗？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// params is empty here; post_id is the captured method parameter.
						return YouLe
								.delettCarCircleTopic(activity, post_id);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在删除");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						// LogUtil.d has an empty body, so this line prints nothing.
						LogUtil.d("<onPostExecute<<", "" + result);
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(MyApplication.mContext, "删除失败！");
						}
					}

				}.execute();
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除热门圈子的主贴
	 */
	public void deleteHotTopic(final Activity activity, final String topic_id,
			final HostSpaceMethod hostSpaceMethod) {
		// Same flow for a hot-circle post, with topic_id captured and execute called without
		// arguments.
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("确定删除该帖子吗？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// Uses the captured topic_id; params is empty.
						return YouLe.deleteHotTopic(activity, topic_id);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在删除");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						LogUtil.d("<onPostExecute<<", "" + result);
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(MyApplication.mContext, "删除失败！");
						}
					}

				}.execute();
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除热门圈子的评论信息
	 */
	public void deleteHotTopicComment(final Activity activity,
			final String topic_id, final String comment_id,
			final HostSpaceMethod hostSpaceMethod) {
		// Same flow for a hot-circle comment, sending both captured ids.
		MyDialog myDialog = new MyDialog();
		final Dialog dialog = myDialog.showMyDialog(activity);
		myDialog.text_msg.setText("确定删除该帖子吗？");
		myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, String, String>() {
					Dialog loadingDialog;
					@Override
					protected String doInBackground(String... params) {
						// topic_id and comment_id come from the enclosing method, since execute
						// passes nothing.
						return YouLe.deleteHotTopicComment(activity,
								topic_id, comment_id);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDialog = LoadingDialog.show(activity, "正在删除");
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						loadingDialog.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						loadingDialog.dismiss();
						LogUtil.d("<onPostExecute<<", "" + result);
						if (!OtherUtil.isNullOrEmpty(result)
								&& result.startsWith("999")) {
							hostSpaceMethod.succes();
						} else {
							ToastUtil.show(MyApplication.mContext, "删除失败！");
						}
					}

				}.execute();
				dialog.dismiss();
			}
		});
		myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
