/*
 * Checks and requests storage write permission. Callers use the static checkPermission test to
 * decide whether to show this screen. The activity collects the permissions still missing,
 * requests them, and reports the user's answer through the static listener with onAllow or onDeny
 * before closing.
 */
package com.iqiyi.sdk.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selnorio.plugin.utils.GameLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered") public class PermissionCheckActivity extends FragmentActivity {

    /**
     * Request code passed to requestPermissions and matched when the result arrives.
     */
    private static final int requestPermission = 0x6E;
    
    private static String[] permissionGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private List<String> unauthorionGroup = new ArrayList<>();

    /**
     * Static, so it must be set before the activity starts; when it is null, the result is
     * dropped.
     */
    private static GamePlatformCheckPermissionListener permissionListener;

    public static void setPermissionListener(GamePlatformCheckPermissionListener permissionListener){
        PermissionCheckActivity.permissionListener = permissionListener;
    }

    /**
     * 权限校验
     * @param activity
     * @return true:已授权 false：未授权
     */
    public static boolean checkPermission(Activity activity) {

        // Any single permission not granted makes the whole check false.
        boolean isPermission = true;

        for (String permessionItem : permissionGroup) {
            int permission = ContextCompat.checkSelfPermission(activity, permessionItem);
            if (permission != PackageManager.PERMISSION_GRANTED)
                isPermission = false;
        }

        return isPermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取权限数组
        getUnAuthorizePermission(this);

        //判断是否开启权限
        if (unauthorionGroup.size() > 0) {
            ActivityCompat.requestPermissions(this, unauthorionGroup.toArray(new String[unauthorionGroup.size()]), requestPermission);
        } else {
            //已授权，执行后续回调
            if(null != permissionListener)
                permissionListener.onAllow();

            // If everything was already granted, the screen reports onAllow and closes at once.
            finish();
        }
    }

    /**
     * 获取未授权的权限
     * @param activity
     */
    private void getUnAuthorizePermission(Activity activity) {

        for (String permessionItem : permissionGroup) {

            int permission = ContextCompat.checkSelfPermission(activity, permessionItem);
            if (permission != PackageManager.PERMISSION_GRANTED){
                unauthorionGroup.add(permessionItem);
            }
        }

    }

    @SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        // Results for other request codes are ignored, and the activity stays open.
        if(requestPermission == requestCode){
            //判断返回权限是否授权
            boolean isAllow = false;
            // Each requested permission must appear in the results with a grant, and the first
            // denial stops both loops. An empty result array, as when the request is cancelled,
            // leaves isAllow false and leads to onDeny.
            for (String item :unauthorionGroup)
            {
                for (int i = 0 ; i< permissions.length; i++){
                    GameLog.log_d("permission : " + permissions[i]);
                    if(TextUtils.equals(item,permissions[i])){
                        int grant= grantResults[i];
                        if(grant != PackageManager.PERMISSION_GRANTED){
                            isAllow = false;
                            break;
                        }else
                            isAllow = true;
                    }
                }

                if(!isAllow)
                    break;
            }

            if(isAllow){
                //已授权，执行后续回调
                if(null != permissionListener)
                    permissionListener.onAllow();
            }else{
                //未授权，执行后续回调
                if(null != permissionListener)
                    permissionListener.onDeny();
            }

            // Closes after either outcome, so each launch reports at most one answer.
            finish();
        }

    }


}
