/*
 * Carries one hot-list entry. The constructor fills ten of its twelve fields, getters expose the
 * same ten, and toString prints all twelve. imag_url and body are set by neither the constructor
 * nor a setter, so they stay null unless code assigns the public fields directly.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class HotInfo implements Serializable{

	/**
	 * A fixed serialVersionUID lets serialized instances be read back across builds while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 799647302841405326L;
	public String subject;
	public String uri;
	public String av;
	public String userName;
	public String summary;
	public String imag_url;
	public String body;
	public long created;
	public int topic_id;
	public int radioId;
	public int userId;
	public int replies;

	/**
	 * The parameter order differs from the field order: created and replies come before topic_id,
	 * radioId, userId, userName and summary, so callers must match positions. created arrives as
	 * an int and widens to the long field; for example, 1400000000 is stored as 1400000000L, so
	 * values beyond int range cannot be passed here.
	 */
	public HotInfo(String subject, String uri, String av, int created, int replies, int topic_id, int
			radioId,int userId, String userName, String summary) {
		this.subject = subject;
		this.av = av;
		this.uri = uri;
		this.created = created;
		this.replies = replies;
		this.topic_id = topic_id;
		this.radioId = radioId;
		this.userId = userId;
		this.userName = userName;
		this.summary = summary;
	}

	public String getSubject() {
		return subject;
	}

	public String getUri() {
		return uri;
	}

	public String getAv() {
		return av;
	}

	public String getUserName() {
		return userName;
	}

	public String getSummary() {
		return summary;
	}

	public long getCreated() {
		return created;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public int getRadioId() {
		return radioId;
	}

	public int getUserId() {
		return userId;
	}

	public int getReplies() {
		return replies;
	}

	@Override
	public String toString() {
		return "HotInfo{" +
				"subject='" + subject + '\'' +
				", uri='" + uri + '\'' +
				", av='" + av + '\'' +
				", userName='" + userName + '\'' +
				", summary='" + summary + '\'' +
				", imag_url='" + imag_url + '\'' +
				", body='" + body + '\'' +
				", created=" + created +
				", topic_id=" + topic_id +
				", radioId=" + radioId +
				", userId=" + userId +
				", replies=" + replies +
				'}';
	}
}
