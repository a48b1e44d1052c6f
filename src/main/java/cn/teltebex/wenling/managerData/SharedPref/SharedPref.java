/*
 * Wraps one private SharedPreferences file. Every write commits synchronously, and reads fall back
 * to fixed defaults when a key was never stored or has been removed.
 */
package cn.teltebex.wenling.managerData.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：电台、第三方登录状态、待领取的抽奖积分
 */
public class SharedPref {
	private static final String NAME = "SharedPref";
	/** 温岭交通广播 */
	private static final int RADIO_ID = 1;
	private final SharedPreferences sp;

	public SharedPref(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public int getRadioId() {
		// Returns RADIO_ID, which is 1, until a radio_id value has been stored.
		return sp.getInt("radio_id", RADIO_ID);
	}

	/** 新浪微博登录状态 */
	public void saveSinaStatus(boolean login, String nickname) {
		sp.edit().putBoolean("sina_login", login).putString("sina_name", nickname).commit();
	}

	/** 腾讯微博登录状态 */
	public void saveQQStatus(boolean login, String nickname) {
		sp.edit().putBoolean("qq_login", login).putString("qq_name", nickname).commit();
	}

	/**
	 * Removes both login flags and both nicknames, so later reads see the absent-key defaults.
	 */
	public void resetSinaQQ() {
		sp.edit().remove("sina_login").remove("sina_name").remove("qq_login").remove("qq_name").commit();
	}

	public void putPoint_id(String point_id) {
		sp.edit().putString("point_id", point_id).commit();
	}

	/** 没有待领取的积分时为 "-1" */
	public String gettPoint_id() {
		return sp.getString("point_id", "-1");
	}
}
