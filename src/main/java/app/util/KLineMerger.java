package app.util;

import com.garrorix.smstar.Bean.KLineBean;

import java.util.Calendar;
import java.util.Date;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass.EnumTimeUnit;
import kline.KLinePeriod;

/**
 * Places bars on the period grid the history server uses: intraday bars (seconds, minutes,
 * hours) count from midnight and never cross it, day bars count from 1970-01-01, week bars start
 * on Mondays and month bars on the first of the month, n units each.
 */
public class KLineMerger {

    /**
     * Sets the bar's start (strAllDate) and end (strEndDate) to those of the period holding its
     * start time; a bar without a latest-price time gets its start time there. Returns the bar, or
     * null (leaving it unchanged) when an intraday bar falls outside the sessions of allowTradeTime.
     */
    public static KLineBean alignToPeriod(KLineBean bean, KLinePeriod period, String allowTradeTime) {
        if (bean == null || period == null) {
            return bean;
        }
        Date time = DateUtils.parse(bean.strAllDate);
        if (time == null) {
            return null;
        }
        EnumTimeUnit unit = period.getTimeUnit();
        boolean intraday = unit == EnumTimeUnit.FiveSecond || unit == EnumTimeUnit.OneMinute || unit == EnumTimeUnit.OneHour;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        if (intraday && !inSession(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE), allowTradeTime)) {
            return null;
        }
        Calendar[] bounds = bounds(calendar, unit, Math.max(1, period.getInterval()));
        bean.strAllDate = DateUtils.formatDateTime(bounds[0].getTime());
        bean.strEndDate = DateUtils.formatDateTime(bounds[1].getTime());
        if (bean.date == null) {
            bean.date = DateUtils.formatDateTime(time);
        }
        return bean;
    }

    /** Whether the time (epoch milliseconds) lies in the bar, from its start up to its end. */
    public static boolean isSamePeriod(long time, KLineBean bean) {
        Date start = DateUtils.parse(bean.strAllDate);
        Date end = DateUtils.parse(bean.strEndDate);
        return start != null && end != null && time >= start.getTime() && time < end.getTime();
    }

    /** Start and end of the period of unit × n that holds the time. */
    static Calendar[] bounds(Calendar time, EnumTimeUnit unit, int n) {
        Calendar start = (Calendar) time.clone();
        start.set(Calendar.MILLISECOND, 0);
        Calendar end;
        switch (unit) {
            case FiveSecond:
            case OneMinute:
            case OneHour: {
                int length = (unit == EnumTimeUnit.FiveSecond ? 5 : unit == EnumTimeUnit.OneMinute ? 60 : 3600) * n;
                int second = start.get(Calendar.HOUR_OF_DAY) * 3600 + start.get(Calendar.MINUTE) * 60 + start.get(Calendar.SECOND);
                midnight(start);
                end = (Calendar) start.clone();
                start.add(Calendar.SECOND, second / length * length);
                end.add(Calendar.DAY_OF_MONTH, 1);
                Calendar next = (Calendar) start.clone();
                next.add(Calendar.SECOND, length);
                if (next.before(end)) {
                    end = next;
                }
                break;
            }
            case OneDay: {
                midnight(start);
                long day = daysSinceEpoch(start);
                start.add(Calendar.DAY_OF_MONTH, (int) (Math.floorDiv(day, n) * n - day));
                end = (Calendar) start.clone();
                end.add(Calendar.DAY_OF_MONTH, n);
                break;
            }
            case OneWeek: {
                midnight(start);
                int fromMonday = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                start.add(Calendar.DAY_OF_MONTH, -fromMonday);
                // Weeks are counted from Monday 1970-01-05 (epoch day 4).
                long week = Math.floorDiv(daysSinceEpoch(start) - 4, 7);
                start.add(Calendar.DAY_OF_MONTH, (int) ((Math.floorDiv(week, n) * n - week) * 7));
                end = (Calendar) start.clone();
                end.add(Calendar.DAY_OF_MONTH, 7 * n);
                break;
            }
            default: {
                midnight(start);
                start.set(Calendar.DAY_OF_MONTH, 1);
                int month = start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH);
                start.add(Calendar.MONTH, Math.floorDiv(month, n) * n - month);
                end = (Calendar) start.clone();
                end.add(Calendar.MONTH, n);
                break;
            }
        }
        return new Calendar[]{start, end};
    }

    private static void midnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Calendar days since 1970-01-01 of a local midnight. */
    private static long daysSinceEpoch(Calendar midnight) {
        long local = midnight.getTimeInMillis() + midnight.get(Calendar.ZONE_OFFSET) + midnight.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, 24L * 3600 * 1000);
    }

    /**
     * Whether a minute of the day lies in one of the sessions "HH:mm-HH:mm|…" (a session may run
     * past midnight). Without readable sessions every minute counts.
     */
    static boolean inSession(int minuteOfDay, String allowTradeTime) {
        if (allowTradeTime == null || allowTradeTime.trim().isEmpty()) {
            return true;
        }
        boolean any = false;
        for (String session : allowTradeTime.split("\\|")) {
            String[] ends = session.trim().split("-");
            if (ends.length != 2) {
                continue;
            }
            int start;
            int end;
            try {
                start = minutes(ends[0]);
                end = minutes(ends[1]);
            } catch (RuntimeException e) {
                continue;
            }
            any = true;
            if (start < end ? minuteOfDay >= start && minuteOfDay < end : minuteOfDay >= start || minuteOfDay < end) {
                return true;
            }
        }
        return !any;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
