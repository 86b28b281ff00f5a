package chart;

/**
 * Whether a drawing popup (analysis lines, orders, warnings) is open over the chart, so the
 * chart leaves its touches to the drawing.
 */
public class DrawLineState {

    public static boolean isDrawing = false;
}
