/*
 * Holds one coupon's counts, dates and descriptive text, all as strings, including used, total and
 * remains.
 */
package cn.teltebex.wenling.managerData.info;

public class QrCoupon {

	//表示已使用
	public String used;

	//优惠券名称
	public String name;

	public String remains;

	public String gotten;

	public String coupon_id;

	public String from_date;

	public String image_url;

	public String to_date;

	//总数
	public String total;

	//简述
	public String summary;

	/**
	 * The empty constructor leaves all ten fields null.
	 */
	public QrCoupon(){

	}

	/**
	 * Prints every field, each wrapped in single quotes.
	 */
	@Override
	public String toString() {
		return "QrCoupon{" +
				"used='" + used + '\'' +
				", name='" + name + '\'' +
				", remains='" + remains + '\'' +
				", gotten='" + gotten + '\'' +
				", coupon_id='" + coupon_id + '\'' +
				", from_date='" + from_date + '\'' +
				", image_url='" + image_url + '\'' +
				", to_date='" + to_date + '\'' +
				", total='" + total + '\'' +
				", summary='" + summary + '\'' +
				'}';
	}
}
