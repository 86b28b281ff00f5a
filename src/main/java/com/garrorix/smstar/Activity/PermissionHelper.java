/*
 * Checks the storage read/write and phone-state runtime permissions, asks for the missing ones
 * with request code 100, and reports success through SuccessCallback. requestPermissions splits
 * missing permissions with two getNoGrantedPermissions calls, requests them directly or after a
 * confirm dialog, and calls onSuccess at once when none are missing. The calling activity must
 * forward its results to onRequestPermissionsResult; code 100 goes to handleGrantResults, which
 * calls onSuccess when every permission was granted and finishes the activity otherwise.
 */
package com.garrorix.smstar.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionHelper extends AppCompatActivity {
    private static final String TAG="b";
    interface PermissionResultCallback{
        void onGranted(int requestCode);
    }

    /**
     * Run when nothing in PERMISSIONS is left ungranted, either straight from requestPermissions
     * or after a code-100 result; both call sites skip a null callback.
     */
    interface SuccessCallback{
        void onSuccess();
    }
    /**
     * Order matters: indexes 0, 1 and 2 are the single-permission request codes that
     * onRequestPermissionsResult accepts, and the same index selects the message from
     * R.array.permissions.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    static String getTag(){
        return TAG;
    }
    /**
     * Lists the not-granted permissions on one side of the rationale check: true returns those for
     * which shouldShowRequestPermissionRationale is true, and false returns the rest. If storage
     * read is missing with a rationale and phone state is missing without one, true gives
     * [READ_EXTERNAL_STORAGE] and false gives [READ_PHONE_STATE]. A RuntimeException from any
     * check returns null after a toast, discarding the partial list.
     */
    public static ArrayList<String> getNoGrantedPermissions(Activity context, boolean showRationale){
        ArrayList<String> permissionsList=new ArrayList<>();
        for(int i=0;i<PERMISSIONS.length;i++){
            String permission=PERMISSIONS[i];
            int hasPermission=0;
            try {
                hasPermission=ContextCompat.checkSelfPermission(context, permission);
            }catch (RuntimeException ex){
                Toast.makeText(context, "please open those permission",Toast.LENGTH_SHORT).show();
                Log.e(TAG, "RuntimeException:"+ex.getMessage());
                return null;
            }
            if(hasPermission!= PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,"getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:"+permission);
                if(ActivityCompat.shouldShowRequestPermissionRationale(context, permission)){

                    Log.d(TAG,"shouldShowRequestPermissionRationale if");
                    if(showRationale){
                        permissionsList.add(permission);
                    }
                }else{
                    if(!showRationale){
                        permissionsList.add(permission);
                    }
                    Log.d(TAG,"shouldShowRequestPermissionRationale else");
                }
            }
        }
        return permissionsList;
    }

    /**
     * Parses the Build.VERSION.SDK string into an int, returning 0 when it is not a number.
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * The positive button opens the system app-details settings page for this package so that a
     * denied permission can be granted there.
     */
    private static void showSettingsDialog(Activity activity, String type){
        showDialog(activity, type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Log.d(TAG, "getPackageName(): "+activity.getPackageName());
                Uri uri=Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Chooses one action: missing permissions with no rationale are requested directly; failing
     * that, those with a rationale are requested after the user taps the positive button of a
     * dialog naming the app; with nothing missing, successCallback runs. Requests use code 100, so
     * their outcome arrives through onRequestPermissionsResult and handleGrantResults. A null from
     * either list ends the call without any action.
     */
    public static void requestPermissions(Activity activity, PermissionResultCallback callback, SuccessCallback successCallback){
        final ArrayList<String> permissionsList=getNoGrantedPermissions(activity, false);
        final ArrayList<String> shouldRationalePermissionsList=getNoGrantedPermissions(activity, true);
        if(permissionsList == null || shouldRationalePermissionsList==null){
            return;
        }
        Log.d(TAG,"requestMultiPermissions permissionsList:"+permissionsList.size()+",shouldRationalePermissionsList:"+shouldRationalePermissionsList.size());
        if(permissionsList.size()>0){
            //第一次申请或者没有完全拒绝，申请但不提示用户
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 100);
            Log.d(TAG, "showMessageOKCancel requestPermissions");
        }else if(shouldRationalePermissionsList.size()>0){
            //已经拒绝过，提示用户后再次申请
            showDialog(activity, activity.getResources().getString(R.string.zx_app_name)
            + "需要使用以下权限，您是否允许？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), 100);
                    Log.d(TAG, "showMessageOKCancel requestPermissions");
                }
            });
        }else{
            if(successCallback!=null){
                successCallback.onSuccess();
            }
        }
    }


    /**
     * Succeeds only if no grantResults entry differs from PERMISSION_GRANTED, so an empty result
     * array also counts as success. Any denial finishes the activity instead of asking again.
     */
    private static void handleGrantResults(final Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionResultCallback callback, SuccessCallback successCallback) {
        if (activity ==null) return;
        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> notGrantedPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permissions[i]);
            }
        }

        if (notGrantedPermissions.size() == 0) {
            Toast.makeText(activity,"权限获取成功",Toast.LENGTH_SHORT).show();
            if(successCallback!=null){
                successCallback.onSuccess();
            }
        } else {
            activity.finish();
        }
    }


    /**
     * Code 100 goes to handleGrantResults; codes 0 to 2 are single-permission results, passed to
     * callback.onGranted when exactly one granted result arrived and answered with the settings
     * dialog otherwise; every other code is logged and toasted. callback must be non-null for a
     * granted code from 0 to 2.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionResultCallback callback, SuccessCallback successCallback){
        if(activity == null) return;
        Log.d(TAG,"requestPermissionsResult requestCode:"+requestCode);
        if(requestCode==100){
            handleGrantResults(activity, permissions, grantResults, callback, successCallback);
            return;
        }

        if(requestCode >=0 && requestCode < PERMISSIONS.length ){
            Log.i(TAG,"onRequestPermissionsResult requestCode:"+requestCode+",permissions:"+permissions.toString()+",grantResults:"+grantResults.toString()+",length:"+grantResults.length);
            if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,"onRequestPermissionsResult PERMISSION_GRANTED");
                callback.onGranted(requestCode);
            }else{
                Log.i(TAG,"onRequestPermissionsResult PERMISSION NOT GRANTED");
                showSettingsDialog(activity, "Result"+activity.getResources().getStringArray(R.array.permissions)[requestCode]);
            }
            return;
        }
        Log.w(TAG, "requestPermissionsResult illegal requestCode:"+requestCode);
        Toast.makeText(activity,"illegal requestCode:"+requestCode,Toast.LENGTH_SHORT).show();
    }


    /**
     * Declining through the negative button only closes the dialog, so neither a new request nor
     * the settings screen follows.
     */
    private static void showDialog(Activity activity, String msg, DialogInterface.OnClickListener okListener){
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("允许", okListener)
                .setNegativeButton("返回", null)
                .create()
                .show();
    }

}
