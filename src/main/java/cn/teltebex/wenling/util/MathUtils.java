/*
 * Small int helpers. randomCommon shuffles every value from min to max and takes the first n, so
 * an n above max - min + 1 throws. bubble sorts the given array ascending in place and returns it.
 */
package cn.teltebex.wenling.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MathUtils {

	/** 从 [min, max]（含 max）中随机取 n 个不重复的整数 */
	public static int[] randomCommon(int min, int max, int n) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = all.get(i);
		}
		return result;
	}

	/** 冒泡排序，从小到大 */
	public static int[] bubble(int[] arr) {
		for (int i = 0; i < arr.length - 1; i++) {
			for (int j = 0; j < arr.length - 1 - i; j++) {
				if (arr[j] > arr[j + 1]) {
					int t = arr[j];
					arr[j] = arr[j + 1];
					arr[j + 1] = t;
				}
			}
		}
		return arr;
	}
}
