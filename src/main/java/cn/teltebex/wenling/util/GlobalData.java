package cn.teltebex.wenling.util;

/**
 * 页面之间共用的数据
 */
public class GlobalData {
	/** 当前车友圈 id */
	public static String forumId;
	/** 当前主持人空间 id */
	public static String spaceId;
	/** 回复主持人空间帖子时，帖子 id 的 intent key */
	public static final String PUBLISH_HOST_SPACE_REPLY_ID = "PUBLISH_HOST_SPACE_REPLY_ID";
}
