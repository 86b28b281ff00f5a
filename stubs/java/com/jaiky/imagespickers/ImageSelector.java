// Stand-in for the jaiky imagespickers library (not served by any registry): only what this app calls.
package com.jaiky.imagespickers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Lets the user pick images with the system picker (ACTION_GET_CONTENT, image/*). Picked images
 * are copied into the cache folder of the config, added to the paths picked before (up to the
 * maximum), shown in the config's container, and handed to the activity's onActivityResult under
 * the config's request code as the string list "select_result" (RESULT_OK).
 */
public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    private static final String TAG = "com.jaiky.imagespickers.picker";
    private static final int PICK_REQUEST = 0x4A1;

    // The config of the pick in progress; one picker is open at a time.
    private static ImageConfig pending;

    /** The activity must be a FragmentActivity (the picker runs in a headless fragment of it). */
    public static void open(Activity activity, ImageConfig config) {
        pending = config;
        FragmentActivity host = (FragmentActivity) activity;
        PickerFragment fragment = (PickerFragment) host.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PickerFragment();
            host.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.pick();
    }

    /** Starts the system picker and turns its answer into paths. */
    public static class PickerFragment extends Fragment {

        void pick() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pending != null && pending.multiSelect);
            startActivityForResult(intent, PICK_REQUEST);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ImageConfig config = pending;
            if (requestCode != PICK_REQUEST || config == null || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            ArrayList<String> paths = new ArrayList<>(config.maxSize > 1 ? config.pathList : new ArrayList<String>());
            for (Uri uri : uris) {
                if (paths.size() >= config.maxSize) {
                    break;
                }
                String path = toFile(requireContext(), uri, config.filePath);
                if (path != null && !paths.contains(path)) {
                    paths.add(path);
                }
            }
            config.pathList.clear();
            config.pathList.addAll(paths);
            showThumbnails(requireContext(), config);
            deliver(requireActivity(), config.requestCode, paths);
        }
    }

    // A file:// image keeps its path; other images are copied into the cache folder.
    private static String toFile(Context context, Uri uri, String folder) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, folder == null ? "" : folder.replaceFirst("^/+", ""));
        dir.mkdirs();
        File file = new File(dir, "img_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void showThumbnails(final Context context, final ImageConfig config) {
        if (config.container == null) {
            return;
        }
        config.container.removeAllViews();
        int size = config.container.getWidth() > 0 ? config.container.getWidth() / config.rowImageCount
                : (int) (72 * context.getResources().getDisplayMetrics().density);
        for (final String path : new ArrayList<>(config.pathList)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setPadding(4, 4, 4, 4);
            if (config.imageLoader != null) {
                config.imageLoader.displayImage(context, path, image);
            }
            if (config.deletable) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        config.pathList.remove(path);
                        showThumbnails(context, config);
                    }
                });
            }
            config.container.addView(image);
        }
    }

    // onActivityResult is protected; it is called the way the framework would call it.
    private static void deliver(Activity activity, int requestCode, ArrayList<String> paths) {
        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_RESULT, paths);
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, Activity.RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
