package com.garrorix.smstar.Weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garrorix.smstar.Bean.LineEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transparent layer over a chart with horizontal price lines the user selects and drags up and
 * down: condition orders, price warnings, positions and their stop-profit/stop-loss. It reports to
 * the handler it was given (obj = the line):
 * 0 the line was dragged (its price must be read again), 1 a position line was picked (not
 * editable), 2 a line was picked, 3 the user left a moved, unsaved line (ask whether to save it),
 * 4 two fingers pinched in (zoom out), 5 two fingers spread (zoom in).
 * In stop mode (type 0) dragging a position line pulls a new stop line out of it.
 */
public class DrawLineView extends View {

    private static final int TYPE_STOP = 0;

    private final int type;
    private final Handler handler;
    private final List<LineEntity> lines = new ArrayList<>();
    /** Moved lines and where they were; the ones pulled out of a position line map to null. */
    private final Map<LineEntity, Float> moved = new IdentityHashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float touchSlop;

    private LineEntity selected;
    private LineEntity touched;
    private boolean dragging;
    private float downY;
    private float pinchStart;
    private boolean pinchReported;
    private int boundTop;
    private int boundBottom = Integer.MAX_VALUE;

    public DrawLineView(Context context, int type, Handler handler) {
        super(context);
        this.type = type;
        this.handler = handler;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = 16 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
        boxPaint.setStyle(Paint.Style.FILL);
    }

    /** Shows these lines; the first one marked selected becomes the selection. */
    public void setLines(List<LineEntity> newLines) {
        lines.clear();
        moved.clear();
        selected = null;
        if (newLines != null) {
            lines.addAll(newLines);
            for (LineEntity line : lines) {
                if (line.isSelect() && selected == null) {
                    selected = line;
                } else {
                    line.setSelect(false);
                }
            }
        }
        invalidate();
    }

    /** Redraws a line whose label or place the caller changed; a line not shown yet is added. */
    public void updateLine(LineEntity line) {
        if (line != null && !lines.contains(line)) {
            lines.add(line);
        }
        invalidate();
    }

    public LineEntity getSeletedLine() {
        return selected;
    }

    /** Drops the selection and forgets which lines were moved. */
    public void clearSelection() {
        for (LineEntity line : lines) {
            line.setSelect(false);
        }
        selected = null;
        moved.clear();
        invalidate();
    }

    public void clearHighlight() {
        clearSelection();
    }

    public void clearLines() {
        lines.clear();
        moved.clear();
        selected = null;
        invalidate();
    }

    public void deleteSelectedLine() {
        if (selected != null) {
            lines.remove(selected);
            moved.remove(selected);
            selected = null;
        }
        invalidate();
    }

    /** Takes back the moves of an unsaved line: it returns to its place, or goes if it was pulled out. */
    public void restoreLine(LineEntity line) {
        if (line == null || !moved.containsKey(line)) {
            return;
        }
        Float originalY = moved.remove(line);
        if (originalY == null) {
            lines.remove(line);
            if (selected == line) {
                selected = null;
            }
            invalidate();
        } else {
            line.setY(originalY);
            invalidate();
            post(0, line);
        }
    }

    /** The vertical range (view pixels) lines can be dragged in. */
    public void setDrawBounds(int top, int bottom) {
        boundTop = top;
        boundBottom = bottom;
        invalidate();
    }

    private void post(int what, LineEntity line) {
        if (handler != null) {
            Message message = Message.obtain(handler, what, line);
            handler.sendMessage(message);
        }
    }

    private LineEntity lineAt(float y) {
        LineEntity nearest = null;
        float best = touchSlop;
        for (LineEntity line : lines) {
            float distance = Math.abs(line.getY() - y);
            if (distance <= best) {
                best = distance;
                nearest = line;
            }
        }
        return nearest;
    }

    private void select(LineEntity line) {
        for (LineEntity other : lines) {
            other.setSelect(other == line);
        }
        selected = line;
    }

    private float clampY(float y) {
        return Math.max(boundTop, Math.min(boundBottom, y));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                LineEntity hit = lineAt(event.getY());
                for (LineEntity line : moved.keySet()) {
                    if (line != hit) {
                        // A moved line must be saved or taken back before another one is handled.
                        post(3, line);
                        touched = null;
                        return true;
                    }
                }
                touched = hit;
                dragging = false;
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchStart = spacing(event);
                    pinchReported = false;
                    touched = null;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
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
                if (touched != null && (dragging || Math.abs(event.getY() - downY) > touchSlop / 2)) {
                    if (!dragging) {
                        dragging = true;
                        touched = startDrag(touched);
                        select(touched);
                    }
                    touched.setY(clampY(event.getY()));
                    invalidate();
                    post(0, touched);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touched != null && !dragging) {
                    select(touched);
                    invalidate();
                    post(type == TYPE_STOP && touched.getLineType() == 1 ? 1 : 2, touched);
                }
                touched = null;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** The line a drag moves: in stop mode a position line gives a new stop line at its place. */
    private LineEntity startDrag(LineEntity line) {
        if (type == TYPE_STOP && line.getLineType() == 1) {
            LineEntity stop = new LineEntity();
            stop.setDirection(line.getDirection());
            stop.setPrice(line.getPrice());
            stop.setVolume(line.getVolume());
            stop.setPosiVolume(line.getPosiVolume());
            stop.setCommodityType(line.getCommodityType());
            stop.setLocalPositionNo(line.getLocalPositionNo());
            stop.setX(line.getX());
            stop.setPointerX(line.getPointerX());
            stop.setY(line.getY());
            stop.setLineType(2);
            stop.setText(line.getText());
            lines.add(stop);
            moved.put(stop, null);
            return stop;
        }
        if (!moved.containsKey(line)) {
            moved.put(line, line.getY());
        }
        return line;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private int colorOf(LineEntity line) {
        switch (line.getLineType()) {
            case 1:
                return line.getDirection() == 1 ? 0xFFE53935 : 0xFF26A69A;
            case 2:
                return 0xFFE53935;
            case 3:
                return 0xFF26A69A;
            case 5:
                return 0xFFEF6C00;
            default:
                return 0xFF2B6DE5;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float padding = 4 * density;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (LineEntity line : lines) {
            int color = colorOf(line);
            boolean isSelected = line == selected;
            linePaint.setColor(color);
            linePaint.setStrokeWidth((isSelected ? 2 : 1) * density);
            linePaint.setPathEffect(isSelected ? null : new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
            float y = line.getY();
            canvas.drawLine(0, y, width, y, linePaint);

            String text = line.getText() == null ? "" : line.getText();
            float textWidth = textPaint.measureText(text);
            float right = line.getX() > 0 ? Math.min(line.getX(), width) : width;
            float left = Math.max(0, right - textWidth - 2 * padding);
            RectF box = new RectF(left, y - metrics.bottom + metrics.top - padding, right, y);
            boxPaint.setColor(color);
            canvas.drawRoundRect(box, padding, padding, boxPaint);
            canvas.drawText(text, left + padding, y - metrics.bottom - padding / 2, textPaint);
            if (isSelected) {
                float handleX = line.getPointerX() > 0 ? line.getPointerX() : width / 2;
                canvas.drawCircle(handleX, y, 6 * density, boxPaint);
            }
        }
    }
}
