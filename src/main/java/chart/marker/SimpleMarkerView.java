/*
 * Shows one string in a chart marker: setData stores the text, refreshContent puts it on the label
 * before the base refresh, then records the label's text size for getTextSize.
 */
package chart.marker;

import android.content.Context;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;


/**
 * 显示一段文本的 marker
 */
public class SimpleMarkerView extends MarkerView {

    private TextView label ;
    private String text;
    private float textSize;

    public SimpleMarkerView(Context context, int layoutResource) {
        super(context,layoutResource);
        label = (TextView) findViewById(R.id.marker_tv);
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        label.setText(text);
        super.refreshContent(e, highlight);
        // The size is read only during a refresh, so getTextSize returns 0 until the marker has
        // been shown once.
        textSize = label.getTextSize();
    }

    public void setData(String s){
        text = s;
    }
}
