package com.garrorix.smstar.TVUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the verification video with the camera app. The recording is copied to the raw video
 * path BindIDcadeActivity compresses from, and this screen returns RESULT_OK with that file's
 * uri; a cancelled or failed recording returns RESULT_CANCELED with no data.
 */
public class TvActivity extends Activity {

    private static final int REQUEST_VIDEO_CAPTURE = 1;

    // Must stay the same path as BindIDcadeActivity's RAW_VIDEO_PATH.
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory() + "/meadia.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the capture is already under way.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Uri videoUri = data.getData();
        final File videoFile = new File(VIDEO_PATH);
        // A recording can be large, so it is copied off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied;
                try {
                    copy(videoUri, videoFile);
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                }
                final boolean success = copied;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
                        } else {
                            Toast.makeText(TvActivity.this, "视频保存失败", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private void copy(Uri source, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
