/*
 * Lets the user pick a risk ratio percentage on a seek bar and stores it in SharedPrefs. initData
 * binds the views and the listener, and initViews then fills them from the stored value. While the
 * thumb moves, both labels mirror the progress. On release the value is saved, and a flag records
 * whether it changed from an earlier saved setting.
 */
package com.garrorix.smstar.Activity;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.ui.dialog.SharedPrefs;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;

public class SeekBarActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView riskText1;
    private TextView riskText2;
    private SeekBar riskSeekBar;

    @Override
    public  int getLayoutId(){
        return R.layout.riskratio;
    }

    /**
     * Dereferences the text views and seek bar, so initData must have run first. A stored value of
     * 0 means nothing has been saved yet, so the bar falls back to 80%.
     */
    @Override
    protected void initViews() {
        int riskratio1=(int)(Integer) SharedPrefs.get("riskratio",0);
        if (riskratio1 != 0) {
            riskText2.setText(riskratio1 + "%");
           riskText1.setText(riskratio1 + "%");
            riskSeekBar.setProgress(riskratio1);
        } else {
            riskText2.setText("80" + "%");
            riskText1.setText("80" + "%");
            riskSeekBar.setProgress(80);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void initData() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        riskText1 = (TextView) findViewById(R.id.textview1);
        riskText2 = (TextView) findViewById(R.id.textview2);
        riskSeekBar = (SeekBar) findViewById(R.id.seekbar2);
        riskSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }


    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is displayed as 1% to match the floor that onStopTrackingTouch applies on
            // release; the bar itself is left at 0 here.
            if (progress == 0) {
                riskText2.setText("1" + "%");
                riskText1.setText("1" + "%");
            }else {


                riskText2.setText(progress + "%");
                riskText1.setText(progress + "%");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Persists only when the thumb is released, not on every progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int riskratio2 = seekBar.getProgress();
            // The zero clamp happens before the comparison below, so releasing at 0 over a stored
            // 1 counts as no change.
            if (riskratio2==0) {
                riskratio2=1;
                ToastUtils.showShortToast(SeekBarActivity.this,"风险度不能设置为0，至少为1");
            }
            // updateriskratio is true only when a ratio was saved before and the new one differs:
            // stored 80 with isriskratio true, released at 60, gives true; on the very first save
            // isriskratio is false, so it stays false.
            if ((Boolean) SharedPrefs.get("isriskratio",false)&&(Integer)SharedPrefs.get("riskratio",0)!=riskratio2){
                SharedPrefs.put("updateriskratio",true);
            }else {
                SharedPrefs.put("updateriskratio",false);
            }
            SharedPrefs.put("isriskratio", true);
            SharedPrefs.put("riskratio", riskratio2);
        }
    };


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }
}
