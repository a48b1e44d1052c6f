/*
 * Holds one reply under a hot topic, with the same shape as HostTopicInfo2 except that the station
 * field is named radio_id instead of space_id and avatar_info is added. All values are strings
 * except the double image_size array.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.Arrays;

public class HotTopicReply implements Serializable {
	/**
	 * Fixed serialization id, so field changes must stay compatible for older serialized copies to
	 * load.
	 */
	private static final long serialVersionUID = -4074356005793192772L;

	public String username;
	public String audio_time;
	public String radio_id;
	public String user_id;
	public String created;
	public String comment_id;
	public String origin_image_url;
	public String content;
	public String audio_url;
	public String avatar_url;
	public String image_url;
	public String avatar_info;
	public String topic_id;
	public String flags;
	/**
	 * An array of doubles, and nothing here checks its length.
	 */
	public double[] image_size;
	
	/**
	 * Prints all fields in declaration order, with image_size rendered through Arrays.toString.
	 */
	@Override
	public String toString() {
		return "HotTopicReply{" +
				"username='" + username + '\'' +
				", audio_time='" + audio_time + '\'' +
				", radio_id='" + radio_id + '\'' +
				", user_id='" + user_id + '\'' +
				", created='" + created + '\'' +
				", comment_id='" + comment_id + '\'' +
				", origin_image_url='" + origin_image_url + '\'' +
				", content='" + content + '\'' +
				", audio_url='" + audio_url + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", image_url='" + image_url + '\'' +
				", avatar_info='" + avatar_info + '\'' +
				", topic_id='" + topic_id + '\'' +
				", flags='" + flags + '\'' +
				", image_size=" + Arrays.toString(image_size) +
				'}';
	}
}
