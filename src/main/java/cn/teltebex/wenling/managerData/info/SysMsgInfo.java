package cn.teltebex.wenling.managerData.info;

/**
 * There is no toString override, so printing an instance shows only the class name and hash code.
 */
public class SysMsgInfo {

	//0：文字，1：语音，2：图片
	public String type;

	public String created;

	//接收者ID
	public String user_id;

	//是否已读
	public boolean is_read;

	//图片url
	public String image_url;

	//消息id
	public String message_id;

	//关联ID
	public String relative_id;

	//内容
	public String content;

}
