/*
 * Drives the ad screen activity under Robolectric, starting it the way the plug-in does. Each test
 * configures one promoted item with a single variant whose extra JSON keys come from the test,
 * activates the plug-in, asks for a rewarded or interstitial ad, and builds the activity from the
 * intent the plug-in started. Views are checked by visibility after the main looper's clock is
 * advanced, so delays such as the close button's are measured in simulated time. Tests that need
 * other variant settings restart the screen from a copy of the shown intent with one field of its
 * semicolon-separated data replaced, instead of loading a new config.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The ad screen as the plug-in starts it, against the ad backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsActivityTest extends AdsTestBase {
    /**
     * The intent the plug-in started in show; shownWith copies it, so show must run before any
     * restart with changed data.
     */
    private Intent shown;
    /**
     * The activity built most recently by start; visibility and every view lookup in the tests
     * read this one, so after a restart the earlier screen is no longer checked.
     */
    private InHouseAdsActivity ad;

    /**
     * Runs the whole chain up to a shown ad. Callers pass variantKeys as either an empty string or
     * text starting with a comma, so it can follow the variant's own keys. The rewarded flag
     * chooses ShowRewardAds over ShowIntertitialAds.
     */
    private ActivityController<InHouseAdsActivity> show(boolean rewarded, String variantKeys) throws Exception {
        config("", item("com.example.a", variant("a", variantKeys)));
        activeUnity("ad-12-345");
        // The show request comes only after the load has been awaited, so startedAd has an intent
        // to return.
        awaitLoaded();
        if (rewarded) {
            InHouseAdsPlugin.ShowRewardAds();
        } else {
            InHouseAdsPlugin.ShowIntertitialAds();
        }
        shown = startedAd();
        return start(shown);
    }

    private ActivityController<InHouseAdsActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and timers
        // exist when start returns.
        ActivityController<InHouseAdsActivity> controller = Robolectric.buildActivity(InHouseAdsActivity.class, intent).setup();
        ad = controller.get();
        return controller;
    }

    /** The shown intent with one field of its data replaced. */
    private Intent shownWith(int field, String value) {
        // The -1 limit keeps trailing empty fields, so the join rebuilds a string with as many
        // fields as before. For example "a;;b;" splits into four parts here, while a plain split
        // would drop the last one and give three.
        String[] fields = shown.getStringExtra("data").split(";", -1);
        fields[field] = value;
        // The copy keeps the component and the other extras, so only the data differs from what
        // the plug-in sent.
        return new Intent(shown).putExtra("data", String.join(";", fields));
    }

    private int visibility(int id) {
        return ad.findViewById(id).getVisibility();
    }

    @Test
    public void theCloseButtonShowsTopOrBottomAfterItsDelay() throws Exception {
        // Field 4 of the data is the close location, which is why the restart below sets it to
        // bottom; the close delay is 2 seconds.
        show(false, ",\"close_location\":\"top\",\"time_show_close\":2");
        assertEquals(View.INVISIBLE, visibility(R.id.buttonCloseTop));
        // The close button is INVISIBLE, not GONE, until the simulated clock has moved by the
        // whole delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.buttonCloseTop));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonCloseBottom));
        ad.findViewById(R.id.buttonCloseTop).performClick();
        assertTrue(ad.isFinishing());
        // One close logs both the generic interstitial close and an event carrying variant a's
        // click link and index_update 0.
        assertEquals(1, count("LogEvent(fullads_close)"));
        assertEquals(1, count("LogEvent(CRInhouse_Closed;link@" + base + "click/a,index_update@0)"));

        // Only field 4 changes here, so the same 2-second delay applies to the bottom button.
        start(shownWith(4, "bottom"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, visibility(R.id.buttonCloseTop));
        assertEquals(View.VISIBLE, visibility(R.id.buttonCloseBottom));
    }

    @Test
    public void aRewardedAdKeepsItsCloseButtonUntilTheEndAtNinetyPercentEvenWithABusyMainThread() throws Exception {
        media(1000);
        ActivityController<InHouseAdsActivity> controller = show(true, ",\"close_location\":\"bottom\"");
        assertEquals(View.INVISIBLE, visibility(R.id.buttonCloseBottom));
        assertEquals(View.VISIBLE, visibility(R.id.InfoAdNetworkTop));
        // the game's main thread stays busy (no looper idling) until the bar has passed 90 %
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent < 100; ) {
            // Sleeping leaves the main looper untouched, so only work on other threads can raise
            // Ads_Process_Percent during this loop. The loop stops at 100 or after 5 seconds.
            Thread.sleep(5);
        }
        // One idle then runs the UI work queued meanwhile. After it the bottom close button must
        // be visible and the bar at 90 or more.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(R.id.buttonCloseBottom));
        assertTrue(((android.widget.ProgressBar) ad.findViewById(R.id.progressBar)).getProgress() >= 90);
        // The end event is logged once, and the view-time event must also reach the backend.
        assertEquals(1, count("LogEvent(videoads_end)"));
        awaitEvent("videoads_10sview");

        ad.findViewById(R.id.buttonCloseBottom).performClick();
        assertEquals(1, count("LogEvent(videoads_close)"));
        // Once the screen is destroyed, a new reward request must start loading again. This shows
        // as the second loading-start message sent to Unity.
        controller.pause().stop().destroy();
        InHouseAdsPlugin.ShowRewardAds();
        awaitUnity("CRInhouse_Step1_LoadingConfigStart", 2);
    }

    @Test
    public void aSecondReadyStateAfterPauseAndResumeKeepsOneProgressBar() throws Exception {
        media(2000000);
        ActivityController<InHouseAdsActivity> controller = show(false, "").pause().resume();
        // The 300 ms of real time gives background progress work the chance to run after pause and
        // resume. progressStatus, read by reflection, must still be 1.
        Thread.sleep(300);
        assertEquals(1, (int) ReflectionHelpers.getField(ad, "progressStatus"));
        controller.pause().stop().destroy();
    }

    @Test
    public void anAdClosedBeforeItsEndSendsNoEndEvent() throws Exception {
        media(2000);
        ActivityController<InHouseAdsActivity> controller = show(false, "");
        // OnClose is called directly, so no close-button delay has to pass first.
        ad.OnClose();
        controller.pause().stop().destroy();
        // For 2.5 seconds of real time the main looper is idled every 5 ms. Work left posted by
        // the closed ad therefore gets to run, which gives meaning to the zero count of
        // fullads_end below.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, count("LogEvent(fullads_close)"));
        assertEquals(0, count("LogEvent(fullads_end)"));
    }

    @Test
    public void theScreenShowsTheIconBannerAndBadgeOfTheVariant() throws Exception {
        show(false, ",\"badge_type\":\"new\"");
        // a 900x332 icon is twice as high as the 900x166 one that has 60dp
        assertEquals(120, ad.findViewById(R.id.iconarea).getLayoutParams().height);
        assertEquals(60, ((BitmapDrawable) ad.findViewById(R.id.background).getBackground()).getBitmap().getWidth());
        // Badges and names are paired by index: new maps to type2, best to type3 and hot to type1,
        // so the drawable numbers do not follow the list order.
        int[] badges = {R.drawable.type2, R.drawable.type3, R.drawable.type1};
        String[] names = {"new", "best", "hot"};
        for (int i = 0; i < names.length; i++) {
            // Field 8 of the data is the badge type; the assertion message names the badge under
            // test.
            start(shownWith(8, names[i]));
            assertEquals(names[i], badges[i], shadowOf(ad.findViewById(R.id.tagType).getBackground()).getCreatedFromResId());
        }
        // An empty badge hides the tag as INVISIBLE, which keeps its layout space.
        start(shownWith(8, ""));
        assertEquals(View.INVISIBLE, visibility(R.id.tagType));
    }

    @Test
    public void aVideoEndingWithBannerAtEndShowsTheBannerThenTheTopClose() throws Exception {
        // With banner_at_end true and loop_video false, the video plays once and the banner takes
        // its place at the end.
        ActivityController<InHouseAdsActivity> controller = show(false, ",\"banner_at_end\":true,\"loop_video\":false");
        assertEquals(View.VISIBLE, visibility(R.id.player_view));
        assertEquals(View.INVISIBLE, visibility(R.id.InfoAdNetworkBottom));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The MediaPlayer is reached through the private fields player and media by reflection, so
        // renaming either field breaks this test.
        MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "player"), "media");
        controller.pause();
        int paused = media.getCurrentPosition();
        assertEquals(false, media.isPlaying());
        media.seekTo(0); // as if the system had moved it while paused
        controller.resume();
        assertEquals(true, media.isPlaying());
        // Resuming must restore the position saved at pause, undoing the seek to 0.
        assertEquals(paused, media.getCurrentPosition());

        // After the video's end the video and icon hide and the bottom info shows, while the
        // bottom close button stays hidden.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, visibility(R.id.player_view));
        assertEquals(View.INVISIBLE, visibility(R.id.iconarea));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonCloseBottom));
        assertEquals(View.VISIBLE, visibility(R.id.InfoAdNetworkBottom));
        // The top close button appears only after 3 more simulated seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.buttonCloseTop));
    }

    @Test
    public void infoAndStoreClicksOpenTheirLinks() throws Exception {
        // The variant supplies the market link, and the store click must open exactly it; the info
        // button opens a fixed page instead.
        String market = "market://details?id=com.example.a";
        show(false, ",\"market_link\":\"" + market + "\"");
        ad.findViewById(R.id.InfoAdNetworkBottom).performClick();
        // Activities opened from the ad are read through the shadow of game.
        assertEquals("https://company.example/", shadowOf(game).getNextStartedActivity().getDataString());

        ad.findViewById(R.id.background).performClick();
        assertEquals(market, shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(1, count("LogEvent(fullads_click)"));
        assertEquals(1, count("LogEvent(CRInhouse_Click;link@" + base + "click/a,index_update@0)"));
        // A store click logs locally, finishes the screen and then reports the click to the
        // backend both under /click/a and as fullads_click.
        assertTrue(ad.isFinishing());
        awaitEvent("/click/a");
        awaitEvent("fullads_click");
    }
}
