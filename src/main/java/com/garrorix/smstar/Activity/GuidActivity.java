/*
 * Shows a splash layout that fades in over one second and, when the fade ends, starts a permission
 * request through PermissionGuideActivity's static helpers. The system's answer arrives in
 * onRequestPermissionsResult, which passes it to the same helper with the same listener. Grants
 * then reach onGranted with their request code. The activity is also registered with
 * ActivityHelper when it is created.
 */
package com.garrorix.smstar.Activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.ActivityHelper;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;

public class GuidActivity extends AppCompatActivity {

    /**
     * Only grants are handled. Each request code from 0 to 8 shows a short toast naming a
     * permission, and any other code shows nothing.
     */
    private PermissionGuideActivity.PermissionResultCallback permissionListener = new PermissionGuideActivity.PermissionResultCallback() {

        @Override
        public void onGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(GuidActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Shows a popup asking the user to wait while the server connection is being made.
     */
    public void showConnectingTip() {
        ToastUtils.showAlternateToastPopup(this, "正在努力连接服务器,请稍等");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.register(this);

        // The translucent status bar lets the splash layout draw behind it; the flag is added
        // before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_splash);


        RelativeLayout activitySplash = findViewById(R.id.activity_splash);
        //渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        // Opacity runs from 0.1 to 1.0 over 1000 ms, so the splash is faintly visible from the
        // first frame.
        aa.setDuration(1000);
        activitySplash.startAnimation(aa);
        // The listener is attached after startAnimation; it is still called because the animation
        // only begins running when the view is next drawn, after onCreate returns.
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Permissions are requested only once the fade has finished.
                PermissionGuideActivity.requestPermissions(GuidActivity.this, permissionListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the helper together with the listener whose onGranted it should
        // call.
        PermissionGuideActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionListener);
    }

}
