/*
 * Shows and opens the alert settings for four notification types named weituo, chengjiao, chedan
 * and yujing, each with a vibrate switch and a sound switch stored as booleans in SharedPrefs.
 * loadSwitchStates reads the eight flags into fields, and refreshIcons paints each flag as an on
 * or off drawable. Both run in initViews and again in onResume, so changes made on the detail
 * screen appear on return. Tapping a row opens WeituoHuibaoActivity with a type extra equal to
 * that row's preference key prefix. initData binds the icons refreshIcons uses, so it must run
 * before initViews.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalhwkhw.moni.R;

import app.ui.dialog.SharedPrefs;

public class RemindWayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These rows open the detail screen; jiageyujingLayout maps to the yujinghuibao type.
     */
    private LinearLayout weituoLayout, chengjiaoLayout, chedanLayout, jiageyujingLayout;
    /**
     * Each pair mirrors the <type>_zhendong and <type>_lingsheng preference keys; a field is false
     * until loaded, and stays false when its key was never saved.
     */
    private boolean weituoVibrate;
    private boolean weituoSound;

    private boolean chengjiaoVibrate;
    private boolean chengjiaoSound;

    private boolean chedanVibrate;
    private boolean chedanSound;

    private boolean yujingVibrate;
    private boolean yujingSound;

    private ImageView weituoVibrateIcon, weituoSoundIcon, chengjiaoVibrateIcon, chengjiaoSoundIcon, chedanVibrateIcon, chedanSoundIcon, yujingVibrateIcon, yujingSoundIcon;

    @Override
    public int getLayoutId() {
        return R.layout.remindlayout;
    }

    @Override
    protected void initViews() {
        loadSwitchStates();
        refreshIcons();
    }

    /**
     * Keys are <type>_zhendong for vibrate and <type>_lingsheng for sound, where type is
     * weituohuibao, chengjiaohuibao, chedanhuibao or yujinghuibao. Missing keys default to false,
     * so a first run shows every switch off.
     */
    private void loadSwitchStates() {
        weituoVibrate = (boolean) SharedPrefs.get("weituohuibao_zhendong", false);
        weituoSound = (boolean) SharedPrefs.get("weituohuibao_lingsheng", false);
        chengjiaoVibrate = (boolean) SharedPrefs.get("chengjiaohuibao_zhendong", false);
        chengjiaoSound = (boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", false);
        chedanVibrate = (boolean) SharedPrefs.get("chedanhuibao_zhendong", false);
        chedanSound = (boolean) SharedPrefs.get("chedanhuibao_lingsheng", false);
        yujingVibrate = (boolean) SharedPrefs.get("yujinghuibao_zhendong", false);
        yujingSound = (boolean) SharedPrefs.get("yujinghuibao_lingsheng", false);
    }

    /**
     * All four rows share one drawable pair per switch kind, chosen by the matching flag:
     * weituohuibao_true or weituohuibao_flash for vibrate, and weituohuibao_true_laba or
     * weituohuibao_fa_laba for sound.
     */
    private void refreshIcons() {
        weituoVibrateIcon.setImageDrawable(weituoVibrate
                ? getResources().getDrawable(R.drawable.weituohuibao_true)
                : getResources().getDrawable(R.drawable.weituohuibao_flash));
        weituoSoundIcon.setImageDrawable(weituoSound
                ? getResources().getDrawable(R.drawable.weituohuibao_true_laba)
                : getResources().getDrawable(R.drawable.weituohuibao_fa_laba));

        chengjiaoVibrateIcon.setImageDrawable(chengjiaoVibrate
                ? getResources().getDrawable(R.drawable.weituohuibao_true)
                : getResources().getDrawable(R.drawable.weituohuibao_flash));
        chengjiaoSoundIcon.setImageDrawable(chengjiaoSound
                ? getResources().getDrawable(R.drawable.weituohuibao_true_laba)
                : getResources().getDrawable(R.drawable.weituohuibao_fa_laba));

        chedanVibrateIcon.setImageDrawable(chedanVibrate
                ? getResources().getDrawable(R.drawable.weituohuibao_true)
                : getResources().getDrawable(R.drawable.weituohuibao_flash));
        chedanSoundIcon.setImageDrawable(chedanSound
                ? getResources().getDrawable(R.drawable.weituohuibao_true_laba)
                : getResources().getDrawable(R.drawable.weituohuibao_fa_laba));

        yujingVibrateIcon.setImageDrawable(yujingVibrate
                ? getResources().getDrawable(R.drawable.weituohuibao_true)
                : getResources().getDrawable(R.drawable.weituohuibao_flash));
        yujingSoundIcon.setImageDrawable(yujingSound
                ? getResources().getDrawable(R.drawable.weituohuibao_true_laba)
                : getResources().getDrawable(R.drawable.weituohuibao_fa_laba));
    }

    /**
     * Binds every icon that refreshIcons touches, so initViews depends on this having run first.
     */
    @Override
    protected void initData() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindWayActivity.this.finish();
            }
        });
        weituoLayout = findViewById(R.id.ll_weituo_huibao);
        chengjiaoLayout = findViewById(R.id.ll_chengjiao_huibao);
        chedanLayout = findViewById(R.id.ll_chedan_huibao);
        jiageyujingLayout = findViewById(R.id.ll_jiageyujing_huibao);

        weituoLayout.setOnClickListener(this);
        chengjiaoLayout.setOnClickListener(this);
        chedanLayout.setOnClickListener(this);
        jiageyujingLayout.setOnClickListener(this);

        weituoVibrateIcon = findViewById(R.id.weituo_zhendong);
        weituoSoundIcon = findViewById(R.id.weituo_lingsheng);
        chengjiaoVibrateIcon = findViewById(R.id.chengjiao_zhendong);
        chengjiaoSoundIcon = findViewById(R.id.chengjiao_lingsheng);
        chedanVibrateIcon = findViewById(R.id.chedan_zhendong);
        chedanSoundIcon = findViewById(R.id.chedan_lingsheng);
        yujingVibrateIcon = findViewById(R.id.yujing_zhendong);
        yujingSoundIcon = findViewById(R.id.yujing_lingsheng);

    }

    @Override
    public void onClick(View v) {
        // intent stays null for an id outside the four rows, so nothing starts. The four rows all
        // open the same activity and differ only in the type extra.
        Intent intent = null;
        String type = "";
        switch (v.getId()) {
            case R.id.ll_weituo_huibao:
                intent = new Intent(this, WeituoHuibaoActivity.class);
                type = "weituohuibao";
                break;
            case R.id.ll_chengjiao_huibao:
                intent = new Intent(this, WeituoHuibaoActivity.class);
                type = "chengjiaohuibao";
                break;
            case R.id.ll_chedan_huibao:
                intent = new Intent(this, WeituoHuibaoActivity.class);
                type = "chedanhuibao";
                break;
            case R.id.ll_jiageyujing_huibao:
                intent = new Intent(this, WeituoHuibaoActivity.class);
                type = "yujinghuibao";
                break;
        }
        if (intent != null) {
            // The extra matches the preference key prefix, e.g. the chedan row sends chedanhuibao,
            // which pairs with chedanhuibao_zhendong and chedanhuibao_lingsheng.
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Re-reading here picks up switches changed on the WeituoHuibaoActivity screen once it
        // finishes.
        super.onResume();
        loadSwitchStates();
        refreshIcons();
    }
}
