/*
 * Models one private message between two User objects, with text, audio and image fields held as
 * strings. Each field also has a setter and getter, but since the fields are public too, writing
 * through either path has the same effect.
 */
package cn.teltebex.wenling.managerData.info;

public class PrivateMsg {
	
	public String audio_info;
	public String audio_url;
	public String content;
	public String created_date;
	public String flags;
	/**
	 * from_user and to_user hold whole User objects, so how they appear in toString depends on
	 * User's own toString.
	 */
	public User from_user;
	public String image_info;
	public String image_url;
	public String relation;
	public User to_user;
	public String unread;
	
	
	/**
	 * Calls Object's constructor explicitly; all fields stay null until set.
	 */
	public PrivateMsg() {
		super();
	}
	
	public void setAudio_info(String audio_info) {
		this.audio_info = audio_info;
	}
	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	public void setFlags(String flags) {
		this.flags = flags;
	}
	/**
	 * Stores the reference it is given, so later changes to that User object show up here too.
	 */
	public void setFrom_user(User from_user) {
		this.from_user = from_user;
	}
	public void setImage_info(String image_info) {
		this.image_info = image_info;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public void setTo_user(User to_user) {
		this.to_user = to_user;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}
	public String getAudio_info() {
		return audio_info;
	}
	public String getAudio_url() {
		return audio_url;
	}
	public String getContent() {
		return content;
	}
	public String getCreated_date() {
		return created_date;
	}
	public String getFlags() {
		return flags;
	}
	public User getFrom_user() {
		return from_user;
	}
	public String getImage_info() {
		return image_info;
	}
	public String getImage_url() {
		return image_url;
	}
	public String getRelation() {
		return relation;
	}
	public User getTo_user() {
		return to_user;
	}
	public String getUnread() {
		return unread;
	}

	/**
	 * Prints fields in a different order from their declaration: created_date and content come
	 * before audio_url, and from_user and to_user come last, printing null when unset.
	 */
	@Override
	public String toString() {
		return "PrivateMsg{" +
				"audio_info='" + audio_info + '\'' +
				", created_date='" + created_date + '\'' +
				", content='" + content + '\'' +
				", audio_url='" + audio_url + '\'' +
				", image_url='" + image_url + '\'' +
				", image_info='" + image_info + '\'' +
				", flags='" + flags + '\'' +
				", unread='" + unread + '\'' +
				", relation='" + relation + '\'' +
				", from_user=" + from_user +
				", to_user=" + to_user +
				'}';
	}
}
