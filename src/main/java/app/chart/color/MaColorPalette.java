/*
 * Builds the list of colour resource ids for the moving-average lines, choosing the light or dark
 * set from the chart library's Config.isDefaultLight flag; getColors simply delegates to
 * getMaColors.
 */
package app.chart.color;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：ma颜色配置
 */
public class MaColorPalette {

    public static List<Integer> getMaColors() {

        // A new list is built on every call and the flag is read each time, so a theme change
        // shows up on the next fetch. The entries are R.color resource ids, not resolved colour
        // values, in period order 5 to 120.
        List<Integer> maColors = new ArrayList<>();

        if (Config.isDefaultLight) {
            maColors.add(R.color.ma5_light);
            maColors.add(R.color.ma10_light);
            maColors.add(R.color.ma20_light);
            maColors.add(R.color.ma40_light);
            maColors.add(R.color.ma60_light);
            maColors.add(R.color.ma80_light);
            maColors.add(R.color.ma100_light);
            maColors.add(R.color.ma120_light);
        } else {
            maColors.add(R.color.ma5);
            maColors.add(R.color.ma10);
            maColors.add(R.color.ma20);
            maColors.add(R.color.ma40);
            maColors.add(R.color.ma60);
            maColors.add(R.color.ma80);
            maColors.add(R.color.ma100);
            maColors.add(R.color.ma120);
        }

        return maColors;
    }

    public static List<Integer> getColors() {
        return getMaColors();
    }

}
