/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.io), which no registry serves: extra form fields sent
 * along with an upload.
 */
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

	public HashMap<String, String> params;
}
