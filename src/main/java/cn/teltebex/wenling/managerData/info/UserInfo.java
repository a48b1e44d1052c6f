/*
 * Holds a full user record as strings (contact, roles, level, unread, follow, follower and point
 * counts, login times) plus a nested UserInfoProfile. It is Serializable, and so is its profile
 * field's type, as Java serialization requires of each non-transient field it writes.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Fixed stream id: serialized copies stay readable only while this value is kept, and changing
	 * it makes older streams fail to load.
	 */
	private static final long serialVersionUID = -5987479628727008069L;

	public String email;
	public String username;
	public String uid;
	public String system_unread;
	public String user_id;
	public String roles;
	public String level;
	public String follows;
	public String login_date;
	public String private_unread;
	public String platform;
	public String points;
	public String last_login;
	public String followers;
	public String type;
	public String has_space;
	public UserInfoProfile profile;

	/**
	 * The nested profile is rendered through its own toString.
	 */
	@Override
	public String toString() {
		return "UserInfo{" + "email='" + email + '\'' + ", username='"
				+ username + '\'' + ", uid='" + uid + '\'' + ", system_unread='"
				+ system_unread + '\'' + ", user_id='" + user_id + '\''
				+ ", roles='" + roles + '\'' + ", level='" + level + '\''
				+ ", follows='" + follows + '\'' + ", login_date='"
				+ login_date + '\'' + ", private_unread='" + private_unread
				+ '\'' + ", platform='" + platform + '\'' + ", points='"
				+ points + '\'' + ", last_login='" + last_login + '\''
				+ ", followers='" + followers + '\'' + ", type='" + type + '\''
				+ ", has_space='" + has_space + '\'' + ", profile=" + profile
				+ '}';
	}
}
