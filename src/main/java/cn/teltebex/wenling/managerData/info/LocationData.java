/*
 * Keeps a position as latitude and longitude doubles plus address and location text, and is
 * serializable with a fixed id.
 */
package cn.teltebex.wenling.managerData.info;

import java.io.Serializable;

public class  LocationData implements Serializable {

	/**
	 * 定位所需要的参数
	 */
	private static final long serialVersionUID = 3172771693106796950L;
	/**
	 * Both coordinates start at 0, so an unset location reads as 0,0 rather than null.
	 */
	public double geoLat       = 0;
	public double geoLng    = 0;
	public String address;
	public String locationString;

	@Override
	public String toString() {
		return "LocationData{" +
				"address='" + address + '\'' +
				", locationString='" + locationString + '\'' +
				", geoLat=" + geoLat +
				", geoLng=" + geoLng +
				'}';
	}
}
