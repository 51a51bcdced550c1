/*
 * A settable Clock that holds one ZonedDateTime, which every read returns until a mutator replaces
 * it. Each setter or shift swaps in a new value, and instant() derives from it. Code given this
 * clock therefore sees time move only when told to. Stored times default to UTC.
 */
package com.avast.business.time;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;

public final class FloatingClock extends Clock {

	private static final ZoneId DEFAULT_ZONE = ZoneOffset.UTC;

	private ZonedDateTime time;

	public FloatingClock() {
		reset();
	}

	public void reset() {
		this.time = ZonedDateTime.now(DEFAULT_ZONE);
	}

	public ZonedDateTime time() {
		return this.time;
	}

	/**
	 * Moves back to the Monday of the current week and stays put when it is already Monday. The
	 * time of day is kept.
	 */
	public void todayIsBeginningOfWeek() {
		this.time = time.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	}

	/**
	 * Moves strictly forward to the next given day, so passing today's weekday jumps a full week
	 * ahead.
	 */
	public void todayIs(DayOfWeek day) {
		this.time = time.with(TemporalAdjusters.next(day));
	}

	/**
	 * Returns epoch milliseconds; the stored time is not changed.
	 */
	public long newEpochMillisAt(TemporalAdjuster adjuster) {
		return time.with(adjuster).toInstant().toEpochMilli();
	}

	public void setTimeEpoch(long millis) {
		this.time = Instant.ofEpochMilli(millis).atZone(DEFAULT_ZONE);
	}

	public void setTimeAsNow() {
		this.time = ZonedDateTime.now(DEFAULT_ZONE);
	}

	public void setTime(int year, int month, int day, int hour, int minute) {
		this.setTime(year, month, day, hour, minute, 0);
	}

	public void setTime(int year, int month, int day, int hour, int minute, int second) {
		// Uses the region id UTC rather than the offset; getZone still reports the offset whatever
		// zone is stored.
		this.setTime(year, month, day, hour, minute, second, ZoneId.of("UTC"));
	}

	public void setTime(int year, int month, int day, int hour, int minute, int second, ZoneId zone) {
		this.time = ZonedDateTime.of(year, month, day, hour, minute, second, 0, zone);
	}

	public void minusMinutes(int minutesToSubtract) {
		this.time = time.minusMinutes(minutesToSubtract);
	}

	public void plusMinutes(int minutesToAdd) {
		this.time = time.plusMinutes(minutesToAdd);
	}

	public void plusDays(int daysToAdd) {
		this.time = time.plusDays(daysToAdd);
	}

	public void plusHours(int hoursToAdd) {
		this.time = time.plusHours(hoursToAdd);
	}

	@Override
	public ZoneId getZone() {
		return DEFAULT_ZONE;
	}

	@Override
	public Clock withZone(ZoneId zoneId) {
		// the zone is ignored; a fresh clock set to the current time is returned
		return new FloatingClock();
	}

	@Override
	public Instant instant() {
		return time.toInstant();
	}
}
