/*
 * Carries a member's status: a merchant flag and two unread counts as ints, plus a merchant status
 * text.
 */
package cn.teltebex.wenling.managerData.info;

public class MemberStaus {

	//是否商家 1为是 0为不是
	public int merchant_status;

	//电台信息未读
	public int space_unread;

	//系统信息未读
	public int system_unread;

	//商家状态
	public String merchant_status_summary;

	/**
	 * Empty constructor. The int fields default to 0, which for merchant_status means not a
	 * merchant.
	 */
	public MemberStaus(){

	}

	@Override
	public String toString() {
		return "MemberStaus{" +
				"merchant_status=" + merchant_status +
				", space_unread=" + space_unread +
				", system_unread=" + system_unread +
				", merchant_status_summary='" + merchant_status_summary + '\'' +
				'}';
	}
}
