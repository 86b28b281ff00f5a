/*
 * Runs a real-name verification screen: the user enters a name and ID number, supplies front and
 * back ID-card photos plus a third item, and submits them as a signed JSON request. Each photo
 * goes from the camera or gallery through the system crop activity and Luban compression into the
 * app's img folder, then to a multipart upload whose reply gives a server path that is kept in a
 * field. AppSettings decides whether the third item is a bank-card photo, an application-form
 * photo, or a recorded video compressed with VideoCompress. onActivityResult routes results by
 * request code (0 camera, 1 crop, 2 gallery, 400 video) and reads pickMode to learn which slot a
 * cropped image fills, and the submit handler sends the stored server paths with the Token header.
 */
package com.garrorix.smstar.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.util.BackgroundExecutor;
import app.util.NetUtil;
import app.util.StringUtils;
import app.util.ToastUtils;

import app.chart.color.AppSettings;

import codec.Base64Utils;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.VideoCompress;
import com.garrorix.smstar.Bean.Requeson;
import com.garrorix.smstar.Bean.RequesonNew;
import com.garrorix.smstar.Bean.ServiceBaseRequestNew;
import com.garrorix.smstar.TVUtils.TvActivity;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Two settings give three layouts. When AppSettings.getBankCardMode() is "0", the third slot is a
 * bank-card photo. Otherwise, when getApplicationFormMode() is "true", it is an application-form
 * photo. In every other case it is a video recorded in TvActivity. The same checks are repeated in
 * initViews, on the third button, and on submit, so the three places must stay in step.
 */
