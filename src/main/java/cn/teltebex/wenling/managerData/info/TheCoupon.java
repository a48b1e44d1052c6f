/*
 * Describes one coupon claimed by a user together with its merchant's contact data. Every value is
 * a String, including status codes, counters and dates, and location is a String array that needs
 * parsing before use as numbers.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.Arrays;

public class TheCoupon {

	//领取时间UTC
	public String pull_at;

	//1表示未使用，2表示已使用
	public String status;

	public String used;

	public String remains;

	public String gotten;

	public String name;

	public String used_date;

	//1表示为商家，0表示不是商家，
	public String is_merchant;

	//所属电台,及切换点id
	public String radio_id;

	//url
	public String qr_code;

	public String delivery_id;

	public String coupon_id;

	public String phone;

	public String from_date;

	public String to_date;

	public String image_url;

	public String address;

	public String merchant_id;

	public String summary;

	public String merchant_name;

	//经纬度
	public String[] location;

	/**
	 * The empty constructor leaves every field null.
	 */
	public TheCoupon(){

	}

	/**
	 * Fields up to delivery_id are printed inside quotes and those from coupon_id on are not. So a
	 * null shows as 'null' in the first group and as null in the second.
	 */
	@Override
	public String toString() {
		return "TheCoupon{" +
				"pull_at='" + pull_at + '\'' +
				", status='" + status + '\'' +
				", used='" + used + '\'' +
				", name='" + name + '\'' +
				", used_date='" + used_date + '\'' +
				", is_merchant='" + is_merchant + '\'' +
				", radio_id='" + radio_id + '\'' +
				", qr_code='" + qr_code + '\'' +
				", delivery_id='" + delivery_id + '\'' +
				", coupon_id=" + coupon_id +
				", phone=" + phone +
				", from_date=" + from_date +
				", to_date=" + to_date +
				", image_url=" + image_url +
				", address=" + address +
				", merchant_id=" + merchant_id +
				", summary=" + summary +
				", merchant_name=" + merchant_name +
				", location=" + Arrays.toString(location) +
				'}';
	}
}
