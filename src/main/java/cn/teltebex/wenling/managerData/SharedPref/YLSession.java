package cn.teltebex.wenling.managerData.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的会话，保存在 SharedPreferences 中
 */
public class YLSession {
	private static final String NAME = "YLSession";
	private final SharedPreferences sp;

	public YLSession(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getToken() {
		return sp.getString("token", "");
	}

	public Me getMe() {
		return new Me(sp.getString("user_id", ""), sp.getString("user_name", ""), sp.getString("avatar", ""));
	}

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
