/*
 * Holds a birth date as year, month and day strings and joins them into one string.
 */
package cn.teltebex.wenling.managerData.info;

import android.text.TextUtils;

// {"day":"03","year":"1988","month":"11"}
public class UserInfoBirthday {
	public String day;
	public String year;
	public String month;

	@Override
	public String toString() {
		return "UserInfoBirthday{" + "day='" + day + '\'' + ", year='" + year
				+ '\'' + ", month='" + month + '\'' + '}';
	}

	// 2014-01-08
	public String toBirth() {
		// Empty parts are overwritten in place with zeros, so the fields stay changed: year 1988,
		// month empty, day 03 yields 1988-00-03.
		if (TextUtils.isEmpty(year)) {
			year = "0000";
		}
		if (TextUtils.isEmpty(month)) {
			month = "00";
		}
		if (TextUtils.isEmpty(day)) {
			day = "00";
		}
		return year + "-" + month + "-" + day;
	}
}
