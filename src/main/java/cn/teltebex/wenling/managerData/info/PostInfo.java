package cn.teltebex.wenling.managerData.info;

/**
 * 贴子
 *
 */
public class PostInfo {

	private String postId; //回复ID
	private String radioId; //电台ID
	private String parentId; //主贴ID
	private String content; //文字内容
	/**
	 * audTime is an int here, while other classes keep audio_time as a String.
	 */
	private int audTime; //语音时长
	private String audUrl; //音频地址
	private String imgUrl; //图片地址
	
	
}
