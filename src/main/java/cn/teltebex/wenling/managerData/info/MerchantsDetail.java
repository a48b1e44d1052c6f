/*
 * Describes one merchant's details as strings, with the location as a double array. The empty
 * constructor leaves the strings and the array null.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

public class MerchantsDetail {

	//分类
	public String category;

	//距离
	public String distance;

	//商家id
	public String merchant_id;

	//是否验证
	public String verified;

	//商家名称
	public String name;

	//摘要
	public String summary;

	//电话
	public String phone;

	//联系人
	public String contact;

	//地址
	public String address;

	//用户id
	public String user_id;

	//类别id
	public String category_id;

	//头像地址
	public String logo_url;

	/**
	 * Coordinates are stored as doubles, unlike the String arrays in MerchantsList and TheCoupon,
	 * and the length is not checked.
	 */
	public double[] location;

	public MerchantsDetail(){

	}

	/**
	 * Prints all fields. location goes through Arrays.toString, so {120.1, 30.2} prints as [120.1,
	 * 30.2] and a null array prints as null.
	 */
	@Override
	public String toString() {
		return "MerchantsDetail{" +
				"category='" + category + '\'' +
				", distance='" + distance + '\'' +
				", merchant_id='" + merchant_id + '\'' +
				", verified='" + verified + '\'' +
				", name='" + name + '\'' +
				", summary='" + summary + '\'' +
				", phone='" + phone + '\'' +
				", contact='" + contact + '\'' +
				", address='" + address + '\'' +
				", user_id='" + user_id + '\'' +
				", category_id='" + category_id + '\'' +
				", logo_url='" + logo_url + '\'' +
				", location=" + Arrays.toString(location) +
				'}';
	}

}
