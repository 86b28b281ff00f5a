package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass.EnumTimeUnit;
import kline.KLinePeriod;

/**
 * The user's K-line periods, in the user's order, kept in the file "kline_periods" under the
 * app's files folder. Until the user changes them the built-in periods are used.
 */
public class KLinePeriodStore {

    private static final String FILE = "kline_periods";

    private static KLinePeriodStore instance;

    private final File file;
    /** Periods the add screen saved that the manage screen, which opened it, does not hold. */
    private final List<KLinePeriod> pendingAdded = new ArrayList<>();

    private KLinePeriodStore(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), FILE);
    }

    public static synchronized KLinePeriodStore getInstance(Context context) {
        if (instance == null) {
            instance = new KLinePeriodStore(context);
        }
        return instance;
    }

    /** A fresh copy of the list, nothing selected. */
    public synchronized List<KLinePeriod> getPeriods() {
        List<KLinePeriod> periods = read();
        if (periods == null || periods.isEmpty()) {
            periods = builtIn();
        }
        for (KLinePeriod period : periods) {
            period.setSelected(false);
        }
        return periods;
    }

    /**
     * Saves the list. The add screen marks the periods it keeps selected: then only those are
     * kept, and the ones it added are remembered. A list without selection (the manage screen,
     * the chart screen) is kept whole, followed by the periods added meanwhile.
     */
    public synchronized void savePeriods(List<KLinePeriod> periods) {
        List<KLinePeriod> stored = read();
        List<KLinePeriod> saved = new ArrayList<>();
        boolean marked = false;
        for (KLinePeriod period : periods) {
            marked |= period.isSelected();
        }
        for (KLinePeriod period : periods) {
            if (marked && !period.isSelected()) {
                continue;
            }
            if (marked && (stored == null ? !builtIn().contains(period) : !stored.contains(period)) && !pendingAdded.contains(period)) {
                pendingAdded.add(copy(period));
            }
            saved.add(copy(period));
        }
        if (marked) {
            pendingAdded.retainAll(saved);
        } else {
            for (KLinePeriod period : pendingAdded) {
                if (!saved.contains(period)) {
                    saved.add(copy(period));
                }
            }
            pendingAdded.clear();
        }
        write(saved);
    }

    private static KLinePeriod copy(KLinePeriod period) {
        return new KLinePeriod(period.getName(), period.getInterval(), period.getTimeUnit(), false);
    }

    private static List<KLinePeriod> builtIn() {
        List<KLinePeriod> periods = new ArrayList<>();
        periods.add(new KLinePeriod("1分钟", 1, EnumTimeUnit.OneMinute, false));
        periods.add(new KLinePeriod("5分钟", 5, EnumTimeUnit.OneMinute, false));
        periods.add(new KLinePeriod("15分钟", 15, EnumTimeUnit.OneMinute, false));
        periods.add(new KLinePeriod("30分钟", 30, EnumTimeUnit.OneMinute, false));
        periods.add(new KLinePeriod("1小时", 1, EnumTimeUnit.OneHour, false));
        periods.add(new KLinePeriod("1日", 1, EnumTimeUnit.OneDay, false));
        periods.add(new KLinePeriod("1周", 1, EnumTimeUnit.OneWeek, false));
        periods.add(new KLinePeriod("1月", 1, EnumTimeUnit.OneMonth, false));
        return periods;
    }

    @SuppressWarnings("unchecked")
    private List<KLinePeriod> read() {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<KLinePeriod>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void write(List<KLinePeriod> periods) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(periods));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
