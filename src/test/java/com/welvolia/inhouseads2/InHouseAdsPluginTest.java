/*
 * Tests the plug-in's path from the game's calls to the intent that starts the ad screen. The
 * game's calls are either ActiveUnity or the single setters, followed by show requests. Loading
 * runs off the calling thread, so each test writes a config, activates, and then waits on the load
 * or on counts of numbered step messages sent to Unity. Results are read from the started intent's
 * data, the stored item index in shared preferences, counts of logged lines and events reported to
 * the backend. Plug-in state is reached through the InHouseDataHelper singleton or by reflection,
 * which ties these tests to those field and method names.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The plug-in from the game's calls to the ad screen's start, against the ad backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsPluginTest extends AdsTestBase {
    /**
     * The store link given to the variant in the reward test; it must come back as the first field
     * of the started intent's data.
     */
    private static final String MARKET = "market://details?id=com.example.a";

    /**
     * Tells which variant the plug-in has staged by stripping the backend's click prefix from
     * nextAdsItemVar.app_link. A variant named a has the link base + "click/a", so this returns
     * "a".
     */
    private String staged() {
        return InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar.app_link.replace(base + "click/", "");
    }

    @Test
    public void activeUnityLoadsTheConfigChecksTheCountryAndPreloads() throws Exception {
        // The region list contains vn, the country the backend reports for this caller, so the
        // country check passes and preloading runs.
        config(",\"region\":\"vn,th\"", item("com.example.a", variant("a", "")));
        activeUnity("ad-12-345");
        awaitLoaded();

        assertTrue(FileUtilities.CheckFileExist(game, "icon.png"));
        assertTrue(FileUtilities.CheckFileExist(game, "banner.png"));
        // The cached video must equal the served video.mp4 byte for byte, so preloading has to
        // store the whole file.
        assertArrayEquals(Files.readAllBytes(folder.resolve("video.mp4")),
                Files.readAllBytes(Paths.get(FileUtilities.GetFullLocalPathLink(game, FileUtilities.GetVideoCacheFile()))));
        assertEquals(1, count("LogEvent(CR_InHouse_CountryCanShow;country@vn)"));
        assertEquals(1, count("InHouseCrossPromotion.LogEvent(videoads_init)"));
        assertEquals(1, count("InHouseCrossPromotion.LogEvent(fulads_init)"));
    }

    @Test
    public void activeUnityWithFewerFieldsLoadsNothing() throws Exception {
        config("", item("com.example.a", variant("a", "")));
        // Six semicolon-separated fields are too few. ActiveUnity still returns 1, but nothing is
        // sent to Unity.
        assertEquals(1, InHouseAdsPlugin.ActiveUnity("ad-12-345;" + GAME + ";1.0;Game;" + base + "config.json;true"));
        assertEquals("", unity());
    }

    @Test
    public void showRewardAdsStartsTheAdScreenWithTheVariantAndReportsTheRequest() throws Exception {
        // Every option carried in the data string is set here, so the expected data below can be
        // checked field by field.
        config(",\"region\":\"vn\"", item("com.example.a", variant("a", ",\"market_link\":\"" + MARKET + "\",\"close_location\":\"top\","
                + "\"vleft\":10,\"vtop\":20,\"vright\":30,\"vbottom\":40,\"loop_video\":false,\"badge_type\":\"new\","
                + "\"banner_at_end\":true,\"time_show_close\":1.5")));
        activeUnity("ad-12-345");
        awaitLoaded();
        InHouseAdsPlugin.ShowRewardAds();

        String cache = game.getFilesDir() + "/AmaCP/";
        // In order, the fields are: store link; cached video, banner and icon paths; close
        // location; the four margins joined by commas; the loading type, cached by default; none;
        // badge; banner_at_end; time_show_close; 0; and a date. A trailing empty field follows the
        // last semicolon.
        assertEquals(MARKET + ";" + cache + "ama_cp_video;" + cache + "banner.png;" + cache + "icon.png;top;10,20,30,40;"
                + "cached;none;new;true;1.5;0;2024-02-02;", startedAd().getStringExtra("data"));
        SharedPreferences prefs = game.getSharedPreferences(InHouseAdsPlugin.PREF_AMA_PREFNAME, 0);
        // After one show of the first item the stored index is 1.
        assertEquals(1, prefs.getInt(InHouseAdsPlugin.PREF_AMA_INDEX, 0));
        assertEquals(1, count("LogEvent(CRInhouse_Impression;link@" + base + "click/a,index_update@0)"));
        assertEquals(1, count("LogEvent(Cpro_Request)"));
        // The request's fields are joined in the listed order, so each word of the expected string
        // belongs to one key, for example 14 to device_operating_system_version and vn to
        // geo_country.
        JSONObject request = awaitEvent("Cpro_Request");
        assertEquals("ad-12-345 phone Brand Model Android 14 en 127.0.0.1 user-1 vn com.example.a " + GAME,
                Stream.of("device_advertising_id", "device_category", "device_mobile_brand_name", "device_mobile_model_name",
                        "device_operating_system", "device_operating_system_version", "device_language", "ip_address", "user_id",
                        "geo_country", "event_params_received_game", "event_params_given_game")
                        .map(request::optString).collect(Collectors.joining(" ")));
    }

    @Test
    public void theSettersPathWithAConfigWithoutTypeShowsTheFirstItem() throws Exception {
        config("", item("com.example.a", variant("a", "")), item("com.example.b", variant("b", "")));
        // Deletes the type key that config writes, so this test depends on config emitting exactly
        // "type":"loop" followed by a comma.
        Files.writeString(folder.resolve("config.json"), Files.readString(folder.resolve("config.json")).replace("\"type\":\"loop\",", ""));
        // The stored index is 1 with two items, yet without a type the first item, a, is shown.
        game.getSharedPreferences(InHouseAdsPlugin.PREF_AMA_PREFNAME, 0).edit().putInt(InHouseAdsPlugin.PREF_AMA_INDEX, 1).commit();
        InHouseAdsPlugin.setContext(game);
        InHouseAdsPlugin.SetAdsId("x-31-2");
        InHouseAdsPlugin.SetCurrentBundleId(GAME);
        InHouseAdsPlugin.SetCurrentAppName("Game");
        InHouseAdsPlugin.SetCurrentVersion("1.0");
        InHouseAdsPlugin.SetLog(false);
        // InitialAds, called after the setters, starts the load from the given config URL.
        InHouseAdsPlugin.InitialAds(base + "config.json");
        awaitLoaded();
        InHouseAdsPlugin.ShowIntertitialAds();

        assertTrue(startedAd().getStringExtra("data").startsWith(base + "click/a;"));
        JSONObject request = awaitEvent("Cpro_Request");
        // On the setter path the reported OS version is an empty string, unlike the 14 of the
        // ActiveUnity path.
        assertEquals("", request.getString("device_operating_system_version"));
    }

    @Test
    public void aCountryOutsideTheRegionShowsNothing() throws Exception {
        // The backend places this caller in vn, outside the th region. Loading stops at the
        // country check, and each kind of request logs its own error event.
        config(",\"region\":\"th\"", item("com.example.a", variant("a", "")));
        activeUnity("ad-12-345");
        awaitUnity("CR_InHouse_CountryNotShow;country@vn", 1);
        InHouseAdsPlugin.ShowRewardAds();
        assertNull(startedAd());
        assertEquals(1, count("LogEvent(videoads_error)"));
        InHouseAdsPlugin.ShowIntertitialAds();
        assertEquals(1, count("LogEvent(fullads_error)"));
    }

    @Test
    public void anIdAboveTheRollOutStaysUnusedUntilTheIndexUpdateChanges() throws Exception {
        String item = item("com.example.a", variant("a", ""));
        // Roll-out 50 leaves this id unused. Raising roll_out to 100 with the same index_update
        // still gives not-use, and only index_update 2 activates it.
        config(",\"roll_out\":50,\"index_update\":1", item);
        activeUnity("ad-73-000");
        awaitUnity("CRInHouseNotUse_Config", 1);
        config(",\"roll_out\":100,\"index_update\":1", item);
        activeUnity("ad-73-000");
        awaitUnity("CRInHouseNotUse_Config", 2);
        config(",\"roll_out\":100,\"index_update\":2", item);
        activeUnity("ad-73-000");
        awaitUnity("CRInhouseActive_Config", 1);
    }

    @Test
    public void capsBlockASecondShowWithinCapsSeconds() throws Exception {
        // The cap is 3600 seconds of type seconds, where the default caps_type is session.
        config(",\"caps\":3600,\"caps_type\":\"seconds\"", item("com.example.a", variant("a", "")));
        activeUnity("ad-12-345");
        awaitLoaded();
        InHouseAdsPlugin.ShowRewardAds();
        ActivityController<InHouseAdsActivity> ad = Robolectric.buildActivity(InHouseAdsActivity.class, startedAd()).setup();
        ad.get().OnClose();
        ad.pause().stop().destroy();
        InHouseAdsPlugin.ShowRewardAds();
        // Waiting for the third step-4 message makes sure the second request's config processing
        // has finished. Only then is the next request checked against the cap, and it must start
        // no ad.
        awaitUnity("CRInhouse_Step4_ProcessInHouseConfig", 3);
        InHouseAdsPlugin.ShowRewardAds();
        assertNull(startedAd());
    }

    @Test
    public void installedGamesAndTheGameItselfAreNotPromoted() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installing the package through the package manager shadow makes the plug-in treat it as
        // installed.
        shadowOf(game.getPackageManager()).installPackage(installed);
        // The only items are the game itself and an installed app, so filtering leaves nothing and
        // the reward request fails.
        config("", item(GAME, variant("own", "")), item("com.example.installed", variant("installed", "")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step6_FillterAds", 1);
        InHouseAdsPlugin.ShowRewardAds();
        assertEquals(1, count("LogEvent(videoads_error)"));

        // Adding a third item that is not installed makes filtering stage b.
        config("", item(GAME, variant("own", "")), item("com.example.installed", variant("installed", "")),
                item("com.example.b", variant("b", "")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step7_PreloadData", 1);
        assertEquals("b", staged());
    }

    @Test
    public void loopTypesWrapTheStoredItemIndex() throws Exception {
        String[] items = {item("com.example.a", variant("a", "")), item("com.example.b", variant("b", "")),
                item("com.example.c", variant("c", "")), item("com.example.d", variant("d", ""))};
        // Each row is a type and the expected pick, with the stored index set to 3 among four
        // items. Under loop the fourth item, d, is picked, while loop3 and once both give the
        // first item, a.
        String[][] typeAndPick = {{"loop3", "a"}, {"loop", "d"}, {"once", "a"}};
        for (int run = 0; run < typeAndPick.length; run++) {
            // The index is reset before each run, so every type starts from the same stored value.
            game.getSharedPreferences(InHouseAdsPlugin.PREF_AMA_PREFNAME, 0).edit().putInt(InHouseAdsPlugin.PREF_AMA_INDEX, 3).commit();
            config(",\"type\":\"" + typeAndPick[run][0] + "\"", items);
            activeUnity("ad-12-345");
            // Messages from earlier runs stay counted, so run + 1 waits for this run's own
            // preload.
            awaitUnity("CRInhouse_Step7_PreloadData", run + 1);
            assertEquals(typeAndPick[run][0], typeAndPick[run][1], staged());
        }
    }

    @Test
    public void aVariantForTheCountryWinsOverOthers() throws Exception {
        // The vn variant lists vn in th,vn, so it is picked although others comes first. In the
        // second config no variant names vn, and others is taken over th.
        config("", item("com.example.a", variant("others", ",\"region_ads\":\"others\""),
                variant("vn", ",\"region_ads\":\"th,vn\""), variant("th", ",\"region_ads\":\"th\"")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step7_PreloadData", 1);
        assertEquals("vn", staged());

        config("", item("com.example.a", variant("th", ",\"region_ads\":\"th\""), variant("others", ",\"region_ads\":\"others\"")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step7_PreloadData", 2);
        assertEquals("others", staged());
    }

    @Test
    public void theVariantPickIsWeightedByRollOut() throws Exception {
        // With roll-outs of 20, 80 and 0, a should come up about 40 times in 200 picks; the 15 to
        // 70 bound leaves room for chance. c, at 0, must never be picked.
        config("", item("com.example.a", variant("a", ",\"roll_out\":20"), variant("b", ",\"roll_out\":80"),
                variant("c", ",\"roll_out\":0")));
        activeUnity("ad-12-345");
        awaitLoaded();
        int a = 0;
        for (int pick = 0; pick < 200; pick++) {
            // Calls the private ProcessingFilterCrossAds directly, so only the pick repeats,
            // without a reload.
            ReflectionHelpers.callInstanceMethod(InHouseAdsPlugin.getInstance(), "ProcessingFilterCrossAds");
            a += staged().equals("a") ? 1 : 0;
            assertFalse(staged().equals("c"));
        }
        assertTrue("a picked " + a + " times in 200", a >= 15 && a <= 70);
    }

    @Test
    public void aRequestPastTimeWaitAdsFails() throws Exception {
        // With time_wait_ads at -1, a request is past its limit from the start, so both kinds fail
        // and start no ad.
        config(",\"time_wait_ads\":-1", item("com.example.a", variant("a", "")));
        activeUnity("ad-12-345");
        awaitLoaded();
        InHouseAdsPlugin.ShowRewardAds();
        InHouseAdsPlugin.ShowIntertitialAds();
        assertNull(startedAd());
        assertEquals(1, count("LogEvent(videoads_error)"));
        assertEquals(1, count("LogEvent(fullads_error)"));
    }

    @Test
    public void cachedWaitsTimeWaitVideoForAMissingVideoEvenWithAnEarlierVideoCached() throws Exception {
        // An earlier one-byte video already sits in the cache file. The test shows that it does
        // not count as the new variant's video.
        FileUtilities.SaveFile(game, FileUtilities.GetVideoCacheFile(), new byte[]{1});
        config(",\"time_wait_video\":2", item("com.example.a", variant("a", ",\"video_link\":\"@missing.mp4\",\"loading_type\":\"cached\"")));
        activeUnity("ad-12-345");
        await("banner", () -> ReflectionHelpers.<Boolean>getField(InHouseAdsPlugin.getInstance(), "isLoadImageCrossSuccess"));
        boolean[] videoTried = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the flag is set only after the
        // tasks queued before it, the video's download among them, have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> videoTried[0] = true);
        await("the video's download", () -> videoTried[0]);
        ShadowLooper.idleMainLooper();
        // The request waits for the video instead of failing or showing at once. After
        // time_wait_video, 2 seconds of simulated time, the ad starts anyway.
        InHouseAdsPlugin.ShowRewardAds();
        assertNull(startedAd());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(startedAd());
    }

    @Test
    public void cachedWithNeitherBannerNorVideoFailsEachRequest() throws Exception {
        // With both banner and video missing, a cached request has nothing to show, and each of
        // the two requests logs its own error.
        config("", item("com.example.a", variant("a", ",\"image_link\":\"@missing.png\",\"video_link\":\"@missing.mp4\",\"loading_type\":\"cached\"")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step7_PreloadData", 1);
        InHouseAdsPlugin.ShowRewardAds();
        InHouseAdsPlugin.ShowRewardAds();
        assertNull(startedAd());
        assertEquals(2, count("LogEvent(videoads_error)"));
    }

    @Test
    public void streamingShowsAtOnceWithTheRemoteLinks() throws Exception {
        config("", item("com.example.a", variant("a", ",\"loading_type\":\"streaming\"")));
        activeUnity("ad-12-345");
        awaitUnity("CRInhouse_Step7_PreloadData", 1);
        InHouseAdsPlugin.ShowRewardAds();
        // Streaming passes the backend URLs of the click link, video, banner and icon in place of
        // local cache paths.
        assertTrue(startedAd().getStringExtra("data").startsWith(base + "click/a;" + base + "video.mp4;" + base + "banner.png;" + base + "icon.png;"));
    }
}
