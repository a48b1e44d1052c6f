/*
 * Stand-in for ShareSDK's PlatformDb (not served by any registry): the signed-in account of one platform,
 * kept in the app's SharedPreferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences sp;

	PlatformDb(Context context, String platform) {
		sp = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	/** a field of the account ("nickname", "userID"), or null */
	public String get(String key) {
		return sp.getString(key, null);
	}

	public String getUserId() {
		return get("userID");
	}

	void save(String userId, String nickname) {
		sp.edit().putString("userID", userId).putString("nickname", nickname).commit();
	}

	void clear() {
		sp.edit().clear().commit();
	}
}