public class BindIDcadeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText nameInput;
    private EditText idInput;
    private ImageView frontImage;
    private ImageView backImage;
    private Button frontButton;
    private Button nationalButton;
    /**
     * Previews the third-slot image, which is the bank card in bank mode or the application form
     * in form mode; it is hidden by default and made visible by initViews in those modes.
     */
    private ImageView bankImage;  //银行卡
    private TextView submitButton;  //确定
    /**
     * One builder serves all three photo buttons; each click calls setItems with a new listener
     * before show(), so the dialog routes to the slot that was tapped.
     */
    private AlertDialog.Builder pickerDialog;   //对话框
    private String[] pickItems;     //ListView
    /**
     * Slot of the image being cropped: 1 is the ID front, 2 the back, and 3 the bank card or form
     * photo. It is read when crop result 1 arrives, so it must be set by the time that result is
     * delivered.
     */
    private int pickMode;
    /**
     * File Uri that the crop activity writes to; the compress methods read it with getPath(),
     * which works because it is always built with Uri.fromFile in cropImage.
     */
    private Uri cropUri; //裁剪uri
    /**
     * FileProvider Uri of cameraFile, handed to the camera as its output and then to the crop
     * activity as its input.
     */
    private Uri cameraUri; //拍摄uri
    //上传视频
    private LinearLayout uploadVideoLayout;
    private String outputVideoPath = "/mnt/sdcard/out.3gp";
    private Button uploadButton;
    private VideoView videoView;
    private TextView uploadHint;
    private TextView applicationLinkView;
    private TextView voideHintText;

    // 原始视频与压缩后视频的路径
    private static final String RAW_VIDEO_PATH = Environment.getExternalStorageDirectory() + "/meadia.mp4";
    private static final String COMPRESSED_VIDEO_PATH = Environment.getExternalStorageDirectory() + "/meadiaafter.mp4";
    private File rawVideoFile;
    private CustomAlertDialog loadingDialog2;

    private File cameraFile;
    //字节
    private byte[] frontBytes;  //正面
    private byte[] backBytes;   //国徽
    private byte[] bankBytes;   //银行卡
    /**
     * Set only after a video compresses successfully; submitInfo refuses to submit while it is
     * null.
     */
    private byte[] videoBytes;  //视频
    private boolean canPick = true;
    Timer timer = new Timer();
    private String frontBase64;  //正面
    private String backBase64;   //国徽
    private String bankBase64;   //银行卡
    private String videoBase64;
    private String frontPath;  //正面
    private String backPath;   //国徽
    private String bankCardPath;   //银行卡
    private String videoPath;
    private String insCode;     //机构号
    private String userName;    //UserCode
    private String token;
    /**
     * timestamp, nonce and sign are shared by every upload and by submit, and each of those
     * regenerates all three before use; a later call overwrites the values an earlier one sent.
     */
    private long timestamp;
    private String nonce;
    private String secretKey;
    private String sign;
    private File idCardImageFile;
    private String submitUrl;
    private String uploadPhotoUrl;

    /**
     * Set synchronously when the permissions are already held, or later by
     * onRequestPermissionsResult; the picker listeners read it right after asking.
     */
    private boolean permissionsGranted = false;

    File scanFile;
    File scansFile;
    /**
     * Server-side paths returned by the photo uploads when Ret is 0. They stay null until a
     * successful reply arrives, and the bank and form submit paths check them before sending.
     */
    private String frontCardPath;
    private String backCardPath;
    private String bankCardPhotoPath;


    /**
     * Target folder for Luban output, set in initViews; the compress methods dereference it, so
     * initViews must have run first.
     */
    private File imageDir;

    @Override
    public int getLayoutId() {
        return R.layout.autiname;
    }

    @NonNull
    private DialogInterface.OnClickListener createFrontPickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The dialog is dismissed before a permission prompt or another activity can
                // appear on top of it.
                arg0.dismiss();
                switch (arg1) {
                    case 0:
                        checkAndRequestPermissions();
                        // A permission request is asynchronous, so a first tap without permission
                        // just returns here; the user has to choose again after granting.
                        if (!permissionsGranted) return;
                        capturePhoto();
                        // 转至拍照
                        break;
                    case 1:
                        // 转至相册
                        checkAndRequestPermissions();
                        if (!permissionsGranted) return;
                        openImagePicker();
                        break;
                    default:
                        return;
                }
                // Assigned after startActivityForResult returns but before any result can be
                // delivered, so the crop result still sees 1.
                pickMode = 1;
            }
        };
    }

    @NonNull
    private DialogInterface.OnClickListener createBackPickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                switch (arg1) {
                    case 0: {
                        // 转至拍照
                        checkAndRequestPermissions();
                        if (!permissionsGranted) return;
                        pickMode = 2;
                        capturePhoto();
                        break;
                    }
                    case 1: {
                        // 转至相册
                        checkAndRequestPermissions();
                        if (!permissionsGranted) return;
                        pickMode = 2;
                        openImagePicker();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    @NonNull
    private DialogInterface.OnClickListener createBankPickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                switch (arg1) {
                    case 0:
                        // 转至拍照
                        checkAndRequestPermissions();
                        if (!permissionsGranted) return;
                        capturePhoto();

                        break;
                    case 1: {
                        // 转至相册
                        checkAndRequestPermissions();
                        if (!permissionsGranted) return;
                        openImagePicker();
                        break;
                    }
                    default:
                        return;
                }
                pickMode = 3;
            }
        };
    }

    /**
     * Builds a content Uri through the FileProvider registered under the package name plus
     * ".fileprovider". That authority must match a provider declared in the manifest, or
     * getUriForFile throws. A null context or file throws NullPointerException at once.
     */
    private static Uri getFileUri(Context context, File file) {
        if (context != null && file != null) {
            String authority = context.getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    protected void initViews() {
        // Bank mode wins over form mode: in bank mode the application-form setting is never
        // consulted here.
        if (AppSettings.getBankCardMode().equals("0")) {
            frontButton.setText("手持身份证正面照");
            uploadButton.setText("银行卡正面照");
            videoView.setVisibility(View.GONE);
            bankImage.setVisibility(View.VISIBLE);
            uploadHint.setText("银行卡正面(必填)");
            voideHintText.setText("温馨提示:请上传真实有效的银行卡正面照，请勿裁剪涂改，保证信息清晰显示，否则无法通过审核");
        } else {
            if (AppSettings.getApplicationFormMode().equals("true")) {
                applicationLinkView.setText("下载申请书");
                // Only in form mode does handheld mode "1" relabel the front button; bank mode
                // always uses the handheld label.
                if ((AppSettings.getHandheldIdMode()).equals("1")) {
                    frontButton.setText("手持身份证正面照");
                }
                uploadButton.setText("申请书照片");
                videoView.setVisibility(View.GONE);
                bankImage.setVisibility(View.VISIBLE);
                // The form is looked for where the download in onClick saves it, in the external
                // storage root as khsqs.docx; if it is absent, the user is only prompted, not
                // blocked.
                if (!fileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/khsqs.docx")) {
                    ToastUtils.show(this, "请先点击下载申请书并填写拍照");
                }
                uploadHint.setText("申请书照片(必填)");
                voideHintText.setText("温馨提示:请下载申请书后，填写并拍照上传，请勿裁剪涂改,否则可能无法通过审核");
            } else {
                voideHintText.setText("温馨提示:请上传真实有效的原件信息,请勿裁剪涂改,保证原件信息清晰显示,否则无法通过审核");
            }
        }
        // Both endpoints hang off the host from AppConfig. Photo and video files go to the upload
        // URL, and the final JSON goes to the submit URL.
        submitUrl = AppConfig.getApiHost(this) + "/api/RealNameAuth/SubmitInfoForManNew";
        uploadPhotoUrl = AppConfig.getApiHost(this) + "/api/RealNameAuth/UpLoadPhoto";
        // Each value falls back to an empty string when not stored. userName is later sent as the
        // user code in the submit body, while the uploads re-read UserName themselves.
        insCode = (String) SharedPrefs.get("InsCode", "");
        userName = (String) SharedPrefs.get("UserName", "");
        token = (String) SharedPrefs.get("token", "");
        // The files under the app-specific img folder need no storage permission. The compressed
        // images land in imageDir through Luban.
        scanFile = new File(getExternalFilesDir("img"), "scan.jpg");
        imageDir = new File(getExternalFilesDir("img"), "");
        scansFile = new File(getExternalFilesDir("img"), "scans.jpg");
        idCardImageFile = new File(getExternalFilesDir("img"), "myidcard.jpg");
        pickItems = new String[]{"拍照", "从手机相册选择"};
        // The items are the two choices the listeners index: 0 is the camera and 1 the gallery.
        pickerDialog = new AlertDialog.Builder(BindIDcadeActivity.this);
        loadingDialog2 = new CustomAlertDialog(this).build();
    }

    @Override
    protected void initData() {
        applicationLinkView = findViewById(R.id.shenqingshu);
        voideHintText = findViewById(R.id.voide_photo);
        backButton = (ImageView) findViewById(R.id.back);
        nameInput = (EditText) findViewById(R.id.username);
        idInput = (EditText) findViewById(R.id.idcadenumber);
        frontImage = (ImageView) findViewById(R.id.iv_crop_true);
        backImage = (ImageView) findViewById(R.id.iv_crop_false);
        frontButton = (Button) findViewById(R.id.btn_Assurface);
        nationalButton = (Button) findViewById(R.id.btn_national);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        uploadVideoLayout = (LinearLayout) findViewById(R.id.llyt_upload_video);
        uploadHint = (TextView) findViewById(R.id.llyt_upload_tv_hint);
        bankImage = (ImageView) findViewById(R.id.im_video);
        videoView = (VideoView) findViewById(R.id.vv_video);
        uploadButton = (Button) findViewById(R.id.btn_updata);
        backButton.setOnClickListener(this);
        frontButton.setOnClickListener(this);
        nationalButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        applicationLinkView.setOnClickListener(this);
        if (NetUtil.isNetworkAvailable(this)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilt on every result so that the existence check below sees the current state of the
        // raw video path.
        rawVideoFile = new File(RAW_VIDEO_PATH);
        Log.e("onActivityResult: ", "waiceng" + data);
        // The switch runs when the result is OK, and also with any other result code as long as an
        // Intent came back.
        if (resultCode == RESULT_OK || data != null) {
            switch (requestCode) {
                case 2: // 相册选择
                    Log.e("BindIDcadeActivity", "onActivityResult: SCAN_OPEN_PHONE:" + data.getData().toString());
                    // The picked content Uri is copied into a local file before cropping, since
                    // the crop activity is given the FileProvider Uri of that copy.
                    handlePickedImage(data.getData());
                    break;
                case 1: // 裁剪
                    // The cropped file for all three slots is the one at cropUri; only the
                    // compress target and the later upload differ.
                    if (pickMode == 1) {
                        compressFrontImage(cropUri);
                    } else if (pickMode == 2) {
                        compressBackImage(cropUri);
                    } else if (pickMode == 3) {
                        compressBankImage(cropUri);
                    }
                    Log.e("BindIDcadeActivity", "onActivityResult: imgUri:REQUEST_CROP:" + getFileSizeText(cropUri.toString()));
                    break;
                case 0: // 拍照
                    Log.e("BindIDcadeActivity", "onActivityResult: imgUri:REQUEST_TAKE_PHOTO:" + cameraUri.toString());
                    // true makes the crop overwrite the captured photo itself rather than writing
                    // a new file.
                    cropImage(cameraUri, true);
                    break;
                case 400: // 录制视频
                    String filepath = RAW_VIDEO_PATH;
                    // If no raw video exists, nothing is compressed or uploaded and the size is
                    // only logged.
                    if (requestCode == 400 && rawVideoFile.exists()) {
                        compressVideo();
                    } else {

                        Log.e("onActivityResult: ", getFileSizeText(filepath) + "/*/*" + filepath);

                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A failed copy, for example an unreadable Uri, shows a toast and skips the crop, so pickMode
     * stays unused until the next pick.
     */
    private void handlePickedImage(Uri uri) {
        try {
            copyImageToFile(uri);
            // copyImageToFile has just replaced cameraUri with the copy, so the crop works on the
            // local file and not on the gallery Uri.
            cropImage(cameraUri, false);
        } catch (Exception e){
            e.printStackTrace();
            ToastUtils.show(this, "不能操作该图片,请选择图库中的其他的图片");
        }
    }

    /**
     * Creates a timestamped JPEG in the public Pictures folder, making it the current cameraFile
     * and cameraUri, and fills it with the picked image. Two picks within the same second get the
     * same name and the second overwrites the first.
     */
    private void copyImageToFile(Uri sourceUri) throws IOException {
        // 创建目标文件
        String fileName = "photo_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Updating the fields here is what lets cropImage with false and the later crop result
        // find this file.
        File cameraFile = new File(dir, fileName + ".jpeg");
        this.cameraFile = cameraFile;
        Uri cameraUri = getFileUri(this, this.cameraFile);
        this.cameraUri = cameraUri;

        // 执行文件复制
        copyStream(sourceUri, cameraUri);
    }

    /**
     * Streams the source into the target through the content resolver. Both streams are closed in
     * finally blocks, the output before the input, even when a read or write throws.
     */
    private void copyStream(Uri sourceUri, Uri targetUri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(sourceUri);
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(targetUri);
            try {
                // A 200-byte buffer means many small reads; a 2,000-byte image takes 10
                // iterations.
                byte[] buffer = new byte[200];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Compresses the cropped back-side image with Luban into imageDir. On success it previews the
     * image, keeps the bytes and Base64, and uploads the file with FileType "2". An empty path or
     * a ".gif" path is passed through uncompressed by the filter, and a compression error is only
     * logged, so nothing is uploaded.
     */
    private void compressBackImage(Uri cropUri) {
        Luban.with(BindIDcadeActivity.this)
                .load(cropUri.getPath())                     // 传人要压缩的图片
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(imageDir.getPath())                        // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false tells Luban to leave the file as it is; returning true
                        // lets it compress.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.e("onStart: ", getFileSizeText(imageDir.getPath()));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Stored before the decode check, so uploadBackPhoto reads this compressed
                        // file even when the preview fails with an exception.
                        backPath = file.getPath();
                        // 压缩成功后调用，返回压缩后的图片文件
                        Log.e("onSuccess: ", getFileSizeText(file.getPath()));
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            // A null decode returns before the bytes are read or the upload
                            // starts, so this slot keeps its previous server path.
                            if (bitmap == null) {
                                ToastUtils.show(BindIDcadeActivity.this, "未能正确获取图片,请确认权限设置是否正确，或改用其他方式实名认证");
                                return;
                            }
                            Log.e("onActivityResult: ", getFileSizeText(cropUri.getPath()));

                            // Shrinks a second in-memory copy for the thumbnail only; the file
                            // that is uploaded is the Luban output, not this bitmap.
                            Bitmap frontBitmap = compressBitmap(bitmap);
                            backImage.setImageBitmap(frontBitmap);

                        } catch (Exception e) {
                            ToastUtils.show(BindIDcadeActivity.this, "解析失败：" + e.toString()
                            );

                        }
                        nationalButton.setText("");
                        // A decode exception only shows a toast, and execution still reaches here,
                        // so the file is read and uploaded anyway.
                        backBytes = readFileBytes(file);
                        backBase64 = Base64Utils.encode(backBytes);
                        // UserName is read from SharedPrefs again at this point instead of using
                        // the value cached in initViews.
                        uploadBackPhoto(insCode, (String) SharedPrefs.get("UserName", ""), "2");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        Log.e("onError: ", "" + e);
                    }
                }).launch();    //启动压缩

    }

    /**
     * Same pipeline as the back image, but the preview goes to bankImage, the text is cleared on
     * the third button, and the upload uses FileType "3" with the result kept in
     * bankCardPhotoPath.
     */
    private void compressBankImage(Uri cropUri) {
        Luban.with(BindIDcadeActivity.this)
                .load(cropUri.getPath())                     // 传人要压缩的图片
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(imageDir.getPath())                        // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.e("onStart: ", getFileSizeText(imageDir.getPath()));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        bankCardPath = file.getPath();
                        Log.e("onSuccess: ", getFileSizeText(file.getPath()));
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            if (bitmap == null) {
                                ToastUtils.show(BindIDcadeActivity.this, "未能正确获取图片,请确认权限设置是否正确，或改用其他方式实名认证");
                                return;
                            }

                            Bitmap frontBitmap = compressBitmap(bitmap);
                            bankImage.setImageBitmap(frontBitmap);

                        } catch (Exception e) {
                            ToastUtils.show(BindIDcadeActivity.this, "解析失败：" + e.toString()
                            );

                        }
                        Log.e("onActivityResult: ", getFileSizeText(cropUri.getPath()));
                        // Clearing the label leaves only the preview showing on the third button
                        // once an image is chosen.
                        uploadButton.setText("");
                        bankBytes = readFileBytes(file);
                        bankBase64 = Base64Utils.encode(bankBytes);
                        // The same method serves both bank mode and form mode, so a form photo
                        // also lands in bankCardPhotoPath.
                        uploadBankPhoto(insCode, (String) SharedPrefs.get("UserName", ""), "3");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        Log.e("onError: ", "" + e);
                    }
                }).launch();    //启动压缩
    }

    /**
     * Same pipeline for the ID front; the preview goes to frontImage and the upload sends FileType
     * "4".
     */
    private void compressFrontImage(Uri cropUri) {
        Luban.with(BindIDcadeActivity.this)
                .load(cropUri.getPath())                     // 传人要压缩的图片
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(imageDir.getPath())                        // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.e("onStart: ", getFileSizeText(imageDir.getPath()));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        frontPath = file.getPath();
                        Log.e("onSuccess: ", getFileSizeText(file.getPath()));
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            if (bitmap == null) {
                                ToastUtils.show(BindIDcadeActivity.this, "未能正确获取图片,请确认权限设置是否正确，或改用其他方式实名认证");
                                return;
                            }
                            Bitmap frontBitmap = compressBitmap(bitmap);
                            frontImage.setImageBitmap(frontBitmap);
                        } catch (Exception e) {
                            ToastUtils.show(BindIDcadeActivity.this, "解析失败：" + e.toString()
                            );

                        }
                        Log.e("onActivityResult: ", getFileSizeText(cropUri.getPath()));
                        // The label is cleared only after the decode attempt, whether or not the
                        // preview succeeded.
                        frontButton.setText("");
                        frontBytes = readFileBytes(file);
                        frontBase64 = Base64Utils.encode(frontBytes);
                        uploadFrontPhoto(insCode, (String) SharedPrefs.get("UserName", ""), "4");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        Log.e("onError: ", "" + e);
                    }
                }).launch();    //启动压缩
    }

    /**
     * Compresses the recorded raw video at low quality into the compressed path. While it runs the
     * compress dialog is shown, and it is closed on both success and failure. Progress callbacks
     * are ignored.
     */
    private void compressVideo() {

        VideoCompress.compressVideoLow(RAW_VIDEO_PATH, COMPRESSED_VIDEO_PATH, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                Log.e("BindIDcadeActivity", "onStart: " + getFileSizeText(RAW_VIDEO_PATH));
                // showCompressDialog and closeCompressDialog are paired: every onStart is followed
                // by exactly one of the two close calls below.
                showCompressDialog();
                //Start Compress
            }

            @Override
            public void onSuccess() {
                File file = new File(COMPRESSED_VIDEO_PATH);
                //Finish successfully
                Log.e("BindIDcadeActivity", "onSuccess: " + getFileSizeText(COMPRESSED_VIDEO_PATH));
                videoView.setVideoPath(COMPRESSED_VIDEO_PATH);
                videoView.start();
                // The whole compressed video is read into memory and then Base64-encoded, so
                // memory use is about 2.3 times the file size; a 10 MB file needs about 23 MB.
                videoBytes = readFileBytes(file);
                videoBase64 = Base64Utils.encode(videoBytes);
                uploadButton.setText("");
                // Set to false once a video is ready.
                canPick = false;
                closeCompressDialog();
                // The upload that follows sends FileType "4" and stores the server path in
                // videoPath.
                ToastUtils.show(BindIDcadeActivity.this, "视频压缩成功");
                //上传视频
                uploadVideo(insCode, (String) SharedPrefs.get("UserName", ""), "4");
            }

            @Override
            public void onFail() {
                closeCompressDialog();
                ToastUtils.show(BindIDcadeActivity.this, "视频压缩失败");
                //Failed
                Log.e("BindIDcadeActivity", "onFail: " + getFileSizeText(RAW_VIDEO_PATH));
            }

            @Override
            public void onProgress(float percent) {
                //Progress
            }
        });
    }

    /**
     * Uploads the compressed front image as a multipart form with sign fields, identity fields and
     * the Token and Referer headers. It stores the returned server path in frontCardPath only when
     * Ret is 0, and a network error only shows a toast.
     */
    private void uploadFrontPhoto(String inscode, String userName, String userType) {

        // Converts milliseconds to whole seconds by integer division; 12,345,678 ms becomes
        // 12,345.
        timestamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        // A UUID without dashes has 32 hex characters, and the first 24 are kept as the nonce.
        nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        // The signature covers the nonce, the seconds timestamp and the stored secret key
        // concatenated in that order; AppConfig.createSign produces the value that is sent.
        sign = AppConfig.createSign(nonce + timestamp + secretKey);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(uploadPhotoUrl);
        // frontPath is set by compressFrontImage before this call. The existence check below stops
        // the request before anything is sent.
        File file = new File(frontPath);
        if (!file.exists()) {
            ToastUtils.show(BindIDcadeActivity.this, "图片不存在，请修改图片路径");
            return;
        }
        // The form part is named "file" and keeps the compressed file's own name.
        postFormBuilder.addFile("file", file.getName(), file);
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timestamp)).addParams("Sign.Nonstr", nonce).addParams("Sign.Sign", sign);
        postFormBuilder.addParams("Data.InsCode", inscode);
        postFormBuilder.addParams("Data.UserCode", userName);
        // Photos are sent with UserType 2 and the video with UserType 4; the third parameter of
        // this method supplies FileType.
        postFormBuilder.addParams("Data.UserType", String.valueOf(2));
        postFormBuilder.addParams("Data.FileType", userType);
        // The Referer is the web host from AppConfig rather than the API host.
        postFormBuilder.addHeader("Token", token).addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this));
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(BindIDcadeActivity.this, e + "");
                Log.e("TAGonResponseonError: ", e + "");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAGonResponse: ", response);

                // The reply must be JSON that Gson can map to RequesonNew; the success branch
                // reads Data as the stored server path.
                RequesonNew requeson1 = new Gson().fromJson(response, RequesonNew.class);
                // Both branches show the server message; only Ret 0 changes the stored path, so a
                // failed upload leaves any earlier path in place.
                if (requeson1.getRet() == 0) {
                    frontCardPath = requeson1.getData();
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                } else {
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                }
            }
        });

    }

    /**
     * Same request as the front upload but for backPath; a successful reply sets backCardPath.
     */
    private void uploadBackPhoto(String inscode, String userName, String userType) {

        timestamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        sign = AppConfig.createSign(nonce + timestamp + secretKey);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(uploadPhotoUrl);
        File file = new File(backPath);
        if (!file.exists()) {
            ToastUtils.show(BindIDcadeActivity.this, "图片不存在，请修改图片路径");
            return;
        }
        postFormBuilder.addFile("file", file.getName(), file);
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timestamp)).addParams("Sign.Nonstr", nonce).addParams("Sign.Sign", sign);
        postFormBuilder.addParams("Data.InsCode", inscode);
        postFormBuilder.addParams("Data.UserCode", userName);
        postFormBuilder.addParams("Data.UserType", String.valueOf(2));
        postFormBuilder.addParams("Data.FileType", userType);
        postFormBuilder.addHeader("Token", token).addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this));
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(BindIDcadeActivity.this, e + "");
                Log.e("TAGonResponseonError: ", e + "");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAGonResponse: ", response);
                RequesonNew requeson1 = new Gson().fromJson(response, RequesonNew.class);
                if (requeson1.getRet() == 0) {
                    backCardPath = requeson1.getData();
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                } else {
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                }
            }
        });

    }

    /**
     * Same request shape for the compressed video with UserType 4. It differs in showing an upload
     * dialog, which is closed on every exit: a missing file, a network error and a reply.
     */
    private void uploadVideo(String inscode, String userName, String userType) {

        timestamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        sign = AppConfig.createSign(nonce + timestamp + secretKey);
        // The dialog opens before the file check, so the missing-file branch must close it too.
        showUploadDialog();
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(uploadPhotoUrl);
        File file = new File(COMPRESSED_VIDEO_PATH);
        if (!file.exists()) {
            ToastUtils.show(BindIDcadeActivity.this, "视频不存在，请修改图片路径");
            closeUploadDialog();
            return;
        }
        postFormBuilder.addFile("file", file.getName(), file);
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timestamp)).addParams("Sign.Nonstr", nonce).addParams("Sign.Sign", sign);
        postFormBuilder.addParams("Data.InsCode", inscode);
        postFormBuilder.addParams("Data.UserCode", userName);
        postFormBuilder.addParams("Data.UserType", String.valueOf(4));
        postFormBuilder.addParams("Data.FileType", userType);
        postFormBuilder.addHeader("Token", token).addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this));
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(BindIDcadeActivity.this, e + "");
                Log.e("TAGonResponseonshipinE", e + "");
                // onError closes the dialog as well, so a failed request does not leave it on
                // screen.
                closeUploadDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAGonResponseshipin: ", response);
                RequesonNew requeson1 = new Gson().fromJson(response, RequesonNew.class);
                if (requeson1.getRet() == 0) {
                    videoPath = requeson1.getData();
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                } else {
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                }
                closeUploadDialog();
            }
        });

    }

    /**
     * Same request as the front upload but for bankCardPath; a successful reply sets
     * bankCardPhotoPath.
     */
    private void uploadBankPhoto(String inscode, String userName, String userType) {
        timestamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        sign = AppConfig.createSign(nonce + timestamp + secretKey);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(uploadPhotoUrl);
        File file = new File(bankCardPath);
        if (!file.exists()) {
            ToastUtils.show(BindIDcadeActivity.this, "图片不存在，请修改图片路径");
            return;
        }
        postFormBuilder.addFile("file", file.getName(), file);
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timestamp)).addParams("Sign.Nonstr", nonce).addParams("Sign.Sign", sign);
        postFormBuilder.addParams("Data.InsCode", inscode);
        postFormBuilder.addParams("Data.UserCode", userName);
        postFormBuilder.addParams("Data.UserType", String.valueOf(2));
        postFormBuilder.addParams("Data.FileType", userType);
        postFormBuilder.addHeader("Token", token).addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this));
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(BindIDcadeActivity.this, e + "");
                Log.e("TAGonResponseonError: ", e + "");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAGonResponse: ", response);
                RequesonNew requeson1 = new Gson().fromJson(response, RequesonNew.class);
                if (requeson1.getRet() == 0) {
                    bankCardPhotoPath = requeson1.getData();
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                } else {
                    ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg() + "");
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_Assurface:
                String name = nameInput.getText().toString();
                String idcard = idInput.getText().toString();
                // Only emptiness is checked before picking; the ID format is checked on submit.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(idcard)) {
                    ToastUtils.show(this, "真实姓名或身份证不能为空");
                } else {
                    // setItems replaces the previous listener on the shared builder, so this tap
                    // routes to the front slot.
                    pickerDialog.setItems(pickItems, createFrontPickListener());
                    pickerDialog.show();
                }
                break;
            case R.id.btn_national:
                String name1 = nameInput.getText().toString();
                String idcard1 = idInput.getText().toString();
                if (StringUtils.isEmpty(name1) || StringUtils.isEmpty(idcard1)) {
                    ToastUtils.show(BindIDcadeActivity.this, "真实姓名或身份证不能为空");
                    return;
                }
                pickerDialog.setItems(pickItems, createBackPickListener());
                pickerDialog.show();
                break;
            case R.id.btn_updata:
                String name2 = nameInput.getText().toString();
                String idcard2 = idInput.getText().toString();
                if (StringUtils.isEmpty(name2) || StringUtils.isEmpty(idcard2)) {
                    ToastUtils.show(BindIDcadeActivity.this, "真实姓名或身份证不能为空");
                    return;
                }
                // Bank mode and form mode both open the same picker for slot 3; only the video
                // mode starts TvActivity.
                if (AppSettings.getBankCardMode().equals("0")) {
                    pickerDialog.setItems(pickItems, createBankPickListener());
                    pickerDialog.show();
                } else if (AppSettings.getApplicationFormMode().equals("true")) {
                    pickerDialog.setItems(pickItems, createBankPickListener());
                    pickerDialog.show();
                } else {
                    // TvActivity's result comes back with request code 400, and onActivityResult
                    // then looks for the raw video file.
                    Intent intent = new Intent(BindIDcadeActivity.this, TvActivity.class);
                    startActivityForResult(intent, 400);
                }
                break;

            case R.id.btn_submit:
                // Fresh sign values are generated here, so the submit request carries its own
                // timestamp and nonce even after the uploads have overwritten these fields.
                timestamp = System.currentTimeMillis() / 1000;
                secretKey = (String) SharedPrefs.get("secretKey", "");
                nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                sign = AppConfig.createSign(nonce + timestamp + secretKey);
                // The dialog is created before validation, so every branch below must close it:
                // the empty-field branch here and each check in the submit methods.
                final LoadingDialog ldDialog = new LoadingDialog(BindIDcadeActivity.this);
                ldDialog.setLoadingText("正在提交信息");
                ldDialog.show();
                final String realName = nameInput.getText().toString();
                final String other = idInput.getText().toString();
                // show() after loadFailed presents the failure text before close() ends the
                // dialog.
                if (StringUtils.isEmpty(realName) || StringUtils.isEmpty(other)) {
                    ldDialog.setFailedText("真实姓名或身份证不能为空");
                    ldDialog.loadFailed();
                    ldDialog.closeSuccessAnim();
                    ldDialog.show();
                    ldDialog.close();
                } else {

                    // Same precedence as initViews: bank mode is checked first and form mode
                    // second, and the remaining case submits the video.
                    if (AppSettings.getBankCardMode().equals("0")) {
                        submitWithBank(ldDialog, realName, other);
                    } else if (AppSettings.getApplicationFormMode().equals("true")) {
                        submitWithVideo(ldDialog, realName, other);
                    } else {
                        submitInfo(ldDialog, realName, other);

                    }

                }
                break;
            case R.id.shenqingshu:
                // The form is fetched from the web host and saved as khsqs.docx in the external
                // storage root, the same path initViews checks.
                String url = AppConfig.getWebHost(this) + "/static/khsqs.docx";
                File directory = Environment.getExternalStorageDirectory();
                OkHttpUtils.get()
                        .url(url)
                        .build()
                        .execute(new FileCallBack(directory.getAbsolutePath(), "khsqs.docx") {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("onError: ", e + "");
                                ToastUtils.show(BindIDcadeActivity.this, "下载出错" + e);
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // The download URL is copied to the clipboard only after the file
                                // is saved; if the copy fails, no toast is shown.
                                if (copyToClipboard(url)) {
                                    ToastUtils.show(BindIDcadeActivity.this, "复制申请书下载链接到剪切板,申请书下载至手机根目录");
                                }
                                Log.e("onResponse: ", response.getPath() + "");
                            }
                        });
                break;
            default:
                break;
        }
    }


    /**
     * Sends the bank-mode submission: name, ID number, user code, UserType 4 and the three server
     * paths from the uploads. Any missing path or an invalid ID closes the dialog with a toast and
     * sends nothing.
     */
    private void submitWithBank(final LoadingDialog ldDialog, String realName, String other) {
        // These are the server paths from successful uploads, so an upload that is still in flight
        // or failed blocks submission.
        if (frontCardPath == null || backCardPath == null || bankCardPhotoPath == null) {
            ldDialog.close();
            ToastUtils.show(this, "请完善身份证或视频信息");
            return;
        }
        if (!isValidIdCard(other)) {
            ldDialog.close();
            ToastUtils.show(this, "请输入正确的身份证号码");
            return;
        }

        ServiceBaseRequestNew.DataBean dataBean = new ServiceBaseRequestNew.DataBean();
        ServiceBaseRequestNew.SignBean signBean = new ServiceBaseRequestNew.SignBean();
        // The seconds timestamp is narrowed to int for the sign bean, while the uploads sent it as
        // a string.
        signBean.setTimeStamp((int) timestamp);
        signBean.setNonstr(nonce);
        signBean.setSign(sign);
        dataBean.setRealName(realName);
        dataBean.setIDCardNo(other);
        dataBean.setInsUserCode(userName);
        // The submit body always uses UserType 4, whatever UserType the photo uploads used.
        dataBean.setUserType(4);
        dataBean.setIdCardFrontPath(frontCardPath);
        dataBean.setIdCardBackPath(backCardPath);
        dataBean.setBankCardPhotoPath(bankCardPhotoPath);
        ServiceBaseRequestNew requeson = new ServiceBaseRequestNew();
        requeson.setData(dataBean);
        requeson.setSign(signBean);
        // The JSON nests the data and sign beans under the field names their classes define, and
        // it is posted as UTF-8 JSON with the same headers as the uploads.
        String gjson = new Gson().toJson(requeson);
        OkHttpUtils.postString()
                .url(submitUrl)
                .content(gjson)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BindIDcadeActivity.this, e.getMessage());
                        ldDialog.setFailedText(e.getMessage());
                        ldDialog.loadFailed();
                        ldDialog.closeSuccessAnim();
                        ldDialog.show();
                        ldDialog.close();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsed with Requeson here, whereas the uploads and submitInfo use
                        // RequesonNew.
                        Requeson requeson1 = new Gson().fromJson(response, Requeson.class);
                        Intent intent;
                        // Both branches end the same way: they show a message, open
                        // AuthMessageActivity and finish, so a rejected submit also leaves this
                        // screen; only the text differs.
                        if (requeson1.getRet() == 0) {
                            ToastUtils.show(BindIDcadeActivity.this, "已提交审核，请等待");
                            ldDialog.setSuccessText("已提交审核，请等待。。。");
                            ldDialog.loadSuccess();
                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                            intent = new Intent(BindIDcadeActivity.this, AuthMessageActivity.class);
                        } else {
                            ToastUtils.show(BindIDcadeActivity.this, response);
                            ldDialog.setSuccessText(response);
                            ldDialog.loadSuccess();
                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                            intent = new Intent(BindIDcadeActivity.this, AuthMessageActivity.class);
                        }
                        // finish() after startActivity removes this screen from the back stack, so
                        // back does not return to the form.
                        startActivity(intent);
                        finish();
                    }
                });

    }

    /**
     * Form-mode submission. It checks the same three server paths as bank mode and builds the same
     * body, except that the third path is put into the video-path field.
     */
    private void submitWithVideo(final LoadingDialog ldDialog, String realName, String other) {
        if (frontCardPath == null || backCardPath == null || bankCardPhotoPath == null) {
            ldDialog.close();
            ToastUtils.show(this, "请完善身份证或视频信息");
            return;
        }
        if (!isValidIdCard(other)) {
            ldDialog.close();
            ToastUtils.show(this, "请输入正确的身份证号码");
            return;
        }

        ServiceBaseRequestNew.DataBean dataBean = new ServiceBaseRequestNew.DataBean();
        ServiceBaseRequestNew.SignBean signBean = new ServiceBaseRequestNew.SignBean();
        signBean.setTimeStamp((int) timestamp);
        signBean.setNonstr(nonce);
        signBean.setSign(sign);
        dataBean.setRealName(realName);
        dataBean.setIDCardNo(other);
        dataBean.setInsUserCode(userName);
        dataBean.setUserType(4);
        dataBean.setIdCardFrontPath(frontCardPath);
        dataBean.setIdCardBackPath(backCardPath);
        // bankCardPhotoPath holds the form photo's server path in this mode, since the form photo
        // was uploaded through uploadBankPhoto.
        dataBean.setVideoPath(bankCardPhotoPath);
        ServiceBaseRequestNew requeson = new ServiceBaseRequestNew();
        requeson.setData(dataBean);
        requeson.setSign(signBean);
        String gjson = new Gson().toJson(requeson);
        OkHttpUtils.postString()
                .url(submitUrl)
                .content(gjson)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BindIDcadeActivity.this, e.getMessage());
                        ldDialog.setFailedText(e.getMessage());
                        ldDialog.loadFailed();
                        ldDialog.closeSuccessAnim();
                        ldDialog.show();
                        ldDialog.close();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Requeson requeson1 = new Gson().fromJson(response, Requeson.class);
                        Intent intent;
                        if (requeson1.getRet() == 0) {
                            ToastUtils.show(BindIDcadeActivity.this, "已提交审核，请等待");
                            ldDialog.setSuccessText("已提交审核，请等待。。。");
                            ldDialog.loadSuccess();
                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                            intent = new Intent(BindIDcadeActivity.this, AuthMessageActivity.class);
                        } else {
                            ToastUtils.show(BindIDcadeActivity.this, response);
                            ldDialog.setSuccessText(response);
                            ldDialog.loadSuccess();
                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                            intent = new Intent(BindIDcadeActivity.this, AuthMessageActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Video-mode submission. It requires local bytes for both ID photos and the video, then sends
     * the server paths from the uploads with 20-second timeouts. Unlike the other two submit
     * methods, it stays on this screen when Ret is not 0.
     */
    private void submitInfo(final LoadingDialog ldDialog, String realName, String other) {

        // The gate checks the local byte arrays, which are set before each upload starts, while
        // the body carries the server paths that are set only when an upload reply arrives.
        if (frontBytes == null || backBytes == null || videoBytes == null) {
            ldDialog.close();
            ToastUtils.show(this, "请完善身份证或视频信息");
            return;
        }
        if (!isValidIdCard(other)) {
            ldDialog.close();
            ToastUtils.show(this, "请输入正确的身份证号码");
            return;
        }

        ServiceBaseRequestNew.DataBean dataBean = new ServiceBaseRequestNew.DataBean();
        ServiceBaseRequestNew.SignBean signBean = new ServiceBaseRequestNew.SignBean();
        signBean.setTimeStamp((int) timestamp);
        signBean.setNonstr(nonce);
        signBean.setSign(sign);
        dataBean.setRealName(realName);
        dataBean.setIDCardNo(other);
        dataBean.setInsUserCode(userName);
        dataBean.setUserType(4);
        // frontCardPath and backCardPath are null in the JSON if their uploads have not returned
        // success yet.
        dataBean.setIdCardFrontPath(frontCardPath);
        dataBean.setIdCardBackPath(backCardPath);
        dataBean.setVideoPath(videoPath);
        ServiceBaseRequestNew requeson = new ServiceBaseRequestNew();
        requeson.setData(dataBean);
        requeson.setSign(signBean);
        String gjson = new Gson().toJson(requeson);
        Log.e("other: ", other);
        // The timeouts are set after build() and apply to this call only, giving the read, connect
        // and write phases 20,000 ms each.
        OkHttpUtils.postString()
                .url(submitUrl)
                .content(gjson)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getWebHost(BindIDcadeActivity.this))
                .build()
                .readTimeOut(20000)
                .connTimeOut(20000)
                .writeTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BindIDcadeActivity.this, e.getMessage());
                        ldDialog.setFailedText(e.getMessage());
                        ldDialog.loadFailed();
                        ldDialog.closeSuccessAnim();
                        ldDialog.show();
                        ldDialog.close();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("BindIDcadeActivity", "onResponse: " + response);
                        RequesonNew requeson1 = new Gson().fromJson(response, RequesonNew.class);
                        // Only a reply with Ret 0 moves on to AuthMessageActivity; any other Ret
                        // keeps the form open so the user can retry.
                        if (requeson1.getRet() == 0) {
                            ToastUtils.show(BindIDcadeActivity.this, "已提交审核，请等待");
                            ldDialog.setSuccessText("已提交审核，请等待。。。");
                            ldDialog.loadSuccess();
                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                            Intent intent = new Intent(BindIDcadeActivity.this, AuthMessageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The toast shows the server message, while the dialog shows the raw
                            // response text.
                            ToastUtils.show(BindIDcadeActivity.this, requeson1.getMsg());
                            ldDialog.setSuccessText(response);
                            ldDialog.loadSuccess();

                            ldDialog.closeSuccessAnim();
                            ldDialog.show();
                            ldDialog.close();
                        }
                    }
                });

    }


    /**
     * Returns false instead of throwing if the clipboard service or setPrimaryClip fails; the
     * caller then skips its toast.
     */
    private boolean copyToClipboard(String url) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // 创建一个新的剪切板数据
            ClipData clip = ClipData.newPlainText("Label", url);

            // 将数据保存到剪切板中
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false both for a missing path and for any exception while checking it.
     */
    public boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts a 15-digit number, an 18-digit number, or 17 digits followed by x or X.
     * "11010519491231002X" passes, "1101051949123100" (16 digits) fails, and no checksum is
     * verified.
     */
    public boolean isValidIdCard(String IDNo) {
        String lastIDReg = "[0-9]{17}[xX]"; //最后一位有可能是英文或数字
        // String.matches tests the whole string, so leading or trailing spaces make the input
        // invalid.
        if (IDNo.matches(lastIDReg) || IDNo.matches("[0-9]{15}") || IDNo.matches("[0-9]{18}")) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only the first result decides the flag; an empty result counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            } else {
                Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
                permissionsGranted = false;
            }
        }
    }

    private void checkAndRequestPermissions() {
        // The request is skipped only if the needed permissions are already granted; from Android
        // 13 only the camera is needed. The request itself asks for storage write (before Android
        // 13) and camera, and its answer arrives in onRequestPermissionsResult with code 100.
        boolean mediaPicker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if ((mediaPicker || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED))
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
        } else {
            requestPermissions(mediaPicker
                    ? new String[]{Manifest.permission.CAMERA}
                    : new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    100
            );
        }
    }

    // 从相册选择图片
    private void openImagePicker() {
        // Android 13 and later use the system photo picker and older versions use ACTION_PICK on
        // external images; both return through request code 2 with the picked Uri in the Intent
        // data.
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ 使用新的 Photo Picker API
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            // setType on the picker Intent keeps the choice to images.
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // Any launch failure, such as no app handling the Intent, lands here and shows the
            // permission-failure text.
            Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a timestamped JPEG in the public Pictures folder, stores it as cameraFile and
     * cameraUri, and asks the camera to write the full image there. Request code 0 then leads to a
     * crop of that same file.
     */
    private void capturePhoto() {
        try {
            String fileName = "photo_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File cameraFile = new File(dir, fileName + ".jpeg");
            // The fields must be set before the camera starts, because the result handler crops
            // cameraUri and cropImage with true reads cameraFile.
            this.cameraFile = cameraFile;
            Uri cameraUri = getFileUri(this, this.cameraFile);
            this.cameraUri = cameraUri;

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // EXTRA_OUTPUT makes the camera write the picture to the FileProvider Uri instead of
            // returning a thumbnail in the result Intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
            cameraIntent.putExtra("return-data", false);
            startActivityForResult(cameraIntent, 0);
        } catch (Exception e) {
            Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the system crop action on imgUri with a 400 by 400 scaled JPEG output and grants it
     * read and write access to the Uri. The output goes to cropUri, and the result comes back with
     * request code 1.
     */
    private void cropImage(Uri imgUri, boolean isCameraRequest) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imgUri, "image/*");
            intent.putExtra("crop", "true");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            if (isCameraRequest) {
                // For a camera shot the crop writes over the captured file.
                cropUri = Uri.fromFile(cameraFile);
            } else {
                // 保存新的文件
                String fileName = "photo_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                // For a gallery pick a second timestamped file is created, so the copied original
                // and the crop can share a name only if both are made within the same second.
                File cropFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName + ".jpeg");
                // 确保目录存在
                if (!cropFile.getParentFile().exists()) {
                    cropFile.getParentFile().mkdirs();
                }
                cropUri = Uri.fromFile(cropFile);
            }
            // The output is given as a file Uri, which the compress methods turn back into a path
            // with getPath().
            intent.putExtra("output", cropUri);
            Toast.makeText(this, "剪裁图片", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // The toast text depends on where the image came from; cropUri and pickMode are left
            // as they were.
            ToastUtils.show(this, isCameraRequest ? "不能操作该图片,请选择其他的图片" : "不能操作该图片,请选择图库中的其他的图片");
        }
    }

    public static byte[] readFileBytes(File file) {
        // The length is narrowed to int, so the file must be under 2 GB. Reading continues until
        // the offset reaches the length or the stream ends, and a zero-length file yields an empty array.
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        // If the file is missing, file.length() is 0, the open fails and its exception is printed,
        // and an empty array is returned.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int offset = 0;
        while (in != null && offset != length) {
            try {
                int read = in.read(bytes, offset, length - offset);
                if (read < 0) break;
                offset += read;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


    /**
     * Used only for log messages. The size is returned in megabytes as a float string, with "0 MB"
     * for a missing path.
     */
    private String getFileSizeText(String path) {
        final String fileSizeText;
        final File file = new File(path);
        if (!file.exists()) {
            return "0 MB";
        }
        final long fileSize = file.length();
        // 1,572,864 bytes gives 1,572,864 / 1024 / 1024 = 1.5, producing "1.5MB" with no space,
        // unlike the missing-file text.
        fileSizeText = fileSize / 1024F / 1024F + "MB";
        return fileSizeText;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality in steps of 10 until the data is at most
     * 100 KB by integer division, then decodes the result into a new bitmap used for previews.
     */
    public Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 100表示不压缩，0表示压缩到最小
        int options = 100;
        // Integer division means the limit is really 101 × 1024 − 1 = 103,423 bytes; 103,000 bytes
        // gives 100 and stops the loop. The first pass repeats quality 100, then tries 90, 80 and
        // so on.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10; // 每次减少10的压缩比
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the final JPEG bytes, so it carries that quality
        // loss but keeps the original dimensions.
        return BitmapFactory.decodeStream(isBm, null, null); // 把ByteArrayInputStream数据生成图片
    }

    @Override
    protected void onDestroy() {
        // Cancelling ends the Timer's background thread along with the activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();

        token = (String) SharedPrefs.get("token", "");
    }
}
