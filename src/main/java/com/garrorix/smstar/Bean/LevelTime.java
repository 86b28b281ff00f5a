package com.garrorix.smstar.Bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The time span of one trading day of a contract, from its AllowTradeTime ("HH:mm-HH:mm|…", at
 * most four sessions in trading order). A session that starts before the previous one ended lies
 * on the next calendar day, so "21:00-23:00|09:00-15:00" runs from 21:00 to 15:00 the next day.
 * The current trading day is the latest one that has started; start and end are null when the
 * trade time cannot be read.
 */
public class LevelTime {

    private static final int DAY_MINUTES = 24 * 60;

    private final String allowTradeTime;
    /** Midnight of the calendar day the first session starts on. */
    private final Calendar base;
    private final Calendar calendar = Calendar.getInstance();
    private Date startTime;
    private Date endTime;

    public LevelTime(Context context, String allowTradeTime) {
        this.allowTradeTime = allowTradeTime;
        this.base = Calendar.getInstance();
        base.set(Calendar.HOUR_OF_DAY, 0);
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        int[] span = span(allowTradeTime);
        if (span != null && System.currentTimeMillis() < base.getTimeInMillis() + span[0] * 60000L) {
            base.add(Calendar.DAY_OF_MONTH, -1);
        }
        init(span);
    }

    private LevelTime(String allowTradeTime, Calendar base) {
        this.allowTradeTime = allowTradeTime;
        this.base = base;
        init(span(allowTradeTime));
    }

    private void init(int[] span) {
        if (span != null) {
            startTime = new Date(base.getTimeInMillis() + span[0] * 60000L);
            endTime = new Date(base.getTimeInMillis() + span[1] * 60000L);
            calendar.setTime(startTime);
        }
    }

    /** First start and last end in minutes from the first session's midnight, or null. */
    private static int[] span(String allowTradeTime) {
        if (allowTradeTime == null) {
            return null;
        }
        List<int[]> sessions = new ArrayList<>();
        for (String session : allowTradeTime.split("\\|")) {
            String[] ends = session.trim().split("-");
            if (ends.length != 2 || sessions.size() == 4) {
                continue;
            }
            try {
                sessions.add(new int[]{minutes(ends[0]), minutes(ends[1])});
            } catch (RuntimeException e) {
                // not a "HH:mm-HH:mm" session: skipped
            }
        }
        if (sessions.isEmpty()) {
            return null;
        }
        int shift = 0;
        int previousEnd = Integer.MIN_VALUE;
        int first = 0;
        int last = 0;
        for (int i = 0; i < sessions.size(); i++) {
            int start = sessions.get(i)[0] + shift;
            if (start < previousEnd) {
                shift += DAY_MINUTES;
                start += DAY_MINUTES;
            }
            int end = sessions.get(i)[1] + shift;
            if (end <= start) {
                shift += DAY_MINUTES;
                end += DAY_MINUTES;
            }
            if (i == 0) {
                first = start;
            }
            last = end;
            previousEnd = end;
        }
        return new int[]{first, last};
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** A calendar set to the start time (when there is one). */
    public Calendar getCalendar() {
        return calendar;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /** The trading day one calendar day before the given one. */
    public LevelTime getPreDayLevelTime(LevelTime levelTime) {
        Calendar previous = (Calendar) levelTime.base.clone();
        previous.add(Calendar.DAY_OF_MONTH, -1);
        return new LevelTime(levelTime.allowTradeTime, previous);
    }
}
