/*
 * Wraps the system clock in milliseconds and formats durations and timestamps as text.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

	public static Long currentTime() {
		return System.currentTimeMillis();
	}

	public static Long elapsedSince(Long start) {
		return currentTime() - start;
	}

	/**
	 * Shows minutes:seconds.tenth; 65432 ms gives "1:05.4".
	 */
	public static String formatLapTime(long started, long finished, long penalty) {
		// The penalty is subtracted from the raw span: 1000 to 126800 with 500 penalty leaves
		// 125300 ms, giving "2:05.3".
		long diff = finished - started;
		long elapsedTime = diff - penalty;
		return String.format("%d:%02d.%d",
			TimeUnit.MILLISECONDS.toMinutes(elapsedTime),
			TimeUnit.MILLISECONDS.toSeconds(elapsedTime) - 
			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTime)),
			elapsedTime % 1000 / 100);
	}

	public static String formatDate(Long longDate) {
		Date date = new Date();
		date.setTime(longDate);
		// A new formatter is made on each call, so no formatter is shared between threads; it uses
		// the English locale and the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss", Locale.ENGLISH);
		return formatter.format(date);
	}

}
