/*
 * Token pair from login, plus its lifetime in seconds and a device-clock expiry time in
 * milliseconds.
 */
package cn.teltebex.wenling.managerData.info;

/**
 * 登录令牌：{"access_token":"..","refresh_token":"..","expires_in":7200}
 */
public class AccessToken {
	public String access_token;
	public String refresh_token;
	/** 有效秒数 */
	public long expires_in;
	/** 本机计算的过期时间(毫秒) */
	public long expires_at;

	public String getRefresh_token() {
		return refresh_token;
	}
}
