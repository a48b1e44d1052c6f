/*
 * Pairs a logo string with a uri_prefix string and is serializable with a fixed id. The empty
 * constructor and setters fill it one field at a time, while the two-argument constructor builds
 * it at once.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class Logos implements Serializable{

	/**
	 * 切换头部日志
	 */
	private static final long serialVersionUID = 3317407129984782001L;
	public String logo;
	public String uri_prefix;

	public Logos(){}
	/**
	 * The argument order is logo first, then uri_prefix, and both are the same type, so swapped
	 * arguments compile silently.
	 */
	public Logos(String logo, String uri_prefix) {
		this.logo = logo;
		this.uri_prefix = uri_prefix;
	}
	public String getUri_prefix() {
		return uri_prefix;
	}

	public void setUri_prefix(String uri_prefix) {
		this.uri_prefix = uri_prefix;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	@Override
	public String toString() {
		return "Logos{" +
				"logo='" + logo + '\'' +
				", uri_prefix='" + uri_prefix + '\'' +
				'}';
	}
}
