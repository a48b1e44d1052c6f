/*
 * Forwards debug messages unchanged to LogUtil.t.
 */
package cn.teltebex.wenling.util;

/**
 * 调试日志，同 LogUtil.t
 */
public class LogDebug {

	public static void d(String msg) {
		LogUtil.t(msg);
	}
}
