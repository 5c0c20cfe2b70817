/*
 * Turns an epoch-millisecond time into a relative label for anything under a day, and into a full
 * date and time after that.
 */
package com.game.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A post's time (milliseconds) as the pages show it. */
public class GameTimeRender {

	public static String format(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Whole hours, rounded down: 150 minutes gives 2小时前. A future time gives negative
			// minutes and so 刚刚.
			return minutes / 60 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
