/*
 * Profile screen whose rows start the avatar change, open the rename screen or close the page. A
 * tap on the avatar row requests the camera permission through PermissionGen and calls
 * OrderLineView.pickImage right away, without waiting for the permission answer. Results come back
 * through onActivityResult: successful 5001 and 5002 results lead to a 200 by 200 crop of the
 * image at OrderLineView.getImageUri. A successful 5003 result shows that URI on the avatar view.
 */
package com.garrorix.smstar.Activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalhwkhw.moni.R;

import kr.co.namee.permissiongen.PermissionGen;

import app.ui.dialog.OrderLineView;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backview,avatarView;
    private LinearLayout changeNameLayout,exchangeHeadLayout;

    @Override
    public int getLayoutId() {
        return R.layout.personalayout;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        exchangeHeadLayout = findViewById(R.id.exchange_head);
        avatarView=findViewById(R.id.imageView);
        changeNameLayout = findViewById(R.id.chang_name);
        backview = findViewById(R.id.back);

        exchangeHeadLayout.setOnClickListener(this);
        changeNameLayout.setOnClickListener(this);
        backview.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is Activity.RESULT_CANCELED. 5001 and 5002 break out to reach the crop call
        // below, while 5003 and unknown codes return before it. A cancel under 5001 returns
        // after the image is discarded.
        switch (requestCode) {
            case 5001:
                if (resultCode == 0) {          // 如取消选取，删除imgUri
                    OrderLineView.discardImage(this, OrderLineView.getImageUri());
                    return;
                }
                break;
            case 5002:
                if (resultCode == 0) {          // 取消选择
                    return;
                }
                // 选择成功
                OrderLineView.handlePickedImage(this, data.getData());
                break;
            case 5003:
                if (resultCode == 0) {          // 取消选择
                    return;
                }
                // 选择成功
                Uri imgUri = OrderLineView.getImageUri();
                if (imgUri != null) {
                    // A null URI leaves the current avatar unchanged.
                    avatarView.setImageURI(imgUri);
                }
                return;
            default:
                return;
        }
        // 拍照或选图之后进行裁剪
        OrderLineView.cropImage(this, OrderLineView.getImageUri(), 200, 200);
    }

    private void requestCameraPermission() {
        // Request code 100 is the one that comes back through onRequestPermissionsResult below.
        PermissionGen.with(PersonalActivity.this)
                .addRequestCode(100)
                .permissions(Manifest.permission.CAMERA)
                .request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_head:        //替换头像
                requestCameraPermission();
                OrderLineView.pickImage(this);
                break;
            case R.id.chang_name:           //修改名称
                startActivity(new Intent(this, ChangeNameActivity.class));
                break;
            case R.id.back:                 //关闭
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        // Passes the permission result to PermissionGen, which matches it against request code 100
        // from requestCameraPermission.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, paramArrayOfInt);
    }
}
