package cn.teltebex.wenling.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class OtherUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 服务器时间 yyyy-MM-dd HH:mm:ss 转成 HH:mm */
	public static String changeTime(String date) {
		try {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
