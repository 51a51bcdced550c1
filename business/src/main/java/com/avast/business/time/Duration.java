/*
 * Wraps a millisecond count and renders it as readable text, splitting it into days, hours,
 * minutes and seconds.
 */
package com.avast.business.time;

public final class Duration {

	private final long duration;

	public static Duration from(long duration) {
		return new Duration(duration);
	}

	private Duration(long duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		long dur = this.duration;
		if (dur == 0) {
			return "now";
		}

		final long second = 1000;
		final long minute = second * 60;
		final long hour = minute * 60;
		final long day = hour * 24;

		StringBuilder result = new StringBuilder();

		// Each unit is divided out and the remainder passed on, so 90061000 gives "1 days 1 hours
		// 1 minutes 1 seconds". Units that come out as zero are skipped, and leftover milliseconds
		// are dropped, so 500 yields an empty string.
		long days = dur / day;
		if (days > 0) {
			result.append(days).append(" days ");
		}

		dur = dur % day;
		long hours = dur / hour;
		if (hours > 0) {
			result.append(hours).append(" hours ");
		}

		dur = dur % hour;
		long minutes = dur / minute;
		if (minutes > 0) {
			result.append(minutes).append(" minutes ");
		}

		dur = dur % minute;
		long seconds = dur / second;
		if (seconds > 0) {
			result.append(seconds).append(" seconds");
		}

		return result.toString();
	}
}
