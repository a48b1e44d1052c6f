/*
 * Sorts MainInfo items by time in descending order, so larger time values come first.
 */
package cn.teltebex.wenling.managerData;

import cn.teltebex.wenling.managerData.info.MainInfo;

import java.util.Comparator;

public class ComparatorMainInfo implements Comparator<MainInfo> {

	@Override
	public int compare(MainInfo lhs, MainInfo rhs) {
		return (int) (rhs.time-lhs.time);
	}
}
