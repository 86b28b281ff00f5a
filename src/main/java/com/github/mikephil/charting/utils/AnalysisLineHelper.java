/*
 * Each public draw method takes one shape from an AnalysisLine and returns early when that shape
 * is null or begin rejects the line. Otherwise it strokes the shape with the shared paints, adds
 * price labels through drawLabel and handles through drawNode, and then restores the canvas state
 * that begin saved. The four bound fields and the three paints are instance state that begin
 * resets for every line, so a draw method must call begin before it uses them.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.BrokenLine;
import com.github.mikephil.charting.entity.ChannelLine;
import com.github.mikephil.charting.entity.GoldenLine;
import com.github.mikephil.charting.entity.HorizontalLine;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.github.mikephil.charting.entity.LineSettingEntity;
import com.github.mikephil.charting.entity.Node;
import com.github.mikephil.charting.entity.TrendLine;

import java.util.List;
import java.util.Locale;

/**
 * Draws analysis lines on a chart canvas in the style of their LineAnalysisEntity. Node x and y
 * must already be pixel positions on that canvas; lines are clipped to the line's top, bottom,
 * left and right bounds (the canvas size where a bound is unset). Hidden lines are skipped, and a
 * selected line shows handles on its nodes (hollow while locked).
 */
public class AnalysisLineHelper {

    private static AnalysisLineHelper sInstance;

    private final Context context;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Clip bounds of the line being drawn, set by begin and read by drawExtended and by the start
     * and end choices of the draw methods.
     */
    private float left, top, right, bottom;

