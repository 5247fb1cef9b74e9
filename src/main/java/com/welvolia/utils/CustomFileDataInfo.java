/*
 * Static helpers called from Unity: each FromUnity method takes UnityPlayer.currentActivity and
 * forwards to an overload that accepts a Context. They report where a file's bytes lie, check and
 * request runtime permissions, open the app's settings page, and return the cache directory, a
 * public external directory and the API level. Results come back as strings or int codes, and
 * several methods swallow failures into a fallback value.
 */
package com.welvolia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class CustomFileDataInfo {
    public static String GetFileInfoFromUnity(String resourceName, boolean isFromAssets, String package_name){
        return GetFileInfo(UnityPlayer.currentActivity,resourceName,isFromAssets,package_name);
    }

    /**
     * Returns "true;path;offset;length" for Unity to split on ';', or "false;;0;0" when an
     * exception is thrown. For an asset, path is the APK, and offset and length locate the asset's
     * bytes inside it. The asset opened is the one named by resourceName.
     */
    public static String GetFileInfo(Context con, String resourceName, boolean isFromAssets,String package_name){
        try{
            String filePath = resourceName;
            long length = 0;
            long startOffset = 0;

            // Example: an asset stored uncompressed at byte 4096 of the APK with 20000 bytes gives
            // "true;<apk path>;4096;20000". openFd throws for a compressed asset, which lands in
            // the outer catch.
            if(isFromAssets){
                AssetFileDescriptor assetFileDescriptor = con.getAssets().openFd(resourceName);
                length = (int) assetFileDescriptor.getLength();
                startOffset = (int) assetFileDescriptor.getStartOffset();
                filePath = con.getPackageResourcePath();
                try {
                    // Only the numbers are needed after this point; a failure to close is logged
                    // and the result is still returned.
                    assetFileDescriptor.getParcelFileDescriptor().close();
                } catch (IOException e) {
                    Log.e("Unity", " GetFileInfo Exception:"+  e.getMessage());
                }
            }
            else {
                // For a plain file the path is returned as given with offset 0; File.length()
                // gives 0 for a missing file, so that case still reports true with length 0.
                File tFile = new File(filePath);
                length = (int) tFile.length();
            }

            return "true;"+filePath+";"+startOffset+";"+length;
        }
        catch (Exception err){
            Log.e("Unity", "GetFileInfo Exception2:"+  err.getMessage());
        }
        return  "false;;0;0" ;
    }

    public static int CheckPermissionFromUnity(String permission){
        return CheckPermission(UnityPlayer.currentActivity, UnityPlayer.currentActivity,permission);
    }
    public static int CheckPermission(Context con, Activity activity,String permission){
        try{

            int checkPermission = ContextCompat.checkSelfPermission(con, permission);
            // Codes: 1 granted; -2 when the rationale check is true or any call throws; -1 when
            // not granted and no rationale is due, which covers both never asked and denied for
            // good.
            if(checkPermission == PackageManager.PERMISSION_GRANTED)
                return 1;


            // true when the user denied the request before and may still be asked again
            boolean shouldShowRequestPermissionRationale  = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if(shouldShowRequestPermissionRationale)
                return -2;
            else
                return -1;

        }
        catch (Exception ef){
        }
        return -2;
    }
    public static void OpenAppInfoFromUnity(){
        OpenAppInfo(UnityPlayer.currentActivity);
    }

    public static void OpenAppInfo(Context con){
        final String packageName = con.getPackageName() ;
        final Intent i = new Intent() ;
        i.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS ) ;
        // A package:<name> URI opens this app's system settings page, where permissions refused
        // for good can still be granted.
        i.setData( Uri.fromParts( "package", packageName, null ) ) ;
        con.startActivity( i ) ;
    }
    public static void RequestPermissionFromUnity(String permission){
        Log.e("Unity Java","AAA RequestPermissionFromUnity"+permission);
        try{
            // "android.permission.CAMERA;android.permission.RECORD_AUDIO" becomes two entries;
            // split drops trailing empty strings, so ";" alone yields none and no request is made.
            String[] permissions = permission.split(";");
            if(permissions.length>0)
                RequestPermission(UnityPlayer.currentActivity,UnityPlayer.currentActivity,permissions);
        }
        catch (Exception err){

        }
    }
    public static void RequestPermission(Context con, Activity activity,String[] permissions){
        // Request code 0 identifies this request in the activity's onRequestPermissionsResult
        // callback; the outcome is not returned here.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }
    public static String GetTempolaryCachePathFromUnity(){
        return GetTempolaryCachePath(UnityPlayer.currentActivity);
    }
    public static String GetTempolaryCachePath(Context con){
        return con.getCacheDir().getAbsolutePath();
    }
    public static String GetFullExternalPathFromUnity(String typeName){
        return GetFullExternalPath(UnityPlayer.currentActivity,typeName);
    }
    public static String GetFullExternalPath(Context con, String  typeName){
        String path = "";
        try {
            File tFilePath = Environment.getExternalStoragePublicDirectory(typeName);
            path =  tFilePath.getAbsolutePath();
        }
        catch (Exception err){

        }
        // Stays empty when getExternalStoragePublicDirectory throws, so an empty string signals
        // failure.
        return path;
    }

    public static int GetCurrentSDKVersion(){
        return Build.VERSION.SDK_INT;
    }
}
