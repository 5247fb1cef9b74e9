/*
 * Prepares the game side of every cross-promotion test. Before each test it resets static plug-in
 * state and serves a temporary folder of assets over HTTP through AdsBackend. It also fixes the
 * media length, makes a resumed activity Unity's current activity, and captures standard output.
 * Subclasses write the config with config(), item() and variant(), start the plug-in with
 * activeUnity(), then wait with await() and its helpers, which run the main looper while polling.
 * Results are read back from the captured Unity messages, the backend's events.log, and the
 * intents the game activity started.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import adsbackend.AdsBackend;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's side of the cross-promotion tests: the ad backend stand-in on a free port of this
 * machine, serving a config that the test writes, the game's activity, and Unity's messages.
 */
public abstract class AdsTestBase {
    /**
     * The bundle id the game reports as its own in activeUnity.
     */
    static final String GAME = "com.welvolia.game";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    Path folder;
    HttpServer backend;
    String base;
    Activity game;

    @Before
    public void startHost() throws Exception {
        // Static fields survive between tests in one JVM. Clearing them gives each test a fresh
        // plug-in, no cached init data and no ad callback.
        InHouseAdsPlugin.s_instance = null;
        InHouseDataHelper.initInHouseData = null;
        InHouseAdsActivity.amaActionCallback = null;
        ReflectionHelpers.setStaticField(InHouseAdsPlugin.class, "deviceOperatingSystem", "");
        folder = temp.getRoot().toPath();
        // Maps the client address the backend will see to a country code for its lookup.
        Files.writeString(folder.resolve("countries.txt"), "127.0.0.1 VN\n");
        ImageIO.write(new BufferedImage(900, 332, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("icon.png").toFile());
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("banner.png").toFile());
        Files.write(folder.resolve("video.mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        backend = AdsBackend.start(0, folder);
        base = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        // Set before the activity exists, so any player prepared later gets a 5000 ms length.
        media(5000);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Redirected last, so setup output still goes to the real console.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void stopHost() {
        System.setOut(stdout);
        // Stops at once, with no grace period for open exchanges.
        backend.stop(0);
    }

    static void media(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * One cross_items entry whose app name and bundle id are both the given bundle, holding the
     * given variant objects.
     */
    static String item(String bundle, String... variants) {
        return "{\"app_name\":\"" + bundle + "\",\"bundle_id\":\"" + bundle + "\",\"cross_game_created_date\":\"2024-01-01\","
                + "\"variants\":[" + String.join(",", variants) + "]}";
    }

    /** A cached variant whose app link names it; extra adds or overrides keys. */
    static String variant(String name, String extra) {
        // extra must begin with a comma, since it is added after the last key.
        return "{\"app_link\":\"@click/" + name + "\",\"image_link\":\"@banner.png\",\"icon_link_v2\":\"@icon.png\","
                + "\"video_link\":\"@video.mp4\",\"created_ads_date\":\"2024-02-02\"" + extra + "}";
    }

    /** Writes config.json; '@' stands for the backend's address. */
    void config(String top, String... items) throws Exception {
        // Every @ in the whole text is replaced, in top and items as well. So server_link becomes
        // base, and check_ip_link becomes base followed by geoip.
        Files.writeString(folder.resolve("config.json"), ("{\"type\":\"loop\",\"server_link\":\"@\",\"check_ip_link\":\"@geoip\"" + top
                + ",\"cross_items\":[" + String.join(",", items) + "]}").replace("@", base));
    }

    /** The game's call, with all 14 fields. */
    void activeUnity(String adsId) {
        // The ads id is the first of the semicolon-separated fields and the config URL the fifth,
        // built from base.
        InHouseAdsPlugin.ActiveUnity(adsId + ";" + GAME + ";1.0;Game;" + base + "config.json;true;phone;Brand;Model;"
                + "Android 14;en;127.0.0.1;user-1;US");
    }

    String unity() {
        return unity.toString();
    }

    int count(String text) {
        // Splits with limit -1, so an occurrence at the very end still counts.
        return unity().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** Runs the main looper, as Android does, until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for at most 15 s, running the main looper before each check so
        // callbacks posted by background work get delivered. On timeout it fails, naming what it
        // waited for.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    void awaitUnity(String message, int times) throws InterruptedException {
        // Waits until Unity has received at least that many LogEvent messages with exactly this
        // argument.
        await(message, () -> count("InHouseCrossPromotion.LogEvent(" + message + ")") >= times);
    }

    /** Waits until the variant's icon, banner and video are pre-loaded. */
    void awaitLoaded() throws InterruptedException {
        InHouseAdsPlugin plugin = InHouseAdsPlugin.getInstance();
        // Reads the plug-in's private success flags, and all three must be true.
        await("pre-loading", () -> ReflectionHelpers.<Boolean>getField(plugin, "isLoadIconCrossSuccess")
                && ReflectionHelpers.<Boolean>getField(plugin, "isLoadImageCrossSuccess")
                && ReflectionHelpers.<Boolean>getField(plugin, "isLoadVideoCrossSuccess"));
    }

    /** The events posted to server_link + initEvent, and other posts as {"post": path}. */
    List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        Path log = folder.resolve("events.log");
        // Until the backend logs anything the file is absent and the list is empty. Each line is a
        // path, a space, then the body.
        for (String line : Files.exists(log) ? Files.readAllLines(log) : List.<String>of()) {
            String[] parts = line.split(" ", 2);
            events.add(parts[0].equals("/initEvent") ? new JSONObject(parts[1]) : new JSONObject().put("post", parts[0]));
        }
        return events;
    }

    /** Waits for the first event or post of that name, and returns it. */
    JSONObject awaitEvent(String name) throws Exception {
        // A one-slot array lets the lambda hand the match back.
        JSONObject[] found = new JSONObject[1];
        await(name, () -> {
            try {
                found[0] = events().stream().filter(e -> e.optString("event_name").equals(name) || e.optString("post").equals(name))
                        .findFirst().orElse(null);
                return found[0] != null;
            } catch (Exception e) {
                // await takes a BooleanSupplier, which cannot throw checked exceptions, so they
                // are rethrown as test failures.
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    /** The ad screen that the plug-in asked Android to start, or null. */
    Intent startedAd() {
        // Consumes the intent, so a second call sees the next started activity or null.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Any activity the game started must be the ad screen.
        assertTrue(intent == null || intent.getComponent().getClassName().equals(InHouseAdsActivity.class.getName()));
        return intent;
    }
}
