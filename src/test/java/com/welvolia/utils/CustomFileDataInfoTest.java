/*
 * Tests the static ...FromUnity helpers of CustomFileDataInfo against a fresh Robolectric activity
 * set as UnityPlayer.currentActivity before each test. File info comes back as one string of four
 * semicolon-separated fields: found, path, offset and length. The permission check gives 1 when
 * granted, -2 when a rationale should be shown and -1 otherwise.
 */
package com.welvolia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Unity helpers through their ...FromUnity forms on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class CustomFileDataInfoTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helpers are called with no context argument, so this static field must point at the
        // activity before any test runs.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void fileInfoLocatesTheAssetInsideTheApk() throws Exception {
        byte[] asset;
        try (InputStream in = activity.getAssets().open("0.wav")) {
            asset = in.readAllBytes();
        }
        // For an asset the path is the APK and the offset is where the asset's bytes begin. The
        // test compares raw APK bytes with the asset's content, so the asset must be stored
        // uncompressed.
        String[] info = CustomFileDataInfo.GetFileInfoFromUnity("0.wav", true, activity.getPackageName()).split(";");

        assertEquals("true", info[0]);
        assertEquals(asset.length, Long.parseLong(info[3]));
        byte[] inApk = new byte[asset.length];
        try (RandomAccessFile apk = new RandomAccessFile(info[1], "r")) {
            apk.seek(Long.parseLong(info[2]));
            apk.readFully(inApk);
        }
        assertArrayEquals(asset, inApk);
        // A missing asset gives found false, an empty path and zero offset and length, not an
        // exception.
        assertEquals("false;;0;0", CustomFileDataInfo.GetFileInfoFromUnity("missing.wav", true, activity.getPackageName()));
    }

    @Test
    public void fileInfoOfAFileGivesItsLength() throws Exception {
        File file = new File(activity.getCacheDir(), "data.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        // For a plain file the offset is 0 and the length is the file size, 5 bytes here.
        assertEquals("true;" + file.getPath() + ";0;5", CustomFileDataInfo.GetFileInfoFromUnity(file.getPath(), false, ""));
    }

    @Test
    public void checkPermissionTellsGrantedAskAgainAndDenied() {
        // Not granted with no rationale gives -1, and setting the rationale flag turns it into -2.
        // Once granted the result is 1, whatever the flag says.
        assertEquals(-1, CustomFileDataInfo.CheckPermissionFromUnity(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals(-2, CustomFileDataInfo.CheckPermissionFromUnity(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, CustomFileDataInfo.CheckPermissionFromUnity(Manifest.permission.CAMERA));
    }

    @Test
    public void requestPermissionAsksForEachOfTheList() {
        // The semicolon-separated list becomes one request for both permissions, made with request
        // code 0.
        CustomFileDataInfo.RequestPermissionFromUnity(Manifest.permission.CAMERA + ";" + Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(0, request.requestCode);
    }

    @Test
    public void openAppInfoStartsThisAppsSettingsPage() {
        CustomFileDataInfo.OpenAppInfoFromUnity();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app through a package: URI built from its package
        // name.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void pathsAndSdkLevel() {
        assertEquals(activity.getCacheDir().getAbsolutePath(), CustomFileDataInfo.GetTempolaryCachePathFromUnity());
        // Only the ending of the external path is checked, since its root is not fixed by the
        // test.
        String music = CustomFileDataInfo.GetFullExternalPathFromUnity(Environment.DIRECTORY_MUSIC);
        assertTrue(music, music.endsWith("/" + Environment.DIRECTORY_MUSIC));
        // The returned level must equal the SDK level these tests run under, 35.
        assertEquals(35, CustomFileDataInfo.GetCurrentSDKVersion());
    }
}
