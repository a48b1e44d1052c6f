/*
 * Holds a single public, mutable time value as a long.
 */
package cn.teltebex.wenling.managerData.info;

/**
 * 按时间排序的条目（ComparatorMainInfo 用）
 */
public class MainInfo {
	public long time;
}
