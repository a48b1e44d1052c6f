/*
 * Records one lottery winner as plain strings, including price and the pull_at time kept unparsed.
 * The no-argument constructor leaves every field null until callers assign them.
 */
package cn.teltebex.wenling.managerData.info;

public class LastWinPeople {

	public String pull_at;

	public String username;

	public String user_id;

	public String price;

	public String lottery_id;

	public String avatar_url;

	public String lottery_name;

	public String coupon_name;

	public LastWinPeople(){

	}

	/**
	 * Prints all eight fields, each wrapped in single quotes.
	 */
	@Override
	public String toString() {
		return "LastWinPeople{" +
				"pull_at='" + pull_at + '\'' +
				", username='" + username + '\'' +
				", user_id='" + user_id + '\'' +
				", price='" + price + '\'' +
				", lottery_id='" + lottery_id + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", lottery_name='" + lottery_name + '\'' +
				", coupon_name='" + coupon_name + '\'' +
				'}';
	}
}
