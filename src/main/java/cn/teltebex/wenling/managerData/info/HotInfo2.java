/*
 * Describes one hot or history topic entry. Every value is text, including counts such as replies
 * and markers such as sticky, except image_size, which is a double array. Callers must parse the
 * strings whenever they need numbers or booleans.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements Serializable with a fixed serialVersionUID, so renaming or retyping fields affects
 * whether older serialized copies can be restored.
 */
public class HotInfo2 implements Serializable {

	/**
	 * 热点切换、历史切换
	 */
	private static final long serialVersionUID = 9144456869984656515L;


	/**
	 * 切换点状态
	 */
	public String status;

	/**
	 * 用户名
	 */
	public String username;

	/**
	 * 最新
	 */
	public String last_reply_date;

	/**
	 * 内容
	 */
	public String body;

	/**
	 * 原图地址
	 */
	public String origin_image_url;

	/**
	 * 是否置顶
	 */
	public String sticky;

	/**
	 * 最后一次的回复用户
	 */
	public String last_reply_user;

	/**
	 * 回复的数量
	 */
	public String replies;

	/**
	 * 标题
	 */
	public String subject;

	/**
	 * 用户id
	 */
	public String user_id;

	/**
	 * 创建时间 -UTC
	 */
	public String created;

	/**
	 * 所属电台id 0为平台，其余为电台id
	 * 默认平台
	 */
	public String radio_id;

	/**
	 * uri
	 */
	public String uri;

	/**
	 * 摘要
	 */
	public String summary;

	/**
	 * 缩略图
	 */
	public String image_url;

	/**
	 * topic_id
	 */
	public String topic_id;

	/**
	 * image_size
	 */
	public double[] image_size;

	/**
	 * originUrl
	 */
	public String origin_uri;

	//收藏
	public String favorite;

	/**
	 * Builds the log string field by field, and favorite is not included. image_size goes through
	 * Arrays.toString, so a null array prints as null instead of throwing.
	 */
	public String toString(){
			return "HotInfo2{" +
				"status='" + status + '\'' +
				", username='" + username + '\'' +
				", last_reply_date='" + last_reply_date + '\'' +
				", body='" + body + '\'' +
				", origin_image_url='" + origin_image_url + '\'' +
				", sticky='" + sticky + '\'' +
				", last_reply_user='" + last_reply_user + '\'' +
				", replies='" + replies + '\'' +
				", subject='" + subject + '\'' +
				", user_id='" + user_id + '\'' +
				", created='" + created + '\'' +
				", radio_id='" + radio_id + '\'' +
				", uri='" + uri + '\'' +
				", summary='" + summary + '\'' +
				", image_url='" + image_url + '\'' +
				", topic_id='" + topic_id + '\'' +
				", image_size=" + Arrays.toString(image_size) +
				", origin_uri='" + origin_uri + '\'' +
 			'}';
	}
}
