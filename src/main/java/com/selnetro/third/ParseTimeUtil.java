/*
 * Formats a duration in milliseconds as a clock string, with days folded into hours, for example
 * 3,723,000 ms gives "1:02:03" and 59,000 ms gives "00:59".
 */
package com.selnetro.third;

public class ParseTimeUtil {

	public static String format(long millis) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		long day = millis / dd;
		long hour = (millis - day * dd) / hh;
		long minute = (millis - day * dd - hour * hh) / mi;
		long second = (millis - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = millis - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? "0" + day : "" + day;
		String strHour = hour < 10 ? "0" + hour : "" + hour;
		String strMinute = minute < 10 ? "0" + minute : "" + minute;
		String strSecond = second < 10 ? "0" + second : "" + second;
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;
		// The hour part is left out when the total is zero and is never zero-padded; minutes and
		// seconds always have two digits.
		return (day * 24 + hour > 0 ? (day * 24 + hour) + ":" : "") + strMinute+":"+strSecond;
	}
}
