package kline;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass.EnumTimeUnit;

/**
 * One K-line period of the user's list, e.g. "5分钟" = 5 × OneMinute. The name is also the key
 * stored under the preference "kline_period". Selected marks the current period on the chart
 * screens and the periods kept in the list on the add screen.
 */
public class KLinePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The built-in periods; only the ones the user added can be deleted. */
    private static final List<String> BUILT_IN = Arrays.asList("1分钟", "5分钟", "15分钟", "30分钟", "1小时", "1日", "1周", "1月");

    private final String name;
    private final int interval;
    private final EnumTimeUnit timeUnit;
    private boolean selected;

    public KLinePeriod(String name, int interval, EnumTimeUnit timeUnit, boolean selected) {
        this.name = name;
        this.interval = interval;
        this.timeUnit = timeUnit;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return getName();
    }

    public int getInterval() {
        return interval;
    }

    public EnumTimeUnit getTimeUnit() {
        return timeUnit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the period is (still) in the user's list: the add screen marks kept periods selected. */
    public boolean isAdded() {
        return selected;
    }

    public boolean isDeletable() {
        return !BUILT_IN.contains(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KLinePeriod && name.equals(((KLinePeriod) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
