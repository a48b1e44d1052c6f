/* Stand-in for ShareSDK's resource lookup cn.sharesdk.framework.utils.R (not served by any registry). */
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {
	/** the id of the app's string resource of that name, 0 when there is none */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
