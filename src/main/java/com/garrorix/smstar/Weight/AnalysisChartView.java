/*
 * Handles touch input and drawing for analysis lines over a chart, keeping them in the list the
 * caller passes to setLines. onTouchEvent sends a touch-down to placeNode in drawing mode or to
 * pick in view mode. pick records either one point (draggedNode) or the whole line (draggingLine);
 * later single-finger moves shift that point or every point of the selected line. On release the
 * view reports the change, or removes the line if it was dragged beyond the bounds. A finished
 * line switches the view back to view mode. setLines, clearSelection and deleteSelectedLine reset
 * the shared selected and drawing state, and onDraw hands each line to AnalysisLineHelper by its
 * analysis type.
 */
package com.garrorix.smstar.Weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.BrokenLine;
import com.github.mikephil.charting.entity.ChannelLine;
import com.github.mikephil.charting.entity.GoldenLine;
import com.github.mikephil.charting.entity.HorizontalLine;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.github.mikephil.charting.entity.Node;
import com.github.mikephil.charting.entity.TrendLine;
import com.github.mikephil.charting.utils.AnalysisLineHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over a chart where the user draws analysis lines (horizontal, trend, channel,
 * broken and golden-section lines, the analysis types 0-4 of the style given) and picks, moves or
 * drags them off the chart. In drawing mode (type 1) each tap places the next point of a new
 * line; a broken line takes points until the caller marks it done. In view mode (type 0) a point
 * or a line can be picked and, unless locked, dragged. Reports to the handler (obj = the line):
 * 0 the line's points moved (prices must be read again), 1 drawing started outside the drawing
 * area, 2 a line was picked, 3 a line was dragged off the chart and removed, 4 and 5 two fingers
 * pinched in (zoom out) or spread (zoom in).
 */
public class AnalysisChartView extends View {

    /**
     * May be null, in which case post drops every report.
     */
    private final Handler handler;
    /**
     * Drawn in list order. pick searches from the end, so the line drawn last wins a shared touch.
     */
    private List<AnalysisLine> lines = new ArrayList<>();
    /**
     * 16dp in pixels, used three ways: as the hit radius for points and lines, at half size as the
     * move threshold, and as the margin beyond the bounds for drag-off removal. At density 2 that
     * is 32px, and a drag starts after a move of 16px.
     */
    private final float touchSlop;

    /**
     * Style for new lines; its analysis type decides which kind placeNode builds.
     */
    private LineAnalysisEntity lineAnalysis = new LineAnalysisEntity();
    private int type;
    private AnalysisLine selected;
    /**
     * The line that takes the next drawing tap; when null, the next tap starts a new line.
     */
    private AnalysisLine drawing;
    /**
     * Set by pick at touch-down, at most one of this and draggingLine. Both are cleared on down,
     * on a second finger and on up.
     */
    private Node draggedNode;
    private boolean draggingLine;
    /**
     * Becomes true once a drag passes the threshold; only then does ACTION_UP report anything.
     */
    private boolean moved;
    /**
     * Previous touch position. Whole-line drags move by the difference from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spacing when the second finger lands. pinchReported allows one zoom report per pinch.
     */
    private float pinchStart;
    private boolean pinchReported;
    private int boundTop;
    /**
     * With top 0 and this bottom, the whole view is usable until setDrawBounds is called.
     */
    private int boundBottom = Integer.MAX_VALUE;

