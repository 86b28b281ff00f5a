/*
 * A table view with a fixed header row whose columns scroll sideways together with the list rows.
 * Callers set the column titles with setHeaderListData or setHeaderListData2, then call
 * setAdapter. setAdapter stacks a header row above a RecyclerView and, for a BaseRecyclerAdapter,
 * takes the row views that must follow horizontal scrolling. onInterceptTouchEvent records the
 * press point and claims the gesture once it moves sideways past touchSlop. onTouchEvent then
 * feeds viewOnTouch, which clamps the offset and scrolls the header, each tracked row and, inside
 * a MarketActivity, the current page by the same amount. A RefreshStateListener is told when
 * pull-to-refresh should be on or off during the gesture.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Units.WrapContentLinearLayoutManager;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.PositionAdapter;
import app.adapter.TradeListAdapter;

import java.util.ArrayList;

/********表头固定、内容可横向联动滚动的列表**********/
public class HRecyclerView extends RelativeLayout {

    /**
     * Filled lazily by getTotalWidth; zero means the pixel sum of headerWidths has not been
     * computed yet.
     */
    private int totalWidth = 0;//宽度总和

    /**
     * Recorded in onInterceptTouchEvent on press; onTouchEvent and viewOnTouch measure the drag
     * from it, so both depend on the intercept step having seen the down event.
     */
    private float touchDownX = 0;//初始点击位置的X轴

    /**
     * Current horizontal scroll in pixels, kept by viewOnTouch between 0 and the total width minus
     * the visible header width.
     */
    private int moveOffsetX = 0;//滚动的距离

    /**
     * Offset saved when the previous drag ended; each new drag adds its distance to this, so
     * scrolling resumes where it stopped.
     */
    private int lastOffsetX = 0;//上次滚动的距离

    private float touchDownY = 0;//初始点击位置的Y轴

    private String[] headerTitles = {};//头部标题

    /**
     * Pixel widths, one per title, built by the setHeaderListData methods: the last column gets
     * lastHeaderWidth dp and the others defaultWidth dp.
     */
    private int[] headerWidths = null;//主头部标题对应宽度

    public LinearLayout headerLayout;//header

    private RecyclerView recyclerView;//列表

    /**
     * Typed as Object; it is attached to the RecyclerView and asked for row views only when it is
     * a BaseRecyclerAdapter.
     */
    private Object adapter;

    /**
     * Replaced in createListView by the list the adapter returns from getItemViews.
     */
    private ArrayList<View> itemViews = new ArrayList<>();//需同步横向滚动的条目视图

    /**
     * Widths in dp, converted through dp2px when header widths are built.
     */
    private int defaultWidth = 90;//单个主头部标题默认宽度

    /**
     * Overwritten by setHeaderListData2 before the widths are computed.
     */
    private int lastHeaderWidth = 130;//最后一个主头部标题默认宽度

    private int secondaryWidth = 80;

    private int tertiaryWidth = 40;

    private Context context;

    private LinearLayout itemLayout;

