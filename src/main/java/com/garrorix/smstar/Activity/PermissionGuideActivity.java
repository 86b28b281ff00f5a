/*
 * Checks which runtime permissions in PERMISSIONS are still missing, asks for them with request
 * code 100, and then replaces the calling activity's content with a paged guide.
 * requestPermissions splits the missing ones with two getNoGrantedPermissions calls, requests them
 * directly or after a confirm dialog, and goes to showGuideLayout when none are missing. The
 * activity must forward its permission results to onRequestPermissionsResult, which sends code 100
 * to handleGrantResults: if every permission was granted it shows the guide, and any denial
 * finishes the activity. With PERMISSIONS empty as shown, nothing is ever missing, so
 * requestPermissions goes straight to the guide.
 */
package com.garrorix.smstar.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Guidan.PageFrameLayout;

import app.chart.color.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionGuideActivity extends AppCompatActivity {
    private static final String TAG= "c";
    interface PermissionResultCallback{
        void onGranted(int requestCode);
    }

    /**
     * Permissions this class checks; positions in this array are also the single-permission
     * request codes accepted by onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = new String[]{

    };

    static String getTag(){
        return TAG;
    }
    /**
     * Returns the not-granted permissions on one side of the rationale check: true keeps those for
     * which shouldShowRequestPermissionRationale is true, and false keeps the rest, so the two
     * calls in requestPermissions give disjoint lists. For example, missing A with a rationale and
     * missing B without one gives [A] for true and [B] for false. Granted permissions are never
     * listed, and a RuntimeException from any check returns null after a toast.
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
     * Shows the confirm dialog with message type; its positive button opens the system app-details
     * settings screen for this package, where a permission can still be granted by hand.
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
     * Picks one action: missing permissions with no rationale are requested at once; failing that,
     * those with a rationale are requested only after the user confirms a dialog naming the app;
     * with neither, the guide is shown. Both requests use code 100, so their results reach
     * handleGrantResults. A null list means a check threw, and the method stops.
     */
    public static void requestPermissions(Activity activity, PermissionResultCallback callback){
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
            showGuideLayout(activity);
        }
    }


    /**
     * Collects each grantResults entry that is not PERMISSION_GRANTED; with none it toasts success
     * and shows the guide, otherwise it finishes the activity. An empty permissions array leaves
     * the list empty and so counts as success. Both arrays are read at the same index, so
     * grantResults must be at least as long as permissions.
     */
    private static void handleGrantResults(final Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionResultCallback callback) {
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
           showGuideLayout(activity);
        } else {
            activity.finish();
        }
    }


    /**
     * Routes by request code: 100 is the batch from requestPermissions; codes from 0 to
     * PERMISSIONS.length minus one are single-permission requests whose code also indexes
     * R.array.permissions; any other code is only logged and toasted. With PERMISSIONS empty, that
     * middle range holds no codes.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionResultCallback callback){
        if(activity == null) return;
        Log.d(TAG,"requestPermissionsResult requestCode:"+requestCode);
        if(requestCode==100){
            handleGrantResults(activity, permissions, grantResults, callback);
            return;
        }

        if(requestCode >=0 && requestCode < PERMISSIONS.length ){
            Log.i(TAG,"onRequestPermissionsResult requestCode:"+requestCode+",permissions:"+permissions.toString()+",grantResults:"+grantResults.toString()+",length:"+grantResults.length);
            // Counts as granted only when exactly one result arrived and it is granted; otherwise
            // the settings dialog opens with the matching R.array.permissions entry in its
            // message.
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
     * The negative button has no listener and only closes the dialog, so declining leads to no
     * request and no settings screen.
     */
    private static void showDialog(Activity activity, String msg, DialogInterface.OnClickListener okListener){
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("允许", okListener)
                .setNegativeButton("返回", null)
                .create()
                .show();
    }


    /**
     * Replaces the whole content view with the guide layout and fills its PageFrameLayout by
     * AppSettings.getGuideType: "3" passes three page layouts, "2" passes two, each with the
     * banner_off and banner_on images, and any other value calls setUpViews. A null type makes the
     * String switch throw NullPointerException.
     */
    private static void showGuideLayout(final Activity context){
        context.setContentView(R.layout.guidanlayout);
        PageFrameLayout flOne = (PageFrameLayout) context.findViewById(R.id.contentFrameLayout);
        // flOne指定了本次向导页中每个页面的样式
        switch (AppSettings.getGuideType()) {
            case "3":
                flOne.setPages(new int[] {
                        R.layout.guide_three_page1,
                        R.layout.guide_three_page2,
                        R.layout.guide_three_page3 }, R.mipmap.banner_off, R.mipmap.banner_on);
                break;
            case "2":
                flOne.setPages(new int[] {
                                R.layout.guide_two_page1,
                                R.layout.guide_two_page2 },
                        R.mipmap.banner_off, R.mipmap.banner_on);
                break;
            default:
                flOne.setUpViews(context);
                break;
        }
    }

}
