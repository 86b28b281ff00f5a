package widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The K-line period list's rows report here: a selection change (1 = one more selected, 0 = one
 * less), "move to top" and the start of a drag on the handle.
 */
public interface KLinePeriodListener {

    void updateManagePanel(int count);

    void moveToTop(RecyclerView.ViewHolder holder);

    void startDrag(RecyclerView.ViewHolder holder);
}
