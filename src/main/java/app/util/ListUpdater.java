package app.util;

import java.util.ArrayList;
import java.util.List;

import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;

/**
 * Applies one pushed order to a list of orders: "update" replaces the entry with the same id or
 * appends the order when there is none, "delete" removes the entry with that id. The result is a
 * new list; the given one (which may be null) is not changed.
 */
public class ListUpdater {

    public static ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> update(
            List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> list,
            RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss order, String action) {
        ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> result = list == null
                ? new ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() : new ArrayList<>(list);
        int index = -1;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getStopSurplusAndLossID().equals(order.getStopSurplusAndLossID())) {
                index = i;
                break;
            }
        }
        apply(result, index, order, action);
        return result;
    }

    public static ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> update(
            List<RspQryConditionOrderOuterClass.RspQryConditionOrder> list,
            RspQryConditionOrderOuterClass.RspQryConditionOrder order, String action) {
        ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> result = list == null
                ? new ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder>() : new ArrayList<>(list);
        int index = -1;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getConditionOrderID().equals(order.getConditionOrderID())) {
                index = i;
                break;
            }
        }
        apply(result, index, order, action);
        return result;
    }

    private static <T> void apply(List<T> list, int index, T order, String action) {
        if ("delete".equals(action)) {
            if (index >= 0) {
                list.remove(index);
            }
        } else if (index >= 0) {
            list.set(index, order);
        } else {
            list.add(order);
        }
    }
}
