// Stand-in for com.iceteck:silicompressor (not served by any registry): only what this app calls.
package com.iceteck.silicompressorr;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video "compression" without a video codec: the file is copied to the destination on a
 * background thread. The listener hears of it on the main thread.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        /** Percent done, 0 to 100. */
        void onProgress(float percent);
    }

    /**
     * Unlike the library, which re-encodes the video at a lower quality, this stub copies the
     * bytes unchanged, so the destination file is as large as the source, and progress is the
     * share of bytes copied so far.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied;
                try {
                    copy(new File(srcPath), new File(destPath), handler, listener);
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                }
                final boolean success = copied;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }, "video-compress").start();
    }

    private static void copy(File source, File target, Handler handler, final CompressListener listener) throws IOException {
        long total = source.length();
        long done = 0;
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final float percent = total > 0 ? done * 100f / total : 100f;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
