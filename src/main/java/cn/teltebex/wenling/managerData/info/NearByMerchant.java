/*
 * Describes one nearby merchant offer. Coupon counts, distance and ids are strings, category_id is
 * an int, and location is a double array ordered [lng,lat].
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

/**
 * No constructor is declared. category_id starts at -1 rather than 0, so -1 means no category was
 * assigned, while the reference fields start null.
 */
public class NearByMerchant {

	//优惠券id	
	public String coupon_id;

	//电话	
	public String phone;

	//详细地址	
	public String address;

	//商家id
	public String merchant_id;

	//距离	
	public String distance;

	//优惠总数	
	public String total;

	//商家名称	
	public String name;

	//优惠券等级	
	public String level;

	//剩余优惠券	
	public String remains;

	//已抽取优惠券	
	public String gotten;

	public String delivery_id;

	//商家分类
	public int category_id = -1;

	//摘要信息
	public String summary;

	//优惠券图片
	public String image_url;

	//过期时间
	public String expire_at;

	//merchant_name
	public String merchant_name;

	//长度为2的数组，表示商家的经纬度信息[lng,lat]
	public double[] location;

	/**
	 * Prints category_id unquoted as a number and location through Arrays.toString, for example
	 * {120.1, 30.2} as [120.1, 30.2].
	 */
	@Override
	public String toString() {
		return "NearByMerchant{" +
				"coupon_id='" + coupon_id + '\'' +
				", phone='" + phone + '\'' +
				", address='" + address + '\'' +
				", merchant_id='" + merchant_id + '\'' +
				", distance='" + distance + '\'' +
				", total='" + total + '\'' +
				", name='" + name + '\'' +
				", level='" + level + '\'' +
				", remains='" + remains + '\'' +
				", gotten='" + gotten + '\'' +
				", delivery_id='" + delivery_id + '\'' +
				", category_id=" + category_id +
				", summary='" + summary + '\'' +
				", image_url='" + image_url + '\'' +
				", expire_at='" + expire_at + '\'' +
				", merchant_name='" + merchant_name + '\'' +
				", location=" + Arrays.toString(location) +
				'}';
	}
}
