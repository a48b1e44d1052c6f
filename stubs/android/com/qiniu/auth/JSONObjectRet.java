/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.auth / com.qiniu.io), which no registry serves: the answer
 * of an upload, told on the main thread.
 */
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);

	public void onProcess(long current, long total) {
	}
}