    private AnalysisLineHelper(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Synchronized so that racing first calls still build one instance. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized AnalysisLineHelper getsInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new AnalysisLineHelper(app != null ? app : context);
        }
        return sInstance;
    }

    public void drawHorizontalLine(Canvas canvas, AnalysisLine line) {
        HorizontalLine horizontal = line.getHorizontalLine();
        // The null check runs before begin, so an early return never leaves a saved canvas state
        // without its restore.
        if (horizontal == null || !begin(canvas, line)) {
            return;
        }
        canvas.drawLine(left, horizontal.y, right, horizontal.y, linePaint);
        // A stored text wins; otherwise the price is formatted with marketDot decimals, so 3
        // decimals give "3521.500".
        String text = horizontal.text != null ? horizontal.text : formatPrice(horizontal.price, line.getMarketDot());
        drawLabel(canvas, line, text, left, right, horizontal.y);
        if (line.isSelect()) {
            // The handle sits at the label x only while that x lies strictly inside the bounds;
            // otherwise, as with an unset x of 0 and left 0, it goes to the middle.
            float x = horizontal.x > left && horizontal.x < right ? horizontal.x : (left + right) / 2;
            drawNode(canvas, line, x, horizontal.y, false);
        }
        canvas.restore();
    }

    public void drawTrendLine(Canvas canvas, AnalysisLine line) {
        TrendLine trend = line.getTrendLine();
        if (trend == null || !begin(canvas, line)) {
            return;
        }
        if (trend.point1 != null && trend.point2 != null) {
            drawExtended(canvas, line.getLineAnalysisEntity().getLineCategory(), trend.point1.x, trend.point1.y, trend.point2.x, trend.point2.y);
        }
        drawNodes(canvas, line, trend.point1, trend.point2);
        canvas.restore();
    }

    /**
     * The line through point1 and point2, and its parallel moved to pass through point3.
     */
    public void drawChannelLine(Canvas canvas, AnalysisLine line) {
        ChannelLine channel = line.getChannelLine();
        if (channel == null || !begin(canvas, line)) {
            return;
        }
        Node p1 = channel.point1;
        Node p2 = channel.point2;
        Node p3 = channel.point3;
        int category = line.getLineAnalysisEntity().getLineCategory();
        if (p1 != null && p2 != null) {
            drawExtended(canvas, category, p1.x, p1.y, p2.x, p2.y);
            if (p3 != null) {
                float dx = 0, dy = 0;
                // The offset moves the line vertically so that it meets point3: with p1 (0, 100),
                // p2 (100, 50) and p3 (50, 120), the first line is at y 75 when x is 50, so dy is
                // 45 and the parallel runs from (0, 145) to (100, 95). A vertical line has no
                // slope, so it is shifted sideways instead.
                if (p2.x != p1.x) {
                    dy = p3.y - (p1.y + (p3.x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x));
                } else {
                    dx = p3.x - p1.x;
                }
                drawExtended(canvas, category, p1.x + dx, p1.y + dy, p2.x + dx, p2.y + dy);
            }
        }
        drawNodes(canvas, line, p1, p2, p3);
        canvas.restore();
    }

    public void drawBrokenLine(Canvas canvas, AnalysisLine line) {
        BrokenLine broken = line.getBrokenLine();
        if (broken == null || !begin(canvas, line)) {
            return;
        }
        List<Node> nodes = broken.mNodes;
        Path path = new Path();
        boolean started = false;
        // Null nodes are skipped and the next non-null node continues the path, so the polyline
        // joins the nodes on either side of the gap; an empty list strokes an empty path.
        for (Node node : nodes) {
            if (node == null) {
                continue;
            }
            if (started) {
                path.lineTo(node.x, node.y);
            } else {
                path.moveTo(node.x, node.y);
                started = true;
            }
        }
        canvas.drawPath(path, linePaint);
        // Handles show while the line is selected or still being drawn; broken.flag is 1-based, so
        // flag 2 enlarges node index 1 and flag 0 enlarges none.
        if (line.isSelect() || !line.isDone()) {
            for (int i = 0; i < nodes.size(); i++) {
                Node node = nodes.get(i);
                if (node != null) {
                    drawNode(canvas, line, node.x, node.y, i == broken.flag - 1);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Level lines from point2 (0) to point1 (1) with the checked ratios between them, each labelled
     * with its ratio and price. Category 2 spans the two points only, 1 runs on to the right and 0
     * spans the whole width.
     */
    public void drawGoldenLine(Canvas canvas, AnalysisLine line) {
        GoldenLine golden = line.getGoldenLine();
        if (golden == null || !begin(canvas, line)) {
            return;
        }
        Node p1 = golden.point1;
        Node p2 = golden.point2;
        if (p1 != null && p2 != null) {
            LineAnalysisEntity entity = line.getLineAnalysisEntity();
            float startX = entity.getLineCategory() == 0 ? left : Math.min(p1.x, p2.x);
            float endX = entity.getLineCategory() == 2 ? Math.max(p1.x, p2.x) : right;
            LineSettingEntity setting = entity.getLineSettingEntity();
            // Levels 0 and 1 are drawn even without settings; only the ratios in between depend on
            // their check flags.
            drawLevel(canvas, line, 0f, p1, p2, startX, endX);
            if (setting != null) {
                if (setting.isRate1Check()) drawLevel(canvas, line, setting.getRate1(), p1, p2, startX, endX);
                if (setting.isRate2Check()) drawLevel(canvas, line, setting.getRate2(), p1, p2, startX, endX);
                if (setting.isRate3Check()) drawLevel(canvas, line, setting.getRate3(), p1, p2, startX, endX);
                if (setting.isRate4Check()) drawLevel(canvas, line, setting.getRate4(), p1, p2, startX, endX);
                if (setting.isRate5Check()) drawLevel(canvas, line, setting.getRate5(), p1, p2, startX, endX);
            }
            drawLevel(canvas, line, 1f, p1, p2, startX, endX);
        }
        drawNodes(canvas, line, p1, p2);
        canvas.restore();
    }

    private void drawLevel(Canvas canvas, AnalysisLine line, float rate, Node p1, Node p2, float startX, float endX) {
        // Both y and price interpolate from point2 by rate: with p2 at y 300 and price 100 and p1
        // at y 200 and price 110, rate 0.382 gives y 261.8 and price 103.82.
        float y = p2.y + (p1.y - p2.y) * rate;
        float price = p2.price + (p1.price - p2.price) * rate;
        canvas.drawLine(startX, y, endX, y, linePaint);
        // Three decimals, then trailing zeros and a bare point are stripped, so 0.5 prints as
        // "0.5" and 1 prints as "1"; two spaces separate the ratio from the price.
        String text = String.format(Locale.US, "%.3f", rate).replaceAll("0+$", "").replaceAll("\\.$", "")
                + "  " + formatPrice(price, line.getMarketDot());
        drawLabel(canvas, line, text, startX, endX, y);
    }

    /**
     * Sets the paints to the line's style and clips the canvas to its bounds (saved, to be
     * restored by the caller). False for a hidden line, with nothing saved.
     */
    private boolean begin(Canvas canvas, AnalysisLine line) {
        LineAnalysisEntity entity = line.getLineAnalysisEntity();
        if (!line.isShow() || entity == null) {
            return false;
        }
        left = line.getLeft();
        // A right or bottom that is not past left or top counts as unset and falls back to the
        // canvas width or height; left and top are used as given.
        right = line.getRight() > left ? line.getRight() : canvas.getWidth();
        top = line.getTop();
        bottom = line.getBottom() > top ? line.getBottom() : canvas.getHeight();

        int color = lineColor(entity.getLineColor());
        linePaint.setColor(color);
        // lineWidth 0 to 4 maps to 1 to 5 dp, so width 2 on density 3 gives 9 px.
        linePaint.setStrokeWidth((entity.getLineWidth() + 1) * density);
        // This is set every time, including null for solid lines, because the paint is shared and
        // would otherwise keep the dash of the previous line.
        linePaint.setPathEffect(dashEffect(entity.getLineType()));
        textPaint.setColor(color);
        nodePaint.setColor(color);
        // Saving before clipping lets the caller's restore remove the clip, so the next line is
        // not clipped to these bounds.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        return true;
    }

    private int lineColor(int index) {
        switch (index) {
            case 1:
                return context.getResources().getColor(R.color.zx_trade_line_yellow);
            case 2:
                return context.getResources().getColor(R.color.zx_trade_line_green);
            case 3:
                return context.getResources().getColor(R.color.zx_trade_line_blue);
            case 4:
                return context.getResources().getColor(R.color.zx_trade_line_red);
            default:
                // white does not show on the light theme's background
                return Config.isDefaultLight ? 0xFF000000 : context.getResources().getColor(R.color.zx_trade_line_white);
        }
    }

    /**
     * Lengths are in dp scaled by density, so type 1 on density 2 gives 16 px dashes with 8 px
     * gaps; types 3 and 4 add one or two short dashes after each long one.
     */
    private PathEffect dashEffect(int lineType) {
        float d = density;
        switch (lineType) {
            case 1:
                return new DashPathEffect(new float[]{8 * d, 4 * d}, 0);
            case 2:
                return new DashPathEffect(new float[]{3 * d, 3 * d}, 0);
            case 3:
                return new DashPathEffect(new float[]{8 * d, 3 * d, 2 * d, 3 * d}, 0);
            case 4:
                return new DashPathEffect(new float[]{8 * d, 3 * d, 2 * d, 3 * d, 2 * d, 3 * d}, 0);
            default:
                return null;
        }
    }

    /**
     * Draws the line through (x1, y1) and (x2, y2): category 0 both ways past the bounds, 1 from
     * the first point on through the second, 2 only between them.
     */
    private void drawExtended(Canvas canvas, int category, float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0) {
            return;
        }
        if (category == 2) {
            canvas.drawLine(x1, y1, x2, y2, linePaint);
            return;
        }
        // The bounds diagonal plus the distance from the first point to the top-left corner,
        // measured in segment lengths, plus one, always carries the far end outside the clip
        // rectangle. With bounds 300 by 400 and points (0, 0) and (30, 0), k is about 17.7, so the
        // line ends near x 530.
        float k = (float) ((Math.hypot(right - left, bottom - top) + Math.hypot(x1 - left, y1 - top)) / length) + 1;
        float startX = category == 0 ? x1 - dx * k : x1;
        float startY = category == 0 ? y1 - dy * k : y1;
        canvas.drawLine(startX, startY, x1 + dx * k, y1 + dy * k, linePaint);
    }

    private void drawNodes(Canvas canvas, AnalysisLine line, Node... nodes) {
        for (Node node : nodes) {
            // a line being drawn shows its first point before it is selected
            if (node != null && (line.isSelect() || !line.isDone())) {
                drawNode(canvas, line, node.x, node.y, false);
            }
        }
    }

    /**
     * The style and stroke width are set on each call because locked lines get hollow handles; the
     * radius is 6 dp for a picked node and 4 dp otherwise.
     */
    private void drawNode(Canvas canvas, AnalysisLine line, float x, float y, boolean picked) {
        nodePaint.setStyle(line.isLocked() ? Paint.Style.STROKE : Paint.Style.FILL);
        nodePaint.setStrokeWidth(density);
        canvas.drawCircle(x, y, (picked ? 6 : 4) * density, nodePaint);
    }

    /**
     * The label at the price location of the line's settings: 1 left, 2 right, 0 none.
     */
    private void drawLabel(Canvas canvas, AnalysisLine line, String text, float startX, float endX, float y) {
        LineSettingEntity setting = line.getLineAnalysisEntity().getLineSettingEntity();
        int location = setting != null ? setting.getPriceLocation() : 2;
        float pad = 2 * density;
        if (location == 1) {
            canvas.drawText(text, startX + pad, y - pad, textPaint);
        } else if (location == 2) {
            // The text is measured so that it ends 2 dp before endX; on both sides the baseline
            // sits 2 dp above the line.
            canvas.drawText(text, endX - pad - textPaint.measureText(text), y - pad, textPaint);
        }
    }

    /**
     * Negative decimals count as 0, and Locale.US keeps the point as separator whatever the device
     * locale: 103.819 with 2 decimals gives "103.82".
     */
    private static String formatPrice(float price, int decimals) {
        return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f", price);
    }
}
