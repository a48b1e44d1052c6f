/*
 * Holds the same five user fields as User, without accessors.
 */
package cn.teltebex.wenling.managerData.info;

public class to_user {
	public String avatar_url;
	public String last_login;
	public String user_id;
	public String login_date;
	public String username;
}
