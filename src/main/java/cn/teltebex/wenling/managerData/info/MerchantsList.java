/*
 * Represents one merchant coupon listing. Counts, dates and ids are strings and used is an int.
 * location is a String array in [lng,lat] order, so longitude sits at index 0 and latitude at
 * index 1, and both need parsing before any math.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

public class MerchantsList {

	public String total;

	public String name;

	public String remains;

	public String gotten;

	//所属电台,及切换点id
	public String radio_id;

	//1表示为商家，0表示不是商家，
	public String is_merchant;

	public String delivery_id;
	
	/**
	 * The only counter held as an int; it defaults to 0 when unset.
	 */
	public int used;

	//id
	public String coupon_id;

	//商家电话
	public String phone;

	public String from_date;

	public String to_date;

	public String image_url;

	//商家详细地址
	public String address;

	public String merchant_id;

	//简述
	public String summary;

	public String merchant_name;

	//长度为2的数组，表示商家的经纬度信息[lng,lat]
	public String[] location;

	/**
	 * Empty constructor. Every reference field stays null and used stays 0.
	 */
	public MerchantsList(){

	}

	/**
	 * Prints used inside quotes like the string fields, for example used='0'.
	 */
	@Override
	public String toString() {
		return "MerchantsList{" +
				"total='" + total + '\'' +
				", name='" + name + '\'' +
				", remains='" + remains + '\'' +
				", gotten='" + gotten + '\'' +
				", radio_id='" + radio_id + '\'' +
				", is_merchant='" + is_merchant + '\'' +
				", delivery_id='" + delivery_id + '\'' +
				", used='" + used + '\'' +
				", coupon_id='" + coupon_id + '\'' +
				", phone='" + phone + '\'' +
				", from_date='" + from_date + '\'' +
				", to_date='" + to_date + '\'' +
				", image_url='" + image_url + '\'' +
				", address='" + address + '\'' +
				", merchant_id='" + merchant_id + '\'' +
				", summary='" + summary + '\'' +
				", merchant_name='" + merchant_name + '\'' +
				", location=" + Arrays.toString(location) +
				'}';
	}
}
