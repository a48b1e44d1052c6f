/*
 * Represents one road track entry that joins a reply with its parent topic. The topic_ fields
 * describe the topic, and the rest describe the reply, its author and its media. height, width and
 * mark are ints and location is a double array. Everything else, including timestamps and
 * distance, is kept as text.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

/**
 * No constructor is declared, so ints start at 0 and references start at null until assigned.
 */
public class RoadTracks {

	public String username; // 用户名

	public String radio_id;

	/**
	 * 主题摘要
	 */
	public String topic_summary;

	/**
	 * 回复全文
	 */
	public String text;

	/**
	 * 签名
	 */
	public String memo; //签名

	/**
	 * 主题回复ID
	 */
	public String comment_id;

	/**
	 * 用户类型
	 */
	public String user_type;

	/**
	 * 原始图片链接
	 */
	public String origin_image_url;

	/**
	 * 回复高度
	 */
	public int height;

	/**
	 * 所属创建时间
	 */
	public String topic_created; //  UTC时间

	public String pushed;

	/**
	 * 主题发布者id
	 */
	public String topic_user_id;

	public int mark;

	/**
	 * 音频时间
	 */
	public String audio_time;

	/**
	 * 距离
	 */
	public String distance;

	public String user_id;

	public String broadcasted;

	/**
	 * 主题发布者名称
	 */
	public String topic_username;

	/**
	 * 回复语音Url
	 */
	public String audio_url;

	/**
	 * 回复创建时间
	 */
	public String created;

	public String uri;

	public String track_id;

	/**
	 * 回复宽度
	 */
	public int width;

	/**
	 * 头像信息
	 */
	public String avatar_url;

	/**
	 * 图片链接
	 */
	public String image_url;

	/**
	 * 回复权限
	 */
	public String flags;

	/**
	 * 位置
	 */
	public String place;

	/**
	 * type
	 */
	public String type;

	/**
	 * 主题主体
	 */
	public String topic_subject;
	/**
	 * 经纬度
	 */
	public double[] location;

	/**
	 * Prints all thirty fields. height, mark and width are ints but are wrapped in quotes like
	 * strings, for example height='0', and location goes through Arrays.toString.
	 */
	@Override
	public String toString() {
		return "RoadTracks{" +
				"username='" + username + '\'' +
				", radio_id='" + radio_id + '\'' +
				", topic_summary='" + topic_summary + '\'' +
				", text='" + text + '\'' +
				", memo='" + memo + '\'' +
				", comment_id='" + comment_id + '\'' +
				", user_type='" + user_type + '\'' +
				", origin_image_url='" + origin_image_url + '\'' +
				", height='" + height + '\'' +
				", topic_created='" + topic_created + '\'' +
				", pushed='" + pushed + '\'' +
				", topic_user_id='" + topic_user_id + '\'' +
				", mark='" + mark + '\'' +
				", audio_time='" + audio_time + '\'' +
				", distance='" + distance + '\'' +
				", user_id='" + user_id + '\'' +
				", broadcasted='" + broadcasted + '\'' +
				", topic_username='" + topic_username + '\'' +
				", audio_url='" + audio_url + '\'' +
				", created='" + created + '\'' +
				", uri='" + uri + '\'' +
				", track_id='" + track_id + '\'' +
				", width='" + width + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", image_url='" + image_url + '\'' +
				", flags='" + flags + '\'' +
				", place='" + place + '\'' +
				", type='" + type + '\'' +
				", topic_subject='" + topic_subject + '\'' +
				", location=" + Arrays.toString(location) +
				'}';
	}
}
