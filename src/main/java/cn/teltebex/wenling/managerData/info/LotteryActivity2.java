/*
 * Has the same lottery event shape as LotteryActivity, field for field, except that coupons holds
 * CouponLottery2 items. All other values remain strings for callers to parse.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.List;

/**
 * With no constructor declared, a new instance starts with every field null, including coupons, so
 * readers must check before iterating.
 */
public class LotteryActivity2 {

	//结束日期
	public String end_date;

	//抽奖id
	public String lottery_id;

	//总参加人数
	public String total_click;

	//活动持续时间
	public String duration;

	//结束抽奖的时间点
	public String to_time;

	//是否显示
	public String active;

	//每天自动开始抽奖的时间点
	public String from_time;

	//总抽奖项
	public String total_items;

	//抽奖活动名称
	public String name;

	//可领数
	public String raffles;

	//创建时间
	public String created;

	//剩余可领数
	public String raffles_available;

	//所属电台
	public String radio_id;

	//摘要
	public String summary;

	//距离抽奖开始剩余时间点
	public String in_duration;

	//抽奖活动类型
	public String type;

	//开始日期
	public String start_date;

	//是否填写用户信息
	public String user_info_filled;

	/**
	 * 奖品
	 */
	public List<CouponLottery2> coupons;

	/**
	 * The output starts with the LotteryActivity label, so log lines from this class and
	 * LotteryActivity look alike. user_info_filled is not printed.
	 */
	@Override
	public String toString() {
		return "LotteryActivity{" +
				"end_date='" + end_date + '\'' +
				", lottery_id='" + lottery_id + '\'' +
				", total_click='" + total_click + '\'' +
				", duration='" + duration + '\'' +
				", to_time='" + to_time + '\'' +
				", active='" + active + '\'' +
				", from_time='" + from_time + '\'' +
				", total_items='" + total_items + '\'' +
				", name='" + name + '\'' +
				", raffles='" + raffles + '\'' +
				", created='" + created + '\'' +
				", raffles_available='" + raffles_available + '\'' +
				", radio_id='" + radio_id + '\'' +
				", summary='" + summary + '\'' +
				", in_duration='" + in_duration + '\'' +
				", type='" + type + '\'' +
				", start_date='" + start_date + '\'' +
				", coupons=" + coupons +
				'}';
	}
}