    public AnalysisChartView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        touchSlop = 16 * context.getResources().getDisplayMetrics().density;
    }

    /** 0: pick and move lines; 1: draw a new line of the style's analysis type. */
    public void setType(int type) {
        this.type = type;
        // Only the reference is dropped: an unfinished line stays in lines, and the next drawing
        // tap starts a new one.
        if (type == 0) {
            drawing = null;
        }
    }

    /** The drawing style; the picked line of the same analysis type takes it over. */
    public void setLineAnalysis(LineAnalysisEntity lineAnalysis) {
        // A null style makes placeNode ignore taps, because the type check there fails.
        this.lineAnalysis = lineAnalysis;
        if (selected != null && lineAnalysis != null && selected.getLineAnalysisEntity() != null
                && selected.getLineAnalysisEntity().getAnalysisType() == lineAnalysis.getAnalysisType()) {
            selected.setLineAnalysisEntity(lineAnalysis);
        }
        postInvalidate();
    }

    /** Shows the caller's list itself: the lines drawn or deleted here are the ones it saves. */
    public void setLines(List<AnalysisLine> newLines) {
        // A null argument gives a fresh list that the caller does not hold.
        lines = newLines != null ? newLines : new ArrayList<AnalysisLine>();
        selected = null;
        drawing = null;
        for (AnalysisLine line : lines) {
            line.setSelect(false);
        }
        postInvalidate();
    }

    /** Redraws a line the caller changed; a line not shown yet is added. */
    public void updateLine(AnalysisLine line) {
        // contains uses equals, so a line already present is only redrawn.
        if (line != null && !lines.contains(line)) {
            lines.add(line);
        }
        postInvalidate();
    }

    public AnalysisLine getSeletedLine() {
        return selected;
    }

    public void clearSelection() {
        for (AnalysisLine line : lines) {
            line.setSelect(false);
        }
        selected = null;
        // Also ends any line in progress.
        drawing = null;
        postInvalidate();
    }

    public void deleteSelectedLine() {
        if (selected != null) {
            lines.remove(selected);
            // Clears drawing as well when that line is removed, so the next drawing tap starts a
            // new line.
            if (drawing == selected) {
                drawing = null;
            }
            selected = null;
        }
        postInvalidate();
    }

    /** The vertical range (view pixels) lines are drawn in. */
    public void setDrawBounds(int top, int bottom) {
        boundTop = top;
        boundBottom = bottom;
        postInvalidate();
    }

    private void post(int what, AnalysisLine line) {
        if (handler != null) {
            // what is the report code; obj is the line, or null for codes 1, 4 and 5.
            handler.sendMessage(Message.obtain(handler, what, line));
        }
    }

    private void select(AnalysisLine line) {
        for (AnalysisLine other : lines) {
            // Marks only the given line as selected and unmarks all others.
            other.setSelect(other == line);
        }
        selected = line;
    }

    private float clampY(float y) {
        // Limits y to the drawing range; x is never limited.
        return Math.max(boundTop, Math.min(boundBottom, y));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                draggedNode = null;
                draggingLine = false;
                // In drawing mode, a tap outside the vertical range reports 1 and places nothing.
                if (type == 1) {
                    if (event.getY() < boundTop || event.getY() > boundBottom) {
                        post(1, null);
                        return true;
                    }
                    placeNode(event);
                    return true;
                }
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Reacts only when the second finger lands, not a third. It cancels any
                // single-finger drag so the pinch does not move a line.
                if (event.getPointerCount() == 2) {
                    pinchStart = spacing(event);
                    pinchReported = false;
                    draggedNode = null;
                    draggingLine = false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers, moves only detect zoom. A spacing ratio below 0.8
                // reports 4 and above 1.25 reports 5, once per pinch; for example, 200px shrinking
                // to 150px gives 0.75, which reports 4.
                if (event.getPointerCount() >= 2) {
                    if (!pinchReported && pinchStart > 0) {
                        float ratio = spacing(event) / pinchStart;
                        if (ratio < 0.8f || ratio > 1.25f) {
                            pinchReported = true;
                            post(ratio < 1 ? 4 : 5, null);
                        }
                    }
                    return true;
                }
                // Nothing moves when no line is selected, the line is locked, or the touch-down
                // hit neither a point nor a line.
                if (selected == null || selected.isLocked() || (draggedNode == null && !draggingLine)) {
                    return true;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // The first move must exceed half the slop on either axis. After that, every move
                // is applied.
                if (!moved && Math.abs(dx) < touchSlop / 2 && Math.abs(dy) < touchSlop / 2) {
                    return true;
                }
                moved = true;
                if (draggedNode != null) {
                    // The point follows the finger, with y limited to the bounds. The raw screen
                    // coordinates are stored unlimited.
                    draggedNode.x = event.getX();
                    draggedNode.y = clampY(event.getY());
                    draggedNode.rawX = event.getRawX();
                    draggedNode.rawY = event.getRawY();
                } else {
                    // Every point shifts by the change since the last event, without limiting y,
                    // which is what lets a line be dragged off.
                    for (Node node : nodes(selected)) {
                        node.x += dx;
                        node.y += dy;
                        node.rawX += dx;
                        node.rawY += dy;
                    }
                    // A horizontal line keeps its level in its HorizontalLine, so for analysis
                    // type 0 that level is moved too.
                    HorizontalLine horizontal = selected.getHorizontalLine();
                    if (horizontal != null && selected.getLineAnalysisEntity().getAnalysisType() == 0) {
                        horizontal.y += dy;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (moved && selected != null) {
                    // Only a whole-line drag released more than touchSlop beyond the bounds
                    // removes the line. A point drag cannot, since its y stays within the bounds.
                    if (draggingLine && (event.getY() < boundTop - touchSlop || event.getY() > boundBottom + touchSlop)) {
                        // Dragged off the chart: the line goes.
                        AnalysisLine removed = selected;
                        lines.remove(removed);
                        selected = null;
                        postInvalidate();
                        post(3, removed);
                    } else {
                        post(0, selected);
                    }
                }
                draggedNode = null;
                draggingLine = false;
                return true;
            default:
                return true;
        }
    }

    /** Drawing mode: the tap is the next point of the line being drawn (a new one if none). */
    private void placeNode(MotionEvent event) {
        // A tap is ignored when there is no style or its type is outside 0-4.
        int analysisType = lineAnalysis == null ? -1 : lineAnalysis.getAnalysisType();
        if (analysisType < 0 || analysisType > 4) {
            return;
        }
        boolean created = false;
        // A new line is started when none is in progress, the last one is done, or the style's
        // type changed since it began. It is appended, so it draws on top.
        if (drawing == null || drawing.isDone() || drawing.getLineAnalysisEntity().getAnalysisType() != analysisType) {
            drawing = new AnalysisLine(lineAnalysis);
            lines.add(drawing);
            created = true;
        }
        AnalysisLine line = drawing;
        Node node = new Node();
        node.x = event.getX();
        node.y = event.getY();
        node.rawX = event.getRawX();
        node.rawY = event.getRawY();
        switch (analysisType) {
            case 0: {
                HorizontalLine horizontal = line.getHorizontalLine();
                horizontal.x = node.x;
                horizontal.y = node.y;
                finish(line);
                break;
            }
            case 1: {
                TrendLine trend = line.getTrendLine();
                // Trend line: the first tap sets point1, and the second sets point2 and finishes
                // the line.
                if (trend.point1 == null) {
                    trend.point1 = node;
                } else {
                    trend.point2 = node;
                    finish(line);
                }
                break;
            }
            case 2: {
                ChannelLine channel = line.getChannelLine();
                // Channel line: three taps. The third point finishes the line.
                if (channel.point1 == null) {
                    channel.point1 = node;
                } else if (channel.point2 == null) {
                    channel.point2 = node;
                } else {
                    channel.point3 = node;
                    finish(line);
                }
                break;
            }
            case 3: {
                BrokenLine broken = line.getBrokenLine();
                broken.mNodes.add(node);
                // Broken line: every tap adds a point and flag holds the point count. It is never
                // finished here.
                broken.flag = broken.mNodes.size();
                break;
            }
            default: {
                GoldenLine golden = line.getGoldenLine();
                if (golden.point1 == null) {
                    golden.point1 = node;
                } else {
                    golden.point2 = node;
                    finish(line);
                }
                break;
            }
        }
        // The new or extended line becomes the selection. A new line reports 2 first, then each
        // tap reports 0 so the caller can read its prices.
        select(line);
        postInvalidate();
        if (created) {
            post(2, line);
        }
        post(0, line);
    }

    /** A line with all its points is done; drawing stops until the caller asks again. */
    private void finish(AnalysisLine line) {
        line.setDone(true);
        drawing = null;
        // Back to view mode; the next tap picks a line unless the caller calls setType(1) again.
        type = 0;
    }

    /** View mode: picks the point or line under the touch, or drops the selection. */
    private void pick(float x, float y) {
        // Scans from the topmost line down and skips hidden ones. The points of a line are tested
        // before its body, so a tap on a point drags only that point.
        for (int i = lines.size() - 1; i >= 0; i--) {
            AnalysisLine line = lines.get(i);
            if (!line.isShow()) {
                continue;
            }
            List<Node> nodes = nodes(line);
            for (int j = 0; j < nodes.size(); j++) {
                Node node = nodes.get(j);
                // The hit area around a point is a square of touchSlop on each side.
                if (Math.abs(node.x - x) <= touchSlop && Math.abs(node.y - y) <= touchSlop) {
                    draggedNode = node;
                    BrokenLine broken = line.getBrokenLine();
                    if (broken != null) {
                        // flag holds the 1-based index of the picked point; 0 further down means
                        // the whole line was picked.
                        broken.flag = j + 1;
                    }
                    choose(line);
                    return;
                }
            }
            if (near(line, x, y)) {
                draggingLine = true;
                BrokenLine broken = line.getBrokenLine();
                if (broken != null) {
                    broken.flag = 0;
                }
                choose(line);
                return;
            }
        }
        // A miss drops the selection and also ends any line being drawn.
        clearSelection();
    }

    private void choose(AnalysisLine line) {
        select(line);
        postInvalidate();
        // Every pick reports 2, even when the same line is picked again.
        post(2, line);
    }

    /** The points of a line in drawing order. */
    private static List<Node> nodes(AnalysisLine line) {
        // A fresh list holding the lines' own Node objects, so moving a returned node moves the
        // line. Points not placed yet are left out.
        List<Node> nodes = new ArrayList<>();
        if (line.getTrendLine() != null) {
            add(nodes, line.getTrendLine().point1, line.getTrendLine().point2);
        } else if (line.getChannelLine() != null) {
            add(nodes, line.getChannelLine().point1, line.getChannelLine().point2, line.getChannelLine().point3);
        } else if (line.getGoldenLine() != null) {
            add(nodes, line.getGoldenLine().point1, line.getGoldenLine().point2);
        } else if (line.getBrokenLine() != null) {
            nodes.addAll(line.getBrokenLine().mNodes);
        }
        return nodes;
    }

    private static void add(List<Node> nodes, Node... points) {
        for (Node point : points) {
            if (point != null) {
                nodes.add(point);
            }
        }
    }

    /** Whether the touch lies on the line: near a horizontal line's level or a segment between its points. */
    private boolean near(AnalysisLine line, float x, float y) {
        HorizontalLine horizontal = line.getHorizontalLine();
        if (horizontal != null) {
            // A horizontal line is hit by its level alone, at any x.
            return Math.abs(horizontal.y - y) <= touchSlop;
        }
        List<Node> nodes = nodes(line);
        GoldenLine golden = line.getGoldenLine();
        if (golden != null && golden.point1 != null && golden.point2 != null) {
            // A golden-section line is picked anywhere between its two levels.
            float low = Math.min(golden.point1.y, golden.point2.y);
            float high = Math.max(golden.point1.y, golden.point2.y);
            return y >= low - touchSlop && y <= high + touchSlop;
        }
        // Otherwise a hit needs a touch within touchSlop of a segment between consecutive points.
        for (int i = 1; i < nodes.size(); i++) {
            if (distance(x, y, nodes.get(i - 1), nodes.get(i)) <= touchSlop) {
                return true;
            }
        }
        return false;
    }

    private static float distance(float x, float y, Node a, Node b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float length = dx * dx + dy * dy;
        // t is where the touch projects onto a→b, limited to 0-1; a zero-length segment uses point
        // a. For example, with a(0,0), b(10,0) and a touch at (15,4), t is 1 and the distance is
        // √(25+16) ≈ 6.4.
        float t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length));
        float px = a.x + t * dx - x;
        float py = a.y + t * dy - y;
        return (float) Math.sqrt(px * px + py * py);
    }

    /**
     * Distance between the first two pointers.
     */
    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines without a style, or with a type outside 0-4, are not drawn.
        AnalysisLineHelper helper = AnalysisLineHelper.getsInstance(getContext());
        for (AnalysisLine line : lines) {
            LineAnalysisEntity entity = line.getLineAnalysisEntity();
            if (entity == null) {
                continue;
            }
            switch (entity.getAnalysisType()) {
                case 0:
                    helper.drawHorizontalLine(canvas, line);
                    break;
                case 1:
                    helper.drawTrendLine(canvas, line);
                    break;
                case 2:
                    helper.drawChannelLine(canvas, line);
                    break;
                case 3:
                    helper.drawBrokenLine(canvas, line);
                    break;
                case 4:
                    helper.drawGoldenLine(canvas, line);
                    break;
                default:
                    break;
            }
        }
    }
}
