/*
 * Carries update data: an int versionCode, a summary text and the download address.
 */
package cn.teltebex.wenling.managerData.info;

public class UpdateApp {

	/**
	 * 最新的版本号
	 */
	public int versionCode;

	/**
	 * summary 版本的描述
	 */
	public String summary;

	/**
	 * downloadUrl,最新的下载地址
	 */
	public String downurl;
}