    public HRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Appends a centred text cell of the given pixel width and 30 dp height, then a 1 dp divider
     * of the same height, so each column takes its width plus one dp.
     */
    private TextView addTitleCell(String text, int width, LinearLayout linearLayout) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.parseColor("#ffffff"));
        linearLayout.addView(cell, width, HRecyclerView.dp2px(context, 30));
        View view = new View(getContext());
        view.setBackgroundColor(getContext().getResources().getColor(R.color.text_color_common));
        linearLayout.addView(view, HRecyclerView.dp2px(context, 1), HRecyclerView.dp2px(context, 30));
        return cell;
    }

    /**
     * The FrameLayout stacks the scrolling title row and itemLayout in the same place; itemLayout
     * is one fixed 90 dp title cell, hidden here and reachable through getItemLayout. Titles come
     * from headerTitles and headerWidths as they stand now, so both must be set before this runs.
     */
    private View createHeaderView() {
        LinearLayout headerParent = new LinearLayout(getContext());
        headerParent.setGravity(Gravity.CENTER);
        headerParent.setBackgroundColor(Color.parseColor("#7d7d7d"));
        FrameLayout frameLayout = new FrameLayout(getContext());
        headerLayout = new LinearLayout(getContext());
        // headerWidths needs at least as many entries as headerTitles, which both setters ensure
        // by sizing it from the same array.
        for (int i = 0; i < headerTitles.length; ++i) {
            addTitleCell(headerTitles[i], headerWidths[i], headerLayout);
        }
        frameLayout.addView(headerLayout);

        itemLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams contentParam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        itemLayout.setLayoutParams(contentParam1);
        itemLayout.setGravity(Gravity.LEFT);
        itemLayout.setBackgroundColor(Color.parseColor("#7d7d7d"));
        addTitleCell("合约名称", dp2px(getContext(), 90), itemLayout);
        frameLayout.addView(itemLayout);
        itemLayout.setVisibility(GONE);
        headerParent.addView(frameLayout);
        return headerParent;
    }

    private View createListView() {
        RelativeLayout listLayout = new RelativeLayout(getContext());

        recyclerView = new RecyclerView(getContext());


        new LinearLayoutManager(context);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        // The list shows only a BaseRecyclerAdapter; any other adapter leaves the RecyclerView
        // without one and itemViews unchanged.
        if(adapter!=null&&adapter instanceof BaseRecyclerAdapter){
            recyclerView.setAdapter((BaseRecyclerAdapter) adapter);

            itemViews = ((BaseRecyclerAdapter)adapter).getItemViews();
        }

        listLayout.addView(recyclerView, new RelativeLayout.LayoutParams(-1, -1));
        return listLayout;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 90 dp gives 90 × 2.75 + 0.5 = 248.0, which is
     * cast to 248.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Called from setAdapter; the header sits above the list in a vertical LinearLayout that fills
     * this view.
     */
    private void initView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(createHeaderView());
        linearLayout.addView(createListView());
        addView(linearLayout, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * 表头各列宽度之和
     */
    private int getTotalWidth() {
        // The sum is taken on the first call only, and that result is reused afterwards.
        if (totalWidth == 0) {
            for (int i = 0; i < headerWidths.length; ++i) {
                totalWidth += headerWidths[i];
            }
        }
        return totalWidth;
    }

    /**
     * Works like setHeaderListData but first sets the last column's dp width to lasWidth; for
     * example, three titles with lasWidth 150 give 90, 90 and 150 dp before conversion.
     */
    public void setHeaderListData2(String[] headers, int lasWidth) {
        lastHeaderWidth = lasWidth;
        headerTitles = headers;
        headerWidths = new int[headers.length];
        for (int i = 0; i < headers.length; ++i) {
            if (i == headers.length - 1) {
                Log.e("setHeaderListData: ", "" + lastHeaderWidth);
                headerWidths[i] = dp2px(context, lastHeaderWidth);
            } else {
                headerWidths[i] = dp2px(context, defaultWidth);
            }

        }

    }
    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public int getmMoveOffsetX(){
        return moveOffsetX;
    }
    public RecyclerView getmRecyclerView(){

        return recyclerView;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Refresh is switched off on press until the gesture's direction is known.
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                if (refreshListener != null) {
                    refreshListener.onRefreshStateChanged(false);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (refreshListener != null) {
                    refreshListener.onRefreshStateChanged(false);
                }
               // Distances are measured from the press point in whole pixels.
               int dealtX = (int) Math.abs(ev.getX() - touchDownX);
               int dealtY = (int) Math.abs(ev.getY() - touchDownY);
               // Sideways motion past touchSlop wins: returning true sends the rest of the gesture
               // to onTouchEvent instead of the rows. A vertical move over 5 px instead re-enables
               // refresh and leaves the events with the children.
               if (dealtX > touchSlop) {
                   return true;
                } else if(dealtY>5){
                    if (refreshListener != null) {
                        refreshListener.onRefreshStateChanged(true);
                    }
                    return false;
                }
            }
            // 未超过滑动阈值时，与抬起一样恢复刷新
            case MotionEvent.ACTION_UP: {
                if (refreshListener != null) {
                    refreshListener.onRefreshStateChanged(true);
                }
            }
            break;
            default: {
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * Pixels, compared directly with raw touch distances and not scaled by density.
     */
    private int touchSlop = 30;//横向滑动判定阈值
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // Claiming the press keeps this view as the target of later move and up events
                // when no child takes them.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (refreshListener != null) {
                    refreshListener.onRefreshStateChanged(true);
                }
                // Saving the offset on release makes the next drag start from here; a
                // BaseRecyclerAdapter is handed the same value.
                lastOffsetX = moveOffsetX;
                if(adapter instanceof BaseRecyclerAdapter) {
                    ((BaseRecyclerAdapter) adapter).setOffsetX(lastOffsetX);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int dealtX = (int) Math.abs(ev.getX() - touchDownX);
                int dealtY = (int) Math.abs(ev.getY() - touchDownY);
                // Drags shorter than touchSlop do not scroll, so small jitter leaves the columns
                // still.
                if (dealtX > touchSlop) {
                    viewOnTouch(ev);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void viewOnTouch(MotionEvent ev) {

        // Dragging left raises the offset. Pressing at x 500 and moving to 300 with lastOffsetX
        // 100 gives 500 − 300 + 100 = 300. If the header shows 600 px of an 800 px total, 300 +
        // 600 exceeds 800, so the offset is clamped to 200.
        moveOffsetX = (int) (touchDownX - ev.getX() + lastOffsetX);
        if (moveOffsetX < 0) {
            moveOffsetX = 0;
        } else if (moveOffsetX + headerLayout.getWidth() > getTotalWidth()) {
            moveOffsetX = getTotalWidth() - headerLayout.getWidth();
        }
        Log.e("可视化测试**", "-HRecyclerView->" + moveOffsetX);
        headerLayout.scrollTo(moveOffsetX, 0);

        // Each tracked row scrolls to the same absolute offset as the header, keeping the columns
        // aligned.
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).scrollTo(moveOffsetX, 0);
            }
        }
        // For a PositionAdapter or TradeListAdapter inside MarketActivity, the activity also
        // receives the offset through scrollCurrentPage.
        if (context instanceof MarketActivity) {
            if (adapter instanceof PositionAdapter)
                ((MarketActivity) context).scrollCurrentPage(moveOffsetX);
            if (adapter instanceof TradeListAdapter)
                ((MarketActivity) context).scrollCurrentPage(moveOffsetX);

        }
    }

    /**
     * Builds the whole view tree, so header data must be set before this call.
     */
    public void setAdapter(Object adapter) {
        this.adapter = adapter;
        initView();
    }

    /**
     * Replaces any previous widths, using the current defaultWidth and lastHeaderWidth.
     */
    public void setHeaderListData(String[] headers) {
        headerTitles = headers;
        headerWidths = new int[headers.length];
        for (int i = 0; i < headers.length; ++i) {
            if (i == headers.length - 1) {
                Log.e("setHeaderListData: ", "" + lastHeaderWidth);
                headerWidths[i] = dp2px(context, lastHeaderWidth);
            } else {
                headerWidths[i] = dp2px(context, defaultWidth);
            }
        }
    }

    /**
     * Null until setOnRefreshStateListener is called; each use checks for null first.
     */
    private RefreshStateListener refreshListener;

    public void setOnRefreshStateListener(RefreshStateListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 下拉刷新状态监听.
     */
    public interface RefreshStateListener {

        /**
         * 下拉刷新状态改变.
         *
         * @param enable 是否可以下拉刷新.
         */
        void onRefreshStateChanged(boolean enable);

    }
}
