/*
 * Plain holder for five user summary values (avatar URL, name, two login times and id), all
 * strings, exposed both as public fields and through matching getters and setters, so it can be
 * filled either way.
 */
package cn.teltebex.wenling.managerData.info;

public class User {

	public String avatar_url;
	public String username;
	public String last_login;
	public String login_date;
	public String user_id;

	/**
	 * Renders all five fields; a null field appears as the text null, since string concatenation
	 * never throws on it.
	 */
	@Override
	public String toString() {
		return "User{" +
				"avatar_url='" + avatar_url + '\'' +
				", username='" + username + '\'' +
				", last_login='" + last_login + '\'' +
				", login_date='" + login_date + '\'' +
				", user_id='" + user_id + '\'' +
				'}';
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

	public void setLogin_date(String login_date) {
		this.login_date = login_date;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar_url() {
		return avatar_url;

	}

	public String getLast_login() {
		return last_login;
	}

	public String getLogin_date() {
		return login_date;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}
}
