/*
 * Robolectric tests for the column-header settings screen. They toggle indicators in two lists and
 * check the choices saved as JSON arrays of IndexBean in SharedPrefs. They also check which
 * indicators the main screen's quote-list header then cycles through. Each test opens the settings
 * screen over a stopped main screen and goes back through the screens in order, so the main screen
 * resumes with the new choice.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.TestEnv;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.SharedPrefs;

/** Job 75: the quote list's column headers (SettingTaitouActivity, from SystemSetting ll_Taitou_setting). */
@RunWith(RobolectricTestRunner.class)
public class SettingTaitouActivityTest extends TestEnv.WithServer {

    /**
     * The row is found by its name, and its tv_name view is both what takes the tap and what
     * carries the selected state.
     */
    private static View index(ActivityController<SettingTaitouActivity> screen, int list, String name) {
        return TestEnv.row((ViewGroup) screen.get().findViewById(list), name).findViewById(R.id.tv_name);
    }

    private static boolean saved(String key, String name) {
        // A missing key falls back to an empty array, so the loop finds nothing and the method
        // reports false.
        for (IndexBean bean : new Gson().fromJson((String) SharedPrefs.get(key, "[]"), IndexBean[].class)) {
            if (bean.getName().equals(name)) {
                return bean.isSelect();
            }
        }
        // False also covers a name not in the saved list, so false alone does not prove the entry
        // exists unselected.
        return false;
    }

    @Test
    public void chosenColumnsAreWhatTheQuoteListHeaderCyclesThrough() throws Exception {
        TestEnv.logIn();
        ActivityController<SlindingActivity_new> main = Robolectric.buildActivity(SlindingActivity_new.class, new Intent()).setup();
        TextView header = TestEnv.waitFor(() -> main.get().findViewById(R.id.tv_increase), 30);
        // Before any change, the header shows 涨幅.
        assertEquals("涨幅", header.getText().toString());

        // The settings screen, reached from the contract screen's drawer, over the main screen.
        main.pause().stop();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.ll_Taitou_setting).performClick();
        ActivityController<SettingTaitouActivity> columns = TestEnv.openNext(settings);
        // Each tap flips one entry: 成交量 becomes chosen and 涨跌 is dropped, as the saved checks
        // below confirm.
        index(columns, R.id.zhangdie, "成交量").performClick();
        index(columns, R.id.zhangdie, "涨跌").performClick();
        // The choice is written when iv_back is tapped, so the saved checks come after it.
        columns.get().findViewById(R.id.iv_back).performClick();
        assertTrue(saved("zhangdieList", "成交量"));
        assertFalse(saved("zhangdieList", "涨跌"));
        TestEnv.back(columns, settings);

        settings.get().findViewById(R.id.ll_Taitou_setting).performClick();
        columns = TestEnv.openNext(settings);
        // A fresh screen instance shows the stored choice again.
        assertTrue(index(columns, R.id.zhangdie, "成交量").isSelected());
        assertFalse(index(columns, R.id.zhangdie, "涨跌").isSelected());
        TestEnv.back(columns, settings);
        TestEnv.back(settings, main);

        main.get().findViewById(R.id.spinner_increase).performClick();
        // The cycle goes from 涨幅 to 成交量 and then back to 涨幅, so the dropped 涨跌 is skipped and the
        // list wraps.
        assertEquals("成交量", header.getText().toString());
        main.get().findViewById(R.id.spinner_increase).performClick();
        assertEquals("涨幅", header.getText().toString());
    }

    @Test
    public void threeChosenColumnsAreTheOnlyOnesTheHeaderCyclesThrough() throws Exception {
        TestEnv.logIn();
        ActivityController<SlindingActivity_new> main = Robolectric.buildActivity(SlindingActivity_new.class, new Intent()).setup();
        TextView header = TestEnv.waitFor(() -> main.get().findViewById(R.id.tv_increase), 30);
        main.pause().stop();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.ll_Taitou_setting).performClick();
        ActivityController<SettingTaitouActivity> columns = TestEnv.openNext(settings);
        // After these taps the chosen set is 涨幅, 成交量 and 持仓量, with 涨跌 dropped.
        index(columns, R.id.zhangdie, "成交量").performClick();
        index(columns, R.id.zhangdie, "持仓量").performClick();
        index(columns, R.id.zhangdie, "涨跌").performClick();
        columns.get().findViewById(R.id.iv_back).performClick();
        TestEnv.back(columns, settings);
        TestEnv.back(settings, main);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            main.get().findViewById(R.id.spinner_increase).performClick();
            shown.add(header.getText().toString());
        }
        // Three taps from 涨幅 visit the other two chosen columns and then wrap back to the start.
        assertEquals(List.of("成交量", "持仓量", "涨幅"), shown);
    }

    @Test
    public void theLastChosenColumnCannotBeDropped() throws Exception {
        TestEnv.connected();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.ll_Taitou_setting).performClick();
        ActivityController<SettingTaitouActivity> columns = TestEnv.openNext(settings);
        // Dropping 成交量 leaves 持仓量 as the only choice in this list, so the next tap would empty it.
        index(columns, R.id.chengjaioliang, "成交量").performClick();
        index(columns, R.id.chengjaioliang, "持仓量").performClick();
        assertEquals("至少选中一个指标", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the entry selected.
        assertTrue(index(columns, R.id.chengjaioliang, "持仓量").isSelected());
        // A system back press saves the list too, as iv_back does in the other tests; the saved
        // key is spelled chengjiaoliangList, unlike the list id.
        columns.get().onBackPressed();
        assertFalse(saved("chengjiaoliangList", "成交量"));
        assertTrue(saved("chengjiaoliangList", "持仓量"));
    }
}
