/*
 * Stores and locates files inside an AmaCP folder under the app's private files directory.
 * CheckFileExist and SaveFile first call MakeSureDirectoryExists so the folder is present, and
 * they build the same path that GetFullLocalPathLink returns.
 */
package com.welvolia.audiolibs;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilities {
    static public final String FILE_NAME = "0.wav";
    public static final String TAG = "AmaCP";

    /**
     * Keeps the text after the last slash, so "media/clips/0.wav" gives "0.wav"; with no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    public static String GetFileNameFromURL(String aURL) {
        return aURL.substring(aURL.lastIndexOf('/') + 1, aURL.length());
    }

    public static String GetFullLocalPathLink(Context g_activity, String filename) {
        return g_activity.getFilesDir().getPath().toString() + "/AmaCP/" + filename;
    }

    public static boolean CheckFileExist(Context g_activity, String local_filename) {
        MakeSureDirectoryExists(g_activity);
        String filePath = g_activity.getFilesDir().getPath().toString() + "/AmaCP/";
        File file = new File(filePath, local_filename);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static boolean SaveFile(Context g_activity, String local_filename, byte[] bytes) {
        try {
            MakeSureDirectoryExists(g_activity);
            String filePath = g_activity.getFilesDir().getPath().toString() + "/AmaCP/";
            Log.d(TAG, "SaveFile->FilePath:" + filePath);
            File file = new File(filePath, local_filename);
            // Any older file is deleted first, so opening in append mode writes into an empty file
            // instead of adding to old bytes.
            if (file.exists() == true) {
                file.delete();
            }
            file = new File(filePath, local_filename);
            try (FileOutputStream outputStream = new FileOutputStream(file, true)) {
                outputStream.write(bytes);
                outputStream.flush();
            }
            return true;
        }
        catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException:" + e.getMessage());
        }
        catch (IOException e) {
            Log.d(TAG, "IOException:" + e.getMessage());
        }
        // Reached only when opening or writing fails; the error is logged, not thrown.
        return false;
    }

    public static void MakeSureDirectoryExists(Context g_activity) {
        File dir = new File(g_activity.getFilesDir(), "AmaCP");
        if (dir.exists() == false) {
            // mkdir creates only this one level, and it relies on the files directory already
            // existing.
            dir.mkdir();
        }
    }

    public static String GetVideoCacheFile() {
        return "ama_cp_video";
    }
}
