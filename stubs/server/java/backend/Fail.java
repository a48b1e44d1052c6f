/*
 * Part of the backend replacement (see Server): an error answer, shaped like the app's ErrorStatus.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class Fail extends RuntimeException {
	final int status;
	final JSONObject body;

	public Fail(int status, JSONObject body) {
		super(status + " " + body);
		this.status = status;
		this.body = body;
	}

	/** {"error":"..."}: a text the app compares, e.g. "user not found" */
	public Fail(int status, String error) {
		this(status, Json.obj("error", error));
	}

	/** {"error_code":..,"error_description":".."} */
	public static Fail code(int status, int errorCode, String description) {
		return new Fail(status, Json.obj("error_code", errorCode, "error_description", description));
	}
}
