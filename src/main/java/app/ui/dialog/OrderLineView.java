package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a picture with the camera or from the album and crops it, for the avatar. The picture is
 * kept in a file of the app (its uri is getImageUri()); the activity's onActivityResult gets
 * request code 5001 back from the camera, 5002 from the album and 5003 from the crop.
 */
public class OrderLineView {

    private static final int REQUEST_CAMERA = 5001;
    private static final int REQUEST_ALBUM = 5002;
    private static final int REQUEST_CROP = 5003;

    private static Uri imageUri;

    /** The picture being taken, picked or cropped; null when there is none. */
    public static Uri getImageUri() {
        return imageUri;
    }

    /** Lets the user choose between the camera and the album. */
    public static void pickImage(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            takePhoto(activity);
                        } else {
                            openAlbum(activity);
                        }
                    }
                })
                .show();
    }

    private static void takePhoto(Activity activity) {
        try {
            imageUri = newImageUri(activity);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            imageUri = null;
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private static void openAlbum(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开相册", Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies the picture chosen in the album into a new file of the app, which becomes the image uri. */
    public static void handlePickedImage(Activity activity, Uri pickedUri) {
        try {
            imageUri = newImageUri(activity);
            InputStream in = activity.getContentResolver().openInputStream(pickedUri);
            OutputStream out = activity.getContentResolver().openOutputStream(imageUri);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            imageUri = null;
            Toast.makeText(activity, "不能操作该图片,请选择其他的图片", Toast.LENGTH_SHORT).show();
        }
    }

    /** Crops the picture to width x height pixels, written back over the same uri. */
    public static void cropImage(Activity activity, Uri uri, int width, int height) {
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            Toast.makeText(activity, "不能操作该图片,请选择其他的图片", Toast.LENGTH_SHORT).show();
        }
    }

    /** Deletes the picture behind the uri, e.g. when taking the photo was cancelled. */
    public static void discardImage(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            } else {
                activity.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri.equals(imageUri)) {
            imageUri = null;
        }
    }

    // A new file under the app's external "img" folder, as a uri other apps may write to.
    private static Uri newImageUri(Activity activity) throws IOException {
        File dir = activity.getExternalFilesDir("img");
        if (dir == null) {
            throw new IOException("no external files dir");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "avatar_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        String authority = activity.getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
    }
}
