/*
 * Holds one entry of the user's own forum history, covering both main posts and replies, as string
 * fields only. parent_id tells the two apart: 0 marks a main post and any other value marks a
 * reply. Because parent_id is a String, that check has to be made on text such as "0" rather than
 * on a number.
 */
package cn.teltebex.wenling.managerData.info;

public class MyForumHistory {

	public String username;

	public String last_reply_date;

	public String forum_name;

	public String forum_id;

	public String last_reply_user;

	public String sticky;

	public String audio_url;

	public String origin_image_url;

	public String replies;

	public String audio_time;

	public String user_id;

	public String post_id;

	public String created; // 创建时间-UTC

	public String uri;

	public String content; // 文本内容

	public String parent_id; // 为0则是主贴，为其它则为回复贴

	public String avatar_url;

	public String flags;

	public String radio_id;

	public String image_url;

	/**
	 * The empty constructor leaves all twenty fields null.
	 */
	public MyForumHistory(){

	}
	/**
	 * Prints all twenty fields in declaration order, each wrapped in single quotes.
	 */
	@Override
	public String toString() {
		return "MyForumHistory{" +
				"username='" + username + '\'' +
				", last_reply_date='" + last_reply_date + '\'' +
				", forum_name='" + forum_name + '\'' +
				", forum_id='" + forum_id + '\'' +
				", last_reply_user='" + last_reply_user + '\'' +
				", sticky='" + sticky + '\'' +
				", audio_url='" + audio_url + '\'' +
				", origin_image_url='" + origin_image_url + '\'' +
				", replies='" + replies + '\'' +
				", audio_time='" + audio_time + '\'' +
				", user_id='" + user_id + '\'' +
				", post_id='" + post_id + '\'' +
				", created='" + created + '\'' +
				", uri='" + uri + '\'' +
				", content='" + content + '\'' +
				", parent_id='" + parent_id + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", flags='" + flags + '\'' +
				", radio_id='" + radio_id + '\'' +
				", image_url='" + image_url + '\'' +
				'}';
	}
}
