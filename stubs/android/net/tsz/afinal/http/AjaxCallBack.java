/*
 * Stand-in for afinal (net.tsz.afinal), which no registry serves: what a download tells, on the main thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: 文件总长度，current: 已下载的长度 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: HTTP 状态码，连接失败时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
