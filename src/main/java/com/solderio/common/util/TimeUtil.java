/*
 * Converts milliseconds to mm:ss after truncating to whole seconds. For example, 75500 becomes 75
 * s, which gives "01:15".
 */
package com.solderio.common.util;

public class TimeUtil {
	/**
	 * 毫秒转为 mm:ss
	 */
	public static String getMinute(int time) {
		int second = time / 1000;
		String min = "";
		int s = second % 60;
		int m = second / 60;
		if (m > 0) {
			min = (m > 9 ? m : "0" + m) + ":" + (s > 9 ? s : "0" + s);
		} else {
			min = "00:" + (s > 9 ? s : "0" + s);
		}
		return min;
	}
	
}
