/*
 * Persists the logged-in user in a private SharedPreferences file: the token, selected user and
 * profile fields from the login response, and local settings such as sound. Writers commit
 * synchronously, and getters return fixed defaults when a key is absent. resetToken wipes
 * everything except sound, so after logout getToken returns null and the other getters fall back
 * to their defaults.
 */
package cn.teltebex.wenling.managerData.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltebex.wenling.managerData.info.AccessToken;
import cn.teltebex.wenling.managerData.info.UserInfoProfile;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录用户的会话，保存在 SharedPreferences 中
 */
public class YLSession {
	private static final String NAME = "YLSession";
	/** 服务器返回的用户字段 */
	private static final String[] USER_KEYS = { "user_id", "username", "has_space", "space_id", "points" };
	/** 用户资料(profile)字段 */
	private static final String[] PROFILE_KEYS = { "avatar_url", "cover_url", "name", "gender", "phone", "car_no",
			"car_brand", "address", "birth_date_string" };
	private final SharedPreferences sp;

	public YLSession(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 保存的令牌，未登录时为 null */
	public AccessToken getToken() {
		// An empty or absent access_token means no login, so null is returned instead of a token
		// with blank fields.
		if (sp.getString("access_token", "").length() == 0) {
			return null;
		}
		AccessToken token = new AccessToken();
		token.access_token = sp.getString("access_token", "");
		token.refresh_token = sp.getString("refresh_token", "");
		token.expires_at = sp.getLong("expires_at", 0);
		return token;
	}

	/**
	 * All three token fields go into one commit, so getToken never sees a new access_token paired
	 * with an old expiry.
	 */
	public void storeToken(AccessToken token) {
		sp.edit().putString("access_token", token.access_token).putString("refresh_token", token.refresh_token)
				.putLong("expires_at", token.expires_at).commit();
	}

	/** 保存登录返回的用户信息 */
	public void storeUser(JSONObject user) {
		// A response without a profile object is treated as an empty one, so the loop below still
		// runs.
		JSONObject profile = user.getJSONObject("profile");
		if (profile == null) {
			profile = new JSONObject();
		}
		SharedPreferences.Editor editor = sp.edit();
		for (String key : USER_KEYS) {
			// Values are stored as strings whatever their JSON type, which is why has_space,
			// space_id and points are read back as strings. A key missing from the JSON yields
			// null, and putString with null removes that key.
			editor.putString(key, user.getString(key));
		}
		for (String key : PROFILE_KEYS) {
			editor.putString(key, profile.getString(key));
		}
		// type is the only field stored as an int; getIntValue gives 0 when it is missing.
		editor.putInt("type", user.getIntValue("type")).commit();
	}

	/** 退出登录：清除令牌和用户信息(保留提示音设置) */
	public void resetToken() {
		// The sound value must be read before clear(), because the same commit wipes it.
		int sound = getSound();
		sp.edit().clear().putInt("sound", sound).commit();
	}

	public Me getMe() {
		// This is a snapshot of the current values; it does not change if the prefs are updated
		// later.
		return new Me(getUserId(), sp.getString("username", ""), sp.getString("avatar_url", ""));
	}

	public String getUserId() {
		return sp.getString("user_id", "");
	}

	/** 1 为商家 */
	public int getUserType() {
		return sp.getInt("type", 0);
	}

	/** "1" 有主持人空间 */
	public String getHasSpace() {
		return sp.getString("has_space", "0");
	}

	/** "0" 没有空间 */
	public String getSpaceId() {
		return sp.getString("space_id", "0");
	}

	/** 贡献值 */
	public String getPoints() {
		return sp.getString("points", "0");
	}

	public String getCoverUrl() {
		return sp.getString("cover_url", "");
	}

	public void setCoverUrl(String url) {
		sp.edit().putString("cover_url", url).commit();
	}

	public void setAvatar(String url) {
		sp.edit().putString("avatar_url", url).commit();
	}

	/** "1" 男，"2" 女 */
	public String getSex() {
		return sp.getString("gender", "");
	}

	/** 1 男，0 女 */
	public void setSex(int sex) {
		// Any value other than 1 is stored as "2": setSex(1) stores "1", and setSex(0) stores "2".
		sp.edit().putString("gender", sex == 1 ? "1" : "2").commit();
	}

	/** 提示音：0 打开，1 关闭 */
	public int getSound() {
		return sp.getInt("sound", 0);
	}

	public void storeSound(int sound) {
		sp.edit().putInt("sound", sound).commit();
	}

	/** 已申请出租车司机 */
	public void storeTaxi() {
		sp.edit().putBoolean("taxi", true).commit();
	}

	public UserInfoProfile getUserInfoProfile() {
		UserInfoProfile profile = new UserInfoProfile();
		profile.avatar_url = sp.getString("avatar_url", "");
		profile.cover_url = sp.getString("cover_url", "");
		profile.name = sp.getString("name", "");
		profile.gender = getSex();
		profile.phone = sp.getString("phone", "");
		profile.car_no = sp.getString("car_no", "");
		profile.car_brand = sp.getString("car_brand", "");
		profile.address = sp.getString("address", "");
		profile.birth_date_string = sp.getString("birth_date_string", "");
		return profile;
	}

	public void storeUserInfoProfile(UserInfoProfile profile) {
		// Avatar and cover URLs are not written here; they are updated through setAvatar,
		// setCoverUrl or storeUser.
		sp.edit().putString("name", profile.name).putString("gender", profile.gender)
				.putString("phone", profile.phone).putString("car_no", profile.car_no)
				.putString("car_brand", profile.car_brand).putString("address", profile.address)
				.putString("birth_date_string", profile.birth_date_string).commit();
	}

	/**
	 * Immutable holder of id, name and avatar URL. Its constructor is package-private, so outside
	 * code gets one through getMe.
	 */
	public static class Me {
		private final String userId, userName, avaUrl;

		Me(String userId, String userName, String avaUrl) {
			this.userId = userId;
			this.userName = userName;
			this.avaUrl = avaUrl;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getAvaUrl() {
			return avaUrl;
		}
	}
}
