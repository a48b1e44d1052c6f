/*
 * Builds thumbnail URLs by appending a fixed query that uses 640 or 120 for both w and h.
 */
package cn.teltebex.wenling.util;

public class ImgURLUtils {
	public static String getImg120;
	/**
	 * 获取图片  640的
	 */
	public static String getImg640(String avaUrl){
		return avaUrl + "?imageView/1/w/640/h/640/q/100";
	}
	/**
	 * 获取图片  120的
	 */
	public static String getImg120(String avaUrl) {
		return avaUrl + "?imageView/1/w/120/h/120/q/100";
	}

}
