/*
 * Stores data as files in an AmaCP folder inside the app's internal files directory. The path
 * helpers build names for that folder. CheckFileExist and SaveFile both create the folder before
 * using it. SaveFile replaces any file of the same name and returns false instead of throwing when
 * opening or writing fails.
 */
package com.welvolia.inhouseads2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilities {
    /**
     * Used only as the log tag. The folder name "AmaCP" is written out separately in each path, so
     * changing this constant does not move any files.
     */
    public static final String TAG = "AmaCP";

    public static String GetFileNameFromURL(String url) {
        // For example, "a/b/c.mp4" gives "c.mp4". With no slash the whole string is returned, and
        // a trailing slash gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    /**
     * Builds the path string without checking that the folder or file exists. For example, a files
     * dir of /data/x/files and the name "v.mp4" give /data/x/files/AmaCP/v.mp4.
     */
    public static String GetFullLocalPathLink(Context cont, String fileName) {
        return cont.getFilesDir().getPath().toString() + "/AmaCP/" + fileName;
    }

    public static boolean CheckFileExist(Context cont, String fileName) {
        // Because of this call, a plain existence check can also create an empty AmaCP directory.
        MakeSureDirectoryExists(cont);
        String FilePath = cont.getFilesDir().getPath().toString() + "/AmaCP/";
        File file = new File(FilePath, fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static boolean SaveFile(Context cont, String fileName, byte[] data) {
        try {
            MakeSureDirectoryExists(cont);
            String FilePath = cont.getFilesDir().getPath().toString() + "/AmaCP/";
            Log.d(TAG, "SaveFile->FilePath:" + FilePath);
            File file = new File(FilePath, fileName);
            // The delete is needed because the stream below opens in append mode. Without it, the
            // new bytes would follow the old file contents.
            if (file.exists()) {
                file.delete();
            }
            // The stream is closed even if write throws, and that IOException then reaches the
            // outer catch.
            try (FileOutputStream fos = new FileOutputStream(new File(FilePath, fileName), true)) {
                fos.write(data);
                fos.flush();
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException:" + e.getMessage());
        } catch (IOException e2) {
            Log.d(TAG, "IOException:" + e2.getMessage());
        }
        return false;
    }

    /**
     * mkdir creates only the final level, which suffices because getFilesDir itself exists. Its
     * false result is ignored, so a failed create shows up later when a stream is opened.
     */
    public static void MakeSureDirectoryExists(Context ctx) {
        File folder = new File(ctx.getFilesDir(), "AmaCP");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Returns a bare file name, not a path. GetFullLocalPathLink turns it into a full location.
     */
    public static String GetVideoCacheFile() {
        return "ama_cp_video";
    }
}
