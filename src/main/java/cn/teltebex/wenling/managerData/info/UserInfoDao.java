/*
 * Carries a user's public-facing record as strings: name, ids, roles, level, gender, image URLs,
 * platform, follow and follower counts, type and points. Unlike UserInfo it has no login times,
 * unread counters or nested profile, and it is not Serializable.
 */
package cn.teltebex.wenling.managerData.info;

public class UserInfoDao {
	public String username;
	public String user_id;
	public String uid;
	public String roles;
	public String level;
	public String gender;
	public String cover_url;
	public String platform;
	public String avatar_url;
	public String followers;
	public String follows;
	public String type;
	public String points;

	@Override
	public String toString() {
		return "UserInfoDao{" +
				"username='" + username + '\'' +
				", user_id='" + user_id + '\'' +
				", uid='" + uid + '\'' +
				", roles='" + roles + '\'' +
				", level='" + level + '\'' +
				", gender='" + gender + '\'' +
				", cover_url='" + cover_url + '\'' +
				", platform='" + platform + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", followers='" + followers + '\'' +
				", follows='" + follows + '\'' +
				", type='" + type + '\'' +
				", points='" + points + '\'' +
				'}';
	}
}
