/*
 * Holds one reply on a topic as public string fields plus a double image size array. It has no
 * logic beyond toString, so callers fill and read the fields directly.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.Arrays;

public class HostTopicInfo2 implements Serializable {

	// topic_id
	public String topic_id;
	/**
	 * 用户名
	 */
	public String  username;
	
	/**
	 * 音频播放时长
	 */
	public String  audio_time;
	
	/**
	 * 用户id
	 */
	public String  user_id;
	
	/**
	 * 创建时间 -UTC
	 */
	public String  created;
	
	/**
	 * 所属电台id 0为平台，其余为电台id
	 * 默认平台
	 */
	public String  space_id;
	
	/**
	 * 评论id
	 */
	public String  comment_id;
	
	/**
	 * 图片原地址
	 */
	public String  origin_image_url;
	
	/**
	 * 内容
	 */
	public String  content;
	
	/**
	 * 音频地址
	 */
	public String  audio_url;
	
	/**
	 * 头像
	 */
	public String  avatar_url;
	
	/**
	 * 缩略图
	 */
	public String image_url;
	
	/**
	 * 权限
	 */
	public String  flags;
	/**
	 * 图片尺寸
	 */
	public double[] image_size;
	
	/**
	 * Prints every field, with topic_id placed after image_url rather than first. image_size goes
	 * through Arrays.toString, which prints null for a null array and lists the elements
	 * otherwise; for example, {640.0, 480.0} prints as [640.0, 480.0].
	 */
	public String toString(){
		return "HostTopicInfo2{" +
				"username='" + username + '\'' +
				", audio_time='" + audio_time + '\'' +
				", user_id='" + user_id + '\'' +
				", created='" + created + '\'' +
				", space_id='" + space_id + '\'' +
				", comment_id='" + comment_id + '\'' +
				", origin_image_url='" + origin_image_url + '\'' +
				", content='" + content + '\'' +
				", audio_url='" + audio_url + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", image_url='" + image_url + '\'' +
				", topic_id='" + topic_id + '\'' +
				", flags='" + flags + '\'' +
				", image_size=" + Arrays.toString(image_size) +
				'}';
	}
}
