// Stand-in for top.zibin:Luban (not served by any registry): only what this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes smaller JPEG copies of images into a target folder. Images at or under the ignoreBy
 * size, or refused by the filter, are handed back as they are. The work runs on a background
 * thread and the listener hears of it on the main thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Images of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses each loaded image in turn; onStart and one onSuccess or onError per image. */
        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            final List<String> work = new ArrayList<>(paths);
            final OnCompressListener target = listener;
            if (target != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onStart();
                    }
                });
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : work) {
                        try {
                            final File file = compress(path);
                            if (target != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.onSuccess(file);
                                    }
                                });
                            }
                        } catch (final Throwable e) {
                            if (target != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.onError(e);
                                    }
                                });
                            }
                        }
                    }
                }
            }, "luban").start();
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("no image at " + path);
            }
            if ((predicate != null && !predicate.apply(path)) || source.length() <= ignoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // This stub doubles the sample size until the long side fits in 1280 px: a 4000 px
            // side gives 2 (2000 px, still too long), then 4 (1000 px). Luban chooses its sample
            // size from the ratio of the two sides instead.
            while (longSide / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not a readable image: " + path);
            }
            // With no target folder this stub writes to the cache folder's "luban" subfolder,
            // while Luban uses "luban_disk_cache".
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                // This stub writes the bitmap as decoded, while Luban first turns a JPEG upright
                // by its EXIF orientation.
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
