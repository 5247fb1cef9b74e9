package com.welvolia.inhouseads2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the one instance from getInstance, while the static fields carry the device
 * and app details passed in from Unity and are shared by every caller. The AmaActionCallback
 * methods near the end both report events and move adsStatus back to None.
 */
public class InHouseAdsPlugin implements AmaActionCallback {
    /**
     * Address queried for the device's country code when a region check is needed;
     * CheckCountryAllowShowAds replaces it with the config's check_ip_link when that is non-empty,
     * and because the field is static the replacement lasts for the process.
     */
    public static String CHECK_IP_LINK = "http://203.0.113.10:8081/geoip?pass=YOUR_PASSWORD";

    /**
     * Set per request by RequestShowAds; it decides which request, fail and success callbacks run
     * for that request.
     */
    public enum AdsType {
        RewardVideoAds,
        IntertitialAds
    }

    /**
     * Show-cycle state: ShowAdsInternal only starts a show from None and moves it to AdsCallShow,
     * OnShowInHouseAds moves it to AdsInShow, and the init, fail and success callbacks and Reset
     * put it back to None.
     */
    public enum AdsStatus {
        None,
        AdsCallShow,
        AdsInShow,
        AdsFinish
    }

    /**
     * Starts as NotInitial; InitialAdsInternal sets NotLoadingFinish while the config loads, and
     * ProcessInHouseConfig sets InHouse or NotUse from the roll-out result.
     */
    public enum CRAds {
        InHouse,
        NotUse,
        NotLoadingFinish,
        NotInitial
    }

    public AdsType adsTypeCurrent = AdsType.RewardVideoAds;
    /**
     * Digit lookup for GetNumber: the index of the matching character in this array is that
     * digit's value.
     */
    char[] listNumberStr = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private String unityProxyObjectName = "InHouseCrossPromotion";
    /**
     * Gates the click and close events sent to Unity; ActiveUnity sets it to true again.
     */
    private boolean useUnity = true;
    private CRAds crAds = CRAds.NotInitial;
    private AdsStatus adsStatus = AdsStatus.None;  //status to check show current status of ads
    /**
     * Epoch seconds of the latest ShowAdsInternal call; the timeout in ProcessShowInHouseAds and
     * the impression, click and close time events are all measured from it.
     */
    private long timeBeginCallShowAd = 0;  //time when request show ads

    /**
     * Local copies of the config, chosen item and chosen variant; the InHouseDataHelper singleton
     * holds a second set, and ProcessShowInHouseAds, ProcessInHouseConfig and
     * ProcessingFilterCrossAds copy between the two at fixed points.
     */
    private InHouseCrossData inHouseAdsData;
    private CrossElement currentAdsItem;
    private CrossElementVariant currentAdsItemVar;
    /**
     * Set true only by ProcessInHouseConfig after its roll-out, item and caps checks pass;
     * ProcessShowInHouseAds reports a failure while it is false.
     */
    private boolean isInitial = false; //check for success initial

    /**
     * Set by InitialAdsInternal; ShowAdsInternal reuses it to reload the config after Reset.
     */
    private String urlConfig = ""; //url to download config

    /**
     * Keys in the PREF_AMA_PREFNAME preferences file: the video key holds the URL whose file sits
     * in the shared video cache, the caps key the last show time, the ads-type key (suffixed with
     * index_update) the cached roll-out decision, and the index key the rotation position.
     */
    public static final String PREF_AMA_VIDEO_CACHE = "AmaCP_Video";
    public static final String PREF_AMA_PREFNAME = "AmaCP_Pref";
    public static final String PREF_AMA_CAPS_CACHE = "AmaCP_Cap_Cache";
    public static final String PREF_AMA_ADSTYPE = "AmaCP_AdsType_";
    public static final String PREF_AMA_INDEX = "AmaCP_Index";
    public static final String PREF_AMA_INITIAL = "AmaCP_Initialed";
    public static final String PREF_AMA_IMPRESS_TIME_ = "AmaCP_Impress_Time_";

    /**
     * Paths handed to the activity: remote URLs in streaming mode, local cache paths in cached
     * mode; PreloadData fills them.
     */
    private String finalVideoLink = "";
    private String finalImageLink = "";
    private String finalIconLink = "";
    /**
     * Set by the OnCompleteLoad methods and cleared by Reset; ProcessShowInHouseAds uses the image
     * and video flags to choose between showing, waiting and failing.
     */
    private boolean isLoadImageCrossSuccess = false;
    private boolean isLoadVideoCrossSuccess = false;
    private boolean isLoadIconCrossSuccess = false;
    /**
     * False after Reset; ShowAdsInternal sees that and calls InitialAds again, which is how a
     * closed ad leads to a fresh config.
     */
    private boolean isCalledLoadingConfig = false;
    private boolean isCallShowAds = false;

    /**
     * isCountryCanShow is true when the config has no region list; country holds the lower-case
     * code from the IP lookup and drives the variant region filter. It is separate from
     * geo_country, which RequestGetCountry fills for event payloads.
     */
    private boolean isCountryCanShow = false;
    private String country = "";

    private int MINIMUM_API_SUPPORT = Build.VERSION_CODES.JELLY_BEAN_MR2; //api level of jelly bean 4.3
    /**
     * Last callback id issued; each request takes the next number and passes it as a string to its
     * AsyncTask, which looks the callback up in mapCallback when it finishes.
     */
    private int countCallback = 0;

    /**
     * A finished task only reads its entry and does not remove it; Reset clears them all, so a
     * request still in flight at that moment finds no callback and its result is dropped.
     */
    private HashMap<String, AmaResponse> mapCallback = new HashMap<String, AmaResponse>();

    /**
     * Device and app details from ActiveUnity or the setters, copied into event payloads by
     * RequestDataEventApi and ReportInitialize; advertisingId also gates initialisation and seeds
     * the roll-out number.
     */
    private static String advertisingId = "";
    private static String currentBundleId = "com.welvolia.test";
    private static String currentVersion = "1.0";
    private static String currentAppName = "test";
    private static String configLink = "";
    private static boolean isShowLog = true;
    public final static String TAG = "AmaCP";
    public static final String SERVER_LINK = "https://ads-backend.example/";
    private static String deviceCategory = "";
    private static String deviceMobileBrandName = "";
    private static String deviceMobileModelName = "";
    private static String deviceOperatingSystem = "";
    private static String deviceOperatingSystemVersion = "";
    private static String device_language = "";
    private static String ipAddress = "";
    private static String geo_country = "";
    private static String userId = "";
    private static String deviceMobileOsHardware = "";


    /**
     * Preference, file, connectivity and activity calls all dereference this, so it must be set
     * first, which ActiveUnity does from the current Unity activity.
     */
    public static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    static InHouseAdsPlugin s_instance = null;

    /**
     * Lazily creates the single instance that every static entry point works on.
     */
    public static InHouseAdsPlugin getInstance() {
        if (s_instance == null)
            s_instance = new InHouseAdsPlugin();
        return s_instance;
    }

    /**
     * Clears the per-show state so the next ShowAdsInternal reloads the config: callbacks, load
     * flags, the local config and selection copies, and the status. It leaves isInitial, country,
     * crAds, the final links and the InHouseDataHelper copies as they are.
     */
    public void Reset() {
        // clear for recall
        mapCallback.clear(); //clear callback
        isLoadImageCrossSuccess = false;
        isLoadVideoCrossSuccess = false;
        isLoadIconCrossSuccess = false;
        isCallShowAds = false;
        inHouseAdsData = null;
        currentAdsItem = null;
        currentAdsItemVar = null;
        isCalledLoadingConfig = false;
        adsStatus = AdsStatus.None;
    }

    public static void SetCurrentBundleId(String val) {
        currentBundleId = val;
    }

    public static void SetCurrentAppName(String val) {
        currentAppName = val;
    }

    public static void SetCurrentVersion(String val) {
        currentVersion = val;
    }

    /**
     * The getInstance call here only makes sure the singleton exists.
     */
    public static void SetAdsId(String val) {
        advertisingId = val;
        getInstance();
        ShowLog("AdvertiseId:" + advertisingId);
    }

    /**
     * Reads one semicolon-separated string from Unity by position: ad id, bundle id, version, app
     * name, config link, a log flag, then device category, brand, model, OS, language, IP, user id
     * and country. Any exception during parsing or initialisation is swallowed, it returns 1 in
     * every case, and the cache folder is made only when a context is present.
     */
    public static int ActiveUnity(String val) {
        Log.e(TAG, "UNITY ActiveUnity: ");
        try {
            setContext(UnityPlayer.currentActivity); //for unity
            Log.e("Cpro", "Active In Java:" + val);
            String[] lst = val.split(";");
            if (lst != null && lst.length > 5) {
                getInstance().useUnity = true;
                advertisingId = lst[0];
                currentBundleId = lst[1];
                currentVersion = lst[2];
                currentAppName = lst[3];
                configLink = lst[4];
                String isLogShow = lst[5];

                deviceCategory = lst[6];
                deviceMobileBrandName = lst[7];
                deviceMobileModelName = lst[8];
                deviceOperatingSystem = lst[9];
                device_language = lst[10];
                ipAddress = lst[11];
                userId = lst[12];
                geo_country = lst[13];

                // Any value containing true in lower case after conversion turns logging on, so
                // TRUE and true both work.
                if (isLogShow.toLowerCase().contains("true")) {
                    SetLog(true);
                } else {
                    SetLog(false);
                }
                InitialAds(configLink);
            }
        } catch (Exception ex) {

        }
        if (mContext != null)
            FileUtilities.MakeSureDirectoryExists(mContext);
        return 1;
    }

    /**
     * Static bridge used by ActiveUnity and by ShowAdsInternal when it reloads the config.
     */
    public static void InitialAds(String configLink) {
        getInstance().InitialAdsInternal(configLink);
    }

    /**
     * Static entry points for Unity; both end in CallShowAdsFromApp with the type recorded.
     */
    public static void ShowRewardAds() {
        getInstance().RequestShowAds(AdsType.RewardVideoAds);
    }

    public static void ShowIntertitialAds() {
        getInstance().RequestShowAds(AdsType.IntertitialAds);
    }

    public static void SetLog(boolean isShow) {
        isShowLog = isShow;
    }

    /**
     * Starts config loading only on the minimum API level and with a non-empty ad id; otherwise
     * nothing is loaded and isInitial stays false.
     */
    private void InitialAdsInternal(String configLink) {
        //check API Version 4.3 -18 allow down intalled ads
        if (Build.VERSION.SDK_INT < MINIMUM_API_SUPPORT) {
            Log.e("Cpro", "Cpro Inhouse Ads Initial failed Not support API " + MINIMUM_API_SUPPORT);
            return;
        }
        if (advertisingId.isEmpty() == false) {
            urlConfig = configLink;
            crAds = CRAds.NotLoadingFinish;
            LoadConfig(urlConfig);
            // Marked once the request has started; the result arrives later on the main thread
            // through the LoadConfig callback.
            isCalledLoadingConfig = true;

        } else {
            Log.e("Cpro", "Cpro advertisingId is null" + advertisingId);
        }
    }

    /**
     * Only a show from None proceeds; while a show is pending or on screen, further calls just
     * record the time and, when the config has not been loaded since the last Reset, reload it.
     * The reload branch puts the status back to None after ProcessShowInHouseAds has already run
     * on the data held in InHouseDataHelper.
     */
    private void ShowAdsInternal() {
        timeBeginCallShowAd = System.currentTimeMillis() / 1000; //record time call show ads
        LogUnityEvent("CRInHouse_ShowAdsInternal");
        isCallShowAds = true;
        if (adsStatus == AdsStatus.None) {
            adsStatus = AdsStatus.AdsCallShow;
            if (advertisingId.isEmpty() == false) {
                ProcessShowInHouseAds();
            }
        }
        if (advertisingId.isEmpty() == false && urlConfig.length() > 1 && isCalledLoadingConfig == false) {
            adsStatus = AdsStatus.None;
            Log.e("Cpro", "Cpro process show initialAds  " + urlConfig.length());
            InitialAds(urlConfig);
        }

        //check if have data
        if (inHouseAdsData == null)
            return;
        if (currentAdsItem == null) {
            return;
        }
        if (currentAdsItemVar == null) {
            return;
        }
        if (isInitial == false)
            return;

    }

    /**
     * Promotes the variant picked by the last ProcessingFilterCrossAds run to the one shown, so
     * the show uses the variant whose assets PreloadData started on.
     */
    public void RequestShowAds(AdsType adsType) {
        adsTypeCurrent = adsType;  //update current type
        InHouseDataHelper.GetInHouseDataHelper().currentAdsItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar; //update current ads items
        CallShowAdsFromApp();
    }

    /**
     * Sends the request event for the current type, then shows at once or after the config's
     * time_delay_show seconds; for example 1.5 gives a 1500 ms delay, and values below 0.1 show at
     * once. new Handler() binds to the calling thread's Looper, so this must run on a thread that
     * has one, such as the main thread.
     */
    public void CallShowAdsFromApp() {
        if (adsTypeCurrent == AdsType.IntertitialAds) {
            OnInterstitialRequest();
        } else if (adsTypeCurrent == AdsType.RewardVideoAds) {
            OnRewardVideoRequest();
        }
        OnActiveAds();
        if (Build.VERSION.SDK_INT < MINIMUM_API_SUPPORT)
            return;
        float timeDelayAdsShow = 0; // second
        boolean isWaitAndShow = false;

        if (inHouseAdsData != null && inHouseAdsData.time_delay_show >= 0.1F) {
            timeDelayAdsShow = inHouseAdsData.time_delay_show;
            isWaitAndShow = true;
        }

        if (isWaitAndShow == false) {
            ShowAdsInternal();
        } else {
            // use handler for wait and show
            Handler h = new Handler();
            int mes = (int) (1000 * timeDelayAdsShow);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowAdsInternal();
                }
            }, mes);
        }
    }

    //connecting with activity
    private String GetParametersInfo() {
        // Builds the thirteen-field string passed as the data extra: link, video, image, icon,
        // close location, the rect as left,top,right,bottom, loading type, loop or none, badge,
        // end banner, close delay, install animation and creation date, each followed by a
        // semicolon. The market link replaces the app link when non-empty, and whatever reads the
        // string depends on this order.
        String link = currentAdsItemVar.app_link;
        if (currentAdsItemVar.market_link.isEmpty() == false)
            link = currentAdsItemVar.market_link;
        String sData = "";
        sData += link + ";";
        sData += finalVideoLink + ";";
        sData += finalImageLink + ";";
        sData += finalIconLink + ";";
        sData += currentAdsItemVar.close_location + ";";
        sData += currentAdsItemVar.vleft + "," + currentAdsItemVar.vtop + "," + currentAdsItemVar.vright + "," + currentAdsItemVar.vbottom + ";";
        sData += currentAdsItemVar.loading_type + ";";
        // The conditional binds before +=, so exactly one of loop; or none; is appended.
        sData += currentAdsItemVar.loop_video == true ? "loop" + ";" : "none" + ";";
        sData += currentAdsItemVar.badge_type + ";";
        sData += currentAdsItemVar.banner_at_end + ";";
        sData += currentAdsItemVar.time_show_close + ";";
        sData += currentAdsItemVar.type_install_animation + ";";
        sData += currentAdsItemVar.created_ads_date + ";";
        return sData;
    }

    /**
     * Refreshes the local config and variant from InHouseDataHelper, then reports a failure unless
     * the plugin is initialised, the status is still AdsCallShow, the wait has not passed
     * time_wait_ads seconds and a variant exists. A null config returns without any callback.
     */
    private void ProcessShowInHouseAds() {
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        currentAdsItemVar = InHouseDataHelper.GetInHouseDataHelper().currentAdsItemVar;

        if (isInitial == false) {
            Log.e("Cpro", "Cpro ProcessShowInHouseAds Not Initialize ");
            OnRequestAdsFail();
            return; //not yet check
        }

        if (inHouseAdsData == null) {
            Log.e("Cpro", "Cpro ProcessShowInHouseAds inHouseAdsData null");
            return;
        }
        if (adsStatus == AdsStatus.AdsCallShow) {
            long timeCall = System.currentTimeMillis() / 1000;
            long timeProcess = timeCall - timeBeginCallShowAd;
            // Seconds since ShowAdsInternal recorded the call; for example a call at 100 checked
            // at 107 with time_wait_ads 5 gives 7 > 5, so the status returns to None and the fail
            // callback runs.
            if (timeProcess > inHouseAdsData.time_wait_ads) { //timeout Call ads will mean not use this
                adsStatus = AdsStatus.None;
                OnRequestAdsFail();
                return;
            }
            //if current items not null
            if (currentAdsItemVar != null) {
                // In cached mode, a finished video shows at once. With only the image ready, the
                // show waits time_wait_video seconds. With neither ready, the request fails.
                if ("cached".equals(currentAdsItemVar.loading_type)) {
                    //check if been downloaded video show else image
                    if (isLoadVideoCrossSuccess) {
                        OnShowInHouseAds();
                    } else {
                        if (isLoadImageCrossSuccess) {
                            if (isLoadVideoCrossSuccess) {
                                OnShowInHouseAds();
                            } else {
                                //wait a mil second if have timer
                                Handler h = new Handler();
                                int mes = (int) (1000 * inHouseAdsData.time_wait_video);
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnShowInHouseAds();
                                    }
                                }, mes);
                            }
                        } else {
                            OnRequestAdsFail();
                        }
                    }
                } else {
                    // Streaming
                    OnShowInHouseAds();
                }
            } else {
                // No variant passed the filters, so there is nothing to show.
                OnRequestAdsFail();
            }
        } else {
            //Call show fail
            OnRequestAdsFail();
        }
    }

    /**
     * Opens the ad only while the status is AdsCallShow, so a second or delayed call after a show
     * started does nothing. Before opening it moves the rotation index on, records the show time
     * for the caps check and sets AdsInShow, which holds off new shows until a callback or Reset
     * returns the status to None.
     */
    private void OnShowInHouseAds() {
        if (adsStatus == AdsStatus.AdsCallShow) {
            OnActiveAds();
            if (isLoadVideoCrossSuccess) {
                LogUnityEvent("CRInHouse_ShowAdsTypeVideo");
            } else {
                LogUnityEvent("CRInHouse_ShowAdsTypeImage");
            }
            // Incremented here and wrapped by ProcessingFilterCrossAds, so the next filter pass
            // picks the following item.
            SetCacheInt(PREF_AMA_INDEX, GetCacheInt(PREF_AMA_INDEX, 0) + 1);  //update index for next show
            // Stored as a float of epoch seconds; ProcessInHouseConfig subtracts it from the
            // current time for the caps check.
            SetCacheFloat(PREF_AMA_CAPS_CACHE, System.currentTimeMillis() / 1000); // show time for the caps
            adsStatus = AdsStatus.AdsInShow;
            String finalInfo = GetParametersInfo();

            //call show ads activity
            Intent intent = new Intent(mContext, InHouseAdsActivity.class);

            //data showss
            intent.putExtra("data", finalInfo);

            //start the activity
            mContext.startActivity(intent);

            //report here
            OnImpressionAds();
        }
    }

    /**
     * Sends the string to the Unity GameObject named by unityProxyObjectName by calling its
     * LogEvent method; every Unity-bound event in this class passes through here.
     */
    private void UnityCallBack(String message) {
        Log.e("Cpro call back", message);
        UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", message);
    }

    /**
     * Sends two events: the impression with the app link and the config's index_update, and the
     * seconds since the show call, for example CRInHouseImpressionTime;Time@3 when the activity
     * opened three seconds after the call.
     */
    public void OnImpressionAds() {
        if (currentAdsItemVar == null)
            return;

        String name = "CRInhouse_Impression;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
        LogUnityEvent(name); //impression
        name = "CRInHouseImpressionTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
        LogUnityEvent(name);//impression time
    }

    /**
     * Returns early without a local variant, then takes the helper's current variant for the
     * click. A market link longer than one character is opened in place of the app link, and a
     * POST with no data is also sent to the app link; the click and click-time events reach Unity
     * only when useUnity is set, and a failure while opening is swallowed.
     */
    public void OnClickedAds() {
        if (currentAdsItemVar == null)
            return;
        currentAdsItemVar = InHouseDataHelper.GetInHouseDataHelper().currentAdsItemVar;
        String appLink = currentAdsItemVar.app_link;
        if (currentAdsItemVar.market_link.length() > 1) {
            appLink = currentAdsItemVar.market_link;
            RequestBackendInfo(currentAdsItemVar.app_link, "", new AmaResponse() {
                @Override
                public void onSuccess(Object rawData) {
                    if (rawData != null) {
                        try {
                            String dataResponse = (String) rawData;
                        } catch (Exception ex) {

                        }
                    }
                }
            });

            LogUnityEvent("CRInhouseMarketLink");
        } else {
            LogUnityEvent("CRInhouseAppLink");
        }
        try {
            openUrl(appLink);
            String name = "CRInhouse_Click;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if (useUnity)
                LogUnityEvent(name);
            name = "CRInHouseClickTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
            if (useUnity)
                LogUnityEvent(name);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens a fixed info page, but only while a variant is selected.
     */
    public void InfoAdNetwork() {
        if (currentAdsItemVar == null)
            return;
        openUrl("https://company.example/");
    }

    /**
     * Posts the ad id, bundle id and platform as JSON in the data form field to the addInstalled
     * endpoint and only logs the reply.
     */
    private void ReportInitialize() {
        DataInstalled dataInstalled = new DataInstalled();
        dataInstalled.adsID = advertisingId;
        dataInstalled.bundleID = currentBundleId;
        dataInstalled.OS = "android";
        Gson gson = new Gson();
        String finalRequestData = gson.toJson(dataInstalled);
        String linkVerify = SERVER_LINK + "addInstalled";
        ShowLog("ReportInitialize: " + linkVerify);
        RequestBackendInfo(linkVerify, finalRequestData, new AmaResponse() {
            @Override
            public void onSuccess(Object rawData) {
                if (rawData != null) {
                    try {
                        String dataResponse = (String) rawData;
                        ShowLog("RequestBackendInfo addInstalled: " + dataResponse);
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Posts the IP from ActiveUnity to the config's getCountry endpoint and stores the reply's
     * value in geo_country for later event payloads. It needs inHouseAdsData, which
     * CheckCountryAllowShowAds has checked before calling it; a parsing failure is swallowed and
     * leaves geo_country unchanged.
     */
    private void RequestGetCountry() {
        DataCountry dataRequest = new DataCountry();
        dataRequest.ip_address = ipAddress;
        Gson gson = new Gson();
        String finalRequestData = gson.toJson(dataRequest);
        String linkVerify = inHouseAdsData.server_link + "getCountry";
        RequestBackendInfo(linkVerify, finalRequestData, new AmaResponse() {
            @Override
            public void onSuccess(Object rawData) {
                if (rawData != null) {
                    try {
                        String dataResponse = (String) rawData;
                        DataCountryResponse dataResponseObj = gson.fromJson(dataResponse, DataCountryResponse.class);
                        geo_country = dataResponseObj.getDataReturn();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Builds one analytics event from the selected item and variant, the device fields and the
     * progress values in InHouseDataHelper, and posts it as JSON to the config's initEvent
     * endpoint. Without both a selected item and a variant nothing is sent, so events before the
     * first filter pass or after Reset are dropped.
     */
    private void RequestDataEventApi(String eventName) {

        if (currentAdsItem == null)
            return;
        if (currentAdsItemVar == null)
            return;
        // Progress time is the helper's process time scaled by its percent, for example 30000 /
        // 100 * 50 = 15000.
        long ads_process_time = InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time / 100 * InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent;
        // Epoch milliseconds as a decimal string.
        String strCurrentTimeStamp = new Timestamp(System.currentTimeMillis()).getTime() + "";
        // The first event has an empty previous timestamp, so it is filled with the current one
        // and both fields match; after each event the current value becomes the next event's
        // previous one.
        if (InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp != null && InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp.isEmpty()) {
            InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = strCurrentTimeStamp;

        }
        // "Android 5.1" splits into "Android" and "5.1". Without a space the version is empty.
        String[] osData = deviceOperatingSystem.split(" ", 2);

        DataRequestEvent requestEvent = new DataRequestEvent();
        requestEvent.event_name = eventName;
        requestEvent.event_timestamp = strCurrentTimeStamp;
        requestEvent.event_previous_timestamp = InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp;
        requestEvent.event_params_received_game = currentAdsItem.bundle_id;
        requestEvent.cross_game_created_date = currentAdsItem.cross_game_created_date;
        requestEvent.event_params_given_game = currentBundleId;
        requestEvent.event_params_created_ads_date = currentAdsItemVar.created_ads_date;
        requestEvent.event_params_asset = configLink;
        requestEvent.event_params_rollout = Integer.toString(currentAdsItemVar.roll_out);
        requestEvent.event_params_preview = currentAdsItemVar.video_link;
        requestEvent.event_params_creative_name = currentAdsItemVar.creative_name;
        requestEvent.event_params_progress_time = Long.toString(ads_process_time);
        requestEvent.event_params_progress_percent = Integer.toString(InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent);
        requestEvent.device_category = deviceCategory;
        requestEvent.device_mobile_brand_name = deviceMobileBrandName;
        requestEvent.device_mobile_model_name = deviceMobileModelName;
        requestEvent.device_operating_system = osData[0]; // android
        requestEvent.device_operating_system_version = osData.length > 1 ? osData[1] : ""; //5.1
        requestEvent.device_advertising_id = advertisingId;
        requestEvent.device_language = device_language;
        requestEvent.ip_address = ipAddress;
        requestEvent.app_info_version = "1.0.1";
        requestEvent.platform = "android";
        requestEvent.user_id = userId;
        requestEvent.geo_country = geo_country;
        requestEvent.event_params_original_url = currentAdsItemVar.app_link;

        InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = strCurrentTimeStamp;

        Gson gson = new Gson();
        String finalRequestData = gson.toJson(requestEvent);
        String linkEvent = inHouseAdsData.server_link + "initEvent";
        Log.e("Cpro", "request event api: " + linkEvent + "," + finalRequestData);
        RequestBackendInfo(linkEvent, finalRequestData, new AmaResponse() {
            @Override
            public void onSuccess(Object rawData) {
                if (rawData != null) {
                    try {
                        String dataResponse = (String) rawData;
                        Log.e("Cpro", "Reponse event api: " + dataResponse);
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Sends the closed and close-time events when a variant is present, then calls Reset so the
     * next show reloads the config. An exception is reported to Unity with its message cut to 99
     * characters when longer than 100, and Reset is then skipped.
     */
    public void OnCloseAds() {
        try {
            if (currentAdsItemVar == null) //check if have process other error 
                return;
            String name = "CRInhouse_Closed;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if (useUnity == true)
                LogUnityEvent(name);
            name = "CRInHouseCloseTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
            if (useUnity == true)
                LogUnityEvent(name);

            //Clear for next
            Reset();
        } catch (Exception ex) {
            String message = String.valueOf(ex.getMessage());
            if (message.length() > 100) {
                message = message.substring(0, 99);
            }
            LogUnityEvent("CROnCloseAdsError;message@" + message);
        }
    }

    /**
     * Fetches the config as JSON and, on a parsed object, stores an InHouseCrossData both in
     * InHouseDataHelper and locally; only when that data reports isInitial does the country check,
     * and so the rest of setup, run. A null reply or an exception leaves everything unchanged.
     */
    private void LoadConfig(String configLink) {
        LogUnityEvent("CRInhouse_Step1_LoadingConfigStart");
        RequestDataInfo(configLink, "yes", new AmaResponse() {
            @Override
            public void onSuccess(Object rawData) {
                if (rawData != null) {
                    try {
                        JSONObject jsonData = (JSONObject) rawData;
                        if (jsonData != null) {
                            LogUnityEvent("CRInhouse_Step2_LoadingConfigSuccess");
                            Log.e("Cpro", "Ama ProcessResponseInfo: " + jsonData.optString("type"));
                            InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData = new InHouseCrossData(jsonData);
                            inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
                            if (inHouseAdsData.isInitial == true) {
                                LogUnityEvent("CRInhouse_Step2_1_CheckCountryAllowShowAds");
                                Log.e("Cpro", "Cpro init check country all show ads");
                                CheckCountryAllowShowAds();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, TAG + " exception: " + ex.toString());
                    }
                }
            }
        });

        // Runs as soon as the request starts, not after it returns, so it records the connection
        // type at load time.
        CheckInternetConnection();
    }

    /**
     * Reports the connection kind as one Unity event: Wi-Fi wins over mobile when both are up,
     * Internet_Others covers any other connected type, and a missing context sends nothing.
     */
    public void CheckInternetConnection() {
        try {
            if (mContext != null) {
                if (IsConnected(mContext) == true) {

                    if (IsWifiConnected(mContext) == true) {
                        LogUnityEvent("Internet_Wifi");
                        ShowLog("Internet_Wifi");
                    } else {
                        if (IsMobileConnected(mContext) == true) {
                            LogUnityEvent("Internet_Mobile");
                            ShowLog("Internet_Mobile");
                        } else {
                            LogUnityEvent("Internet_Others");
                            ShowLog("Internet_Others");
                        }
                    }
                } else {
                    LogUnityEvent("Internet_NoConnection");
                    ShowLog("Internet_NoConnection");
                }
            }
        } catch (Exception ex) {
            LogUnityEvent("Internet_CheckFailed");
            ShowLog("Internet_CheckFailed:" + ex.getMessage());
        }
    }

    /**
     * Get a value indicating whether this device has an active network connection.
     *
     * @param context The {@link android.content.Context} to use.
     * @return A value indicating whether this device has an active network connection.
     */
    private static boolean IsConnected(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Get a value indicating whether this device has an active Wi-Fi network connection.
     *
     * @param context The {@link android.content.Context} to use.
     * @return A value indicating whether this device has an active Wi-Fi network connection.
     */
    private static boolean IsWifiConnected(final Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Get a value indicating whether this device has an active mobile network connection.
     *
     * @param context The {@link android.content.Context} to use.
     * @return A value indicating whether this device has an active mobile network connection.
     */
    private static boolean IsMobileConnected(final Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Before Lollipop it asks for the network of that type directly; from Lollipop on it scans all
     * networks and returns true on the first connected one of that type.
     */
    private static boolean IsConnected(final Context context, final int connectionType) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final NetworkInfo info = connMgr.getNetworkInfo(connectionType);
            return info != null && info.isConnected();
        } else
            return IsConnected(connMgr, connectionType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean IsConnected(final ConnectivityManager connMgr, final int connectionType) {
        for (final Network network : connMgr.getAllNetworks()) {
            final NetworkInfo info = connMgr.getNetworkInfo(network);
            if (info != null && info.getType() == connectionType && info.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Decides whether the country lookup is needed: without a config-level region list, ads may
     * show anywhere and the lookup runs only when some variant has its own region. When it runs,
     * ProcessInHouseConfig waits for the reply; otherwise it runs at once with country left as it
     * was, so the variant filter is skipped while country is empty.
     */
    private void CheckCountryAllowShowAds() {
        if (inHouseAdsData == null || inHouseAdsData.isInitial == false) {
            isInitial = false;
            return;
        }
        isCountryCanShow = false;
        boolean needCheck = true;
        if (inHouseAdsData.region == null || inHouseAdsData.region.length() < 1) {
            isCountryCanShow = true;
            LogUnityEvent("CR_InHouse_AllCountry");
            LogUnityEvent("CRInhouse_Step3_ParseConfigSuccess");
            needCheck = false;
            // a variant limited to regions still needs the country lookup
            for (int pos1 = 0; pos1 < inHouseAdsData.cross_items.size(); pos1++) {
                for (int pos2 = 0; pos2 < inHouseAdsData.cross_items.get(pos1).variants.size(); pos2++) {
                    String region_ads = inHouseAdsData.cross_items.get(pos1).variants.get(pos2).region_ads;
                    if (region_ads != null && region_ads.length() > 0) {
                        needCheck = true;
                    }
                }
            }
        }

        if (needCheck == false) {
            ProcessInHouseConfig();
        } else {
            if (inHouseAdsData.check_ip_link != null && inHouseAdsData.check_ip_link.length() > 0) {
                CHECK_IP_LINK = inHouseAdsData.check_ip_link;
            }
            // The reply must carry countryCode. With a config region list the match is a substring
            // test on the lower-cased list, so a region of us,gb lets us through; a country
            // outside the list, or a failed lookup, stops setup here.
            RequestDataInfo(CHECK_IP_LINK, "", new AmaResponse() {
                @Override
                public void onSuccess(Object rawData) {
                    if (rawData != null) {
                        try {
                            JSONObject jsonData = (JSONObject) rawData;
                            if (jsonData != null) {
                                country = jsonData.getString("countryCode");
                                Log.e("Cpro", "Cpro Country: " + country);
                                country = country.toLowerCase(); // lower format
                                if (isCountryCanShow == true) {
                                    Log.e("Cpro", "Cpro In the Country Can Show Ads: All");
                                    ProcessInHouseConfig();
                                    LogUnityEvent("CR_InHouse_CountryCanShow;country@" + country);

                                } else if (inHouseAdsData.region.toLowerCase().contains(country.toLowerCase()) == true) {
                                    Log.e("Cpro", "Cpro In the Country Can Show Ads: " + country);
                                    ProcessInHouseConfig();
                                    LogUnityEvent("CR_InHouse_CountryCanShow;country@" + country);
                                } else {
                                    Log.e("Cpro", "Cpro Not In the Country Can Show Ads: " + country);
                                    LogUnityEvent("CR_InHouse_CountryNotShow;country@" + country);
                                }
                            }
                        } catch (JSONException ex) {
                            Log.e(TAG, TAG + " exception:" + ex.toString());
                        }
                    }
                }
            });
        }

        //get Country
        RequestGetCountry();

        //call for check and initial
        OnInitRewardAds();
        OnInitIntertitialAds();
    }

    /**
     * Applies the gates in order: config present, roll-out decision, at least one cross item, then
     * the caps window; only when all pass is isInitial set and the item filter run. The
     * request-success callbacks call it again to move on to the next item.
     */
    private void ProcessInHouseConfig() {
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        if (inHouseAdsData == null || inHouseAdsData.isInitial == false) {
            isInitial = false;
            return;
        }
        LogUnityEvent("CRInhouse_Step4_ProcessInHouseConfig");
        // The roll-out decision is cached per config revision under a key ending in index_update:
        // 0 means undecided, 1 use, 2 not use, and any other stored value is treated as 0.
        int adsType = GetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, 0);
        if (adsType <= 0 || adsType > 2)
            adsType = 0;
        if (adsType == 0) {
            // GetNumber gives -1 for a short ad id or one without digits, which stops here without
            // caching a decision, so it is tried again next time.
            int rollOutNumber = GetNumber(); //check roll out number
            if (rollOutNumber < 0) {
                return;
            }
            // For example an ad id whose first two digits are 3 and 7 gives 37: with roll_out 50
            // that is in (1), with roll_out 30 it is out (2). The result is cached, so the same
            // device stays on its side for this revision.
            if (rollOutNumber > inHouseAdsData.roll_out) { //greater mean not use
                adsType = 2; //not use
            } else {
                adsType = 1; // update here is use
            }
            SetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, adsType); //cache type use
        }
        if (adsType == 2) {
            crAds = CRAds.NotUse; //not use
            LogUnityEvent("CRInHouseNotUse_Config");
            isInitial = false;
            return;
        } else if (adsType == 1) {
            crAds = CRAds.InHouse; // use ads
            LogUnityEvent("CRInhouseActive_Config");
        }

        //check cross items
        if (inHouseAdsData.cross_items == null || inHouseAdsData.cross_items.size() < 1) {
            isInitial = false;
            return;
        }
        //check if have capps type
        if (inHouseAdsData.caps_type.toLowerCase().equals("hours") || inHouseAdsData.caps_type.toLowerCase().equals("seconds")) {
            {
                float timeCacheInSeconds = GetCacheFloat(PREF_AMA_CAPS_CACHE, 0);
                float currentTimeInSeconds = System.currentTimeMillis() / 1000;
                float deltaTime = currentTimeInSeconds - timeCacheInSeconds;
                if (deltaTime < inHouseAdsData.caps)
                {
                    Log.e("Cpro", "In Time Caps:" + deltaTime);
                    isInitial = false;
                    return;
                }
            }
        }
        isInitial = true;
        ProcessingFilterCrossAds(); // call for pre filter and update seconds check
    }

    /**
     * Narrows the config in place to apps that are neither installed nor this app, picks the item
     * at the rotation index, filters its variants by country, draws one variant by roll_out weight
     * and starts preloading it. An exception is reported to Unity with its message cut to 99
     * characters when longer than 100.
     */
    private void ProcessingFilterCrossAds() {
        try {
            currentAdsItem = InHouseDataHelper.GetInHouseDataHelper().currentAdsItem;
            ArrayList<CrossElement> listFilterBundleIds = new ArrayList<CrossElement>();
            LogUnityEvent("CRInhouse_Step6_FillterAds");
            for (int pos = 0; pos < inHouseAdsData.cross_items.size(); pos++) {
                String bundleTest = inHouseAdsData.cross_items.get(pos).bundle_id;
                if (hasBundleID(bundleTest) == false && bundleTest.equals(currentBundleId) == false) {
                    listFilterBundleIds.add(inHouseAdsData.cross_items.get(pos));
                }
            }
            if (listFilterBundleIds.size() < 1) {
                ShowLog("There are no in house cross ads allow");
                return;
            }
            // Overwrites the config's list, so later passes see only the filtered apps and the
            // rotation index refers to this shorter list.
            inHouseAdsData.cross_items = listFilterBundleIds;
            isInitial = true;
            // The stored index is wrapped by type: loop10, loop5 and loop3 cap it at 10, 5 and 3
            // as well as the list size, loop caps it at the size only, and any other type uses 0.
            // For example loop5 with 8 items and stored index 5 restarts at 0, while loop with 8
            // items keeps 5.
            int adsIndex = GetCacheInt(PREF_AMA_INDEX, 0); // default start by index 0
            if (adsIndex < 0) {
                adsIndex = 0;
            }
            if (inHouseAdsData.type.equals("loop10")) {
                if ((adsIndex >= 10) || (adsIndex >= inHouseAdsData.cross_items.size())) {
                    adsIndex = 0;
                }
            } else if (inHouseAdsData.type.equals("loop5")) {
                if ((adsIndex >= 5) || (adsIndex >= inHouseAdsData.cross_items.size())) {
                    adsIndex = 0;
                }
            } else if (inHouseAdsData.type.equals("loop3")) {
                if ((adsIndex >= 3) || (adsIndex >= inHouseAdsData.cross_items.size())) {
                    adsIndex = 0;
                }
            } else if (inHouseAdsData.type.equals("loop")) {
                if (adsIndex >= inHouseAdsData.cross_items.size()) {
                    adsIndex = 0;
                }
            } else {
                adsIndex = 0;
            }
            SetCacheInt(PREF_AMA_INDEX, adsIndex);
            currentAdsItem = inHouseAdsData.cross_items.get(adsIndex); //get items by update index
            if (currentAdsItem == null) {
                return;
            }
            if (currentAdsItem.variants == null || currentAdsItem.variants.size() < 1)
                return;
            // Variants whose region_ads contains the country win; if none do, variants with no
            // region or with others or all in their list are used, and those tied to other regions
            // are dropped. For example with regions de,fr, others, empty and us, country de keeps
            // only de,fr, while country jp keeps others and the empty one.
            if (country != null && country.length() > 0) { //filter region if have
                ArrayList<CrossElementVariant> listOtherVar = new ArrayList<CrossElementVariant>();
                ArrayList<CrossElementVariant> listVar = new ArrayList<CrossElementVariant>();
                boolean haveCountryInRegion = false;
                for (int index2 = 0; index2 < currentAdsItem.variants.size(); index2++) {
                    CrossElementVariant variant = currentAdsItem.variants.get(index2);
                    if (variant.region_ads != null && variant.region_ads.length() >= 1) {
                        if (variant.region_ads.toLowerCase().contains(country) == true) {
                            listVar.add(variant);
                            haveCountryInRegion = true;
                        } else {
                            if (variant.region_ads.toLowerCase().contains("others") == true || variant.region_ads.toLowerCase().contains("all") == true) {
                                listOtherVar.add(variant);
                            }
                        }
                    } else {
                        listOtherVar.add(variant);
                    }
                }
                if (haveCountryInRegion == true)
                    currentAdsItem.variants = listVar;
                else
                    currentAdsItem.variants = listOtherVar;
            } //end filter for country
            if (currentAdsItem.variants == null || currentAdsItem.variants.size() < 1)
                return;
            // Weighted draw: with roll_out 20, 30 and 50 the total is 100, and a draw of 35 passes
            // the first running sum 20 and stops at 50, picking the second variant. A total of
            // zero makes nextInt throw, which the catch below reports.
            int totalRollOut = 0;
            for (int index1 = 0; index1 < currentAdsItem.variants.size(); index1++) {
                totalRollOut += currentAdsItem.variants.get(index1).roll_out;
            }
            Random r = new Random();
            int nextInt = r.nextInt(totalRollOut); //get random value
            int rollOutCurrent = 0;
            int updateValue = 0;
            for (int index1 = 0; index1 < currentAdsItem.variants.size(); index1++) {
                rollOutCurrent += currentAdsItem.variants.get(index1).roll_out;
                if (rollOutCurrent > nextInt) {
                    updateValue = index1;
                    break;
                }
            }
            // The draw becomes the next variant; the helper's current one is filled only when
            // empty, so the variant in use is not replaced until RequestShowAds promotes the next
            // one.
            InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar = currentAdsItem.variants.get(updateValue); //update next ads var
            currentAdsItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar; //set current ads var
            if (InHouseDataHelper.GetInHouseDataHelper().currentAdsItemVar == null) {
                InHouseDataHelper.GetInHouseDataHelper().currentAdsItemVar = currentAdsItemVar;
            }
            if (currentAdsItemVar == null) {
                return;
            }
            LogUnityEvent("CRInhouse_Step7_PreloadData");
            //Preload data
            PreloadData();
        } catch (Exception ex) {
            String message = String.valueOf(ex.getMessage());
            if (message.length() > 100) {
                message = message.substring(0, 99);
            }
            LogUnityEvent("CRProcessingFilterCrossAds;message@" + message);
        }
    }

    /**
     * Streaming variants use the remote URLs directly and are marked ready at once. Cached
     * variants reuse a local file when one exists and otherwise download it: icon and image are
     * keyed by the file name from their URL, while every video shares one cache file whose source
     * URL is kept in preferences. A link of five characters or fewer is skipped, so that asset
     * never becomes ready.
     */
    private void PreloadData() {
        if (currentAdsItemVar == null)
            return;
        if (currentAdsItemVar.loading_type.toLowerCase().contains("streaming")) //check if streaming type
        {
            finalImageLink = currentAdsItemVar.image_link;
            OnCompleteLoadImage(true);
            finalVideoLink = currentAdsItemVar.video_link;
            OnCompleteLoadVideo(true);
            finalIconLink = currentAdsItemVar.icon_link;
            OnCompleteLoadIcon(true);
        } else {
            //only had cache mode

            //check if icon data exist
            if (currentAdsItemVar.icon_link.length() > 5) {
                String linkIcon = FileUtilities.GetFileNameFromURL(currentAdsItemVar.icon_link);
                if (FileUtilities.CheckFileExist(mContext, linkIcon) == true) {
                    ShowLog("Use Cache Icon CR");
                    finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, linkIcon); //get cache link here
                    OnCompleteLoadIcon(true);
                } else {
                    ShowLog("Download new Icon CR" + currentAdsItemVar.icon_link);
                    DownloadDataAndCache(currentAdsItemVar.icon_link, linkIcon, new AmaResponse() {
                        @Override
                        public void onSuccess(Object rawData) {
                            // Re-reads currentAdsItemVar when the download ends, so if the
                            // selection changed meanwhile the check uses the new variant's file
                            // name.
                            String linkIcon = FileUtilities.GetFileNameFromURL(currentAdsItemVar.icon_link);
                            if (FileUtilities.CheckFileExist(mContext, linkIcon)) {
                                ShowLog("Download and Cache success icon:" + currentAdsItemVar.icon_link);
                                finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, linkIcon); //get cache link here
                                OnCompleteLoadIcon(true);
                            }
                        }
                    });
                }
            }

            String linkImage = FileUtilities.GetFileNameFromURL(currentAdsItemVar.image_link);
            if (currentAdsItemVar.image_link.length() > 5) {
                if (FileUtilities.CheckFileExist(mContext, linkImage) == true) {
                    ShowLog("Use Cache Image CR");
                    finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, linkImage); //get cache link here
                    OnCompleteLoadImage(true);
                } else {
                    ShowLog("Download new Image CR:" + currentAdsItemVar.image_link);
                    DownloadDataAndCache(currentAdsItemVar.image_link, linkImage, new AmaResponse() {
                        @Override
                        public void onSuccess(Object rawData) {

                            Log.e("Cpro", "DownloadDataAndCache success:" + rawData);
                            String linkImage = FileUtilities.GetFileNameFromURL(currentAdsItemVar.image_link);
                            if (FileUtilities.CheckFileExist(mContext, linkImage)) {
                                Log.e("Cpro", "Download and Cache success image:" + currentAdsItemVar.image_link);
                                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, linkImage); //get cache link here
                                OnCompleteLoadImage(true);
                            }
                        }
                    });
                }
            }

            if (currentAdsItemVar.video_link.length() > 5) {
                boolean bUseCache = false;
                // A file already in the video cache counts only when its recorded URL equals this
                // variant's, since every video is stored under the same name.
                String linkCache = FileUtilities.GetVideoCacheFile();
                if (FileUtilities.CheckFileExist(mContext, linkCache)) {
                    if (GetCacheString(PREF_AMA_VIDEO_CACHE, "").equals(currentAdsItemVar.video_link)) {
                        finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, linkCache); //get cache link here
                        Log.e("Cpro", "Use Cache Video CR:" + finalVideoLink);
                        OnCompleteLoadVideo(true);
                        bUseCache = true;
                    }
                }
                if (bUseCache == false) {
                    Log.e("Cpro", "Download new Video CR:" + currentAdsItemVar.video_link);
                    DownloadDataAndCache(currentAdsItemVar.video_link, linkCache, new AmaResponse() {
                        @Override
                        public void onSuccess(Object rawData) {
                            // The stored URL is updated only after this download succeeded, so a
                            // failed one never marks an older or partial file as current.
                            String linkVideo = FileUtilities.GetVideoCacheFile();
                            if (Boolean.TRUE.equals(rawData) && FileUtilities.CheckFileExist(mContext, linkVideo)) {
                                finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, linkVideo); //get cache link here
                                OnCompleteLoadVideo(true);
                                Log.e("Cpro", "Download and Cache success video:," + finalVideoLink);
                                // update cache version of video
                                SetCacheString(PREF_AMA_VIDEO_CACHE, currentAdsItemVar.video_link);
                            }
                        }
                    });
                }

            }
        }
    }

    //callback function
    @Override
    public void OnInfoAdNetwork() {
        //open URL
        InfoAdNetwork();
    }

    /**
     * Sets the flag ProcessShowInHouseAds reads; Reset clears it, as it does the video and icon
     * flags below.
     */
    public void OnCompleteLoadImage(boolean isSuccess) {
        isLoadImageCrossSuccess = true;
    }

    public void OnCompleteLoadVideo(boolean isSuccess) {
        isLoadVideoCrossSuccess = true;
    }

    public void OnCompleteLoadIcon(boolean isSuccess) {
        isLoadIconCrossSuccess = true;
    }

    /**
     * Combines the first two decimal digits found in the ad id, scanning left to right and
     * skipping other characters, into a number from 0 to 99; for example an id starting a3f7 gives
     * 37. An id of five characters or fewer, or one with no digits, gives -1.
     */
    private int GetNumber() {
        int n0 = 0;
        int n1 = -1;
        if (advertisingId != null && advertisingId.length() > 5) {
            int index = 0;
            for (int pos1 = 0; pos1 < advertisingId.length(); pos1++) {
                for (int pos2 = 0; pos2 < listNumberStr.length; pos2++) {
                    if (listNumberStr[pos2] == advertisingId.charAt(pos1)) { //if have number in string
                        if (index == 0) {
                            n0 = pos2;
                        } else {
                            n1 = pos2;
                        }
                        index++;
                        break;
                    }
                }
                if (index >= 2)
                    break;
            }


        }
        int res = ((n0 * 10) + n1);
        return res;
    }

    //for connect server
    //if want return a json string . set no header with
    public void RequestBackendInfo(String addressUrl, String data, AmaResponse callback) {
        AddCallbackToCollection(callback); //add callback for connect
        RequestInfo get = new RequestInfo();
        get.execute(addressUrl, countCallback + "", data);
    }

    //request to download a json data
    public void RequestDataInfo(String addressUrl, String isLogShow, AmaResponse callback) {
        AddCallbackToCollection(callback); //add callback for connect
        RequestInfoJson get_request = new RequestInfoJson();
        get_request.execute(addressUrl, isLogShow, countCallback + "");
    }

    //download a file into the cache folder
    public void DownloadDataAndCache(String addressUrl, String fileName, AmaResponse callback) {
        AddCallbackToCollection(callback); //add callback for connect
        DownloadAndCacheData get_request = new DownloadAndCacheData();
        get_request.execute(addressUrl, fileName, countCallback + "");
    }

    /**
     * Ids come from a counter, so they stay unique for the life of the instance even after Reset
     * clears the map.
     */
    public void AddCallbackToCollection(AmaResponse callback) {
        countCallback += 1;
        mapCallback.put(countCallback + "", callback);
    }

    //cache information

    private void SetCacheString(String key, String value) {
        // All cache values share one private preferences file; apply writes to disk in the
        // background but updates the in-memory values at once, so a read right after sees the new
        // value.
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void SetCacheInt(String key, int value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void SetCacheFloat(String key, float value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private String GetCacheString(String key, String defaultValue) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }

    private int GetCacheInt(String key, int defaultValue) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    private float GetCacheFloat(String key, float defaultValue) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE);
        return sharedPref.getFloat(key, defaultValue);
    }

    /**
     * Treats the string as a package name: true when the package manager knows it, false on
     * NameNotFoundException.
     */
    private static boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Null counts as not installed; ProcessingFilterCrossAds drops items whose package this
     * reports as installed.
     */
    public static boolean hasBundleID(String str) {
        if (str == null)
            return false;
        return appInstalledOrNot(str);
    }

    /**
     * Opens the link with whatever handles ACTION_VIEW; NEW_TASK lets a non-activity context start
     * it. Returns false only for a null link, while a failed start sends two Unity events, the
     * second with the message cut to 99 characters, and still returns true.
     */
    public static boolean openUrl(String urlString) {
        if (urlString == null)
            return false;

        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(myIntent);
        } catch (Exception ex) {
            getInstance().LogUnityEvent("CROpenURLFailInfo;url@" + urlString);
            String message = String.valueOf(ex.getMessage());
            if (message.length() > 100) {
                message = message.substring(0, 99);
            }
            getInstance().LogUnityEvent("CRoOpenUrlError;message@" + message);
        }
        return true;
    }

    // Async task class to post data and read the response as text
    public class RequestInfo extends AsyncTask<String, Integer, String> {
        private String id = "";
        private String jsonData = "";

        @Override
        protected String doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String rawData) {
            if (mapCallback.containsKey(id) == true) {
                AmaResponse callback = mapCallback.get(id);
                if (callback != null) {
                    callback.onSuccess(rawData);
                }
            }
        }

        /**
         * URL-encodes each pair as key=value joined by &, so data={"a":1} becomes
         * data=%7B%22a%22%3A1%7D.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        private String RequestDataInfo(String addressUrl, String idCallback, String data) {
            this.jsonData = data;
            this.id = idCallback;
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(addressUrl);
                HashMap<String, String> postDataParams = new HashMap<String, String>();
                // Data of one character or less, including empty, leaves the form body empty.
                if (jsonData.length() > 1) { //add data
                    postDataParams.put("data", jsonData);
                }

                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                // getOutputStream has already opened the connection, so this call has no further
                // effect.
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = null;
                    if (in != null) {
                        reader = new BufferedReader(new InputStreamReader(in));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators, so newlines in the reply are
                            // lost.
                            result = result + line; //merge to one line
                        }
                    }
                    in.close();
                }
                return result;
            } catch (Exception ex) {
                Log.e(TAG, TAG + " RequestDataInfo exception " + addressUrl + "," + ex.toString());
                // Null on any exception, which callers check before casting.
                return null;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }
    }

    // process data and Json connection
    public class RequestInfoJson extends AsyncTask<String, Integer, JSONObject> {
        private String id = "";
        private String isLog = "no";

        @Override
        protected JSONObject doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(JSONObject rawData) {
            if (mapCallback.containsKey(id) == true) {
                AmaResponse callback = mapCallback.get(id);
                if (callback != null) {
                    callback.onSuccess(rawData);
                    if (isLog.equalsIgnoreCase("yes")) {
                        LogUnityEvent("Download_Config_Success");
                    }
                } else {
                    if (isLog.equalsIgnoreCase("yes")) {
                        LogUnityEvent("Download_Config_Failed");
                    }
                }
            }
        }

        private JSONObject RequestDataInfo(String addressUrl, String isLog, String idCallback) {
            this.isLog = isLog;
            this.id = idCallback;
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(addressUrl);

                conn = (HttpURLConnection) url.openConnection();
                // getResponseCode opens the connection and sends the request with the default GET
                // method.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = null;
                    if (in != null) {
                        reader = new BufferedReader(new InputStreamReader(in));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result = result + line; //merge to one line
                        }
                    }
                    in.close();
                    ShowLog("Download_Config_Success");
                } else {
                    if (this.isLog.equalsIgnoreCase("yes")) {
                    }
                    ShowLog("Download_Config_Failed_" + responseCode);
                }
                if (result.length() < 1)
                    return null;
            } catch (Exception ex) {
                Log.e(TAG, TAG + " RequestDataInfo Json:" + ex.toString());
                return null;

            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            try {
                JSONObject mainObject = new JSONObject(result);
                return mainObject;

            } catch (Exception ex) {
                return null;
            }

        }
    }

    /**
     * Debug logging switched by SetLog or by the flag from ActiveUnity.
     */
    private static void ShowLog(String message) {
        if (isShowLog) {
            Log.d(TAG, "Native ShowLog: " + message);
        }
    }

    // download a file and store it in the cache folder
    public class DownloadAndCacheData extends AsyncTask<String, Integer, Boolean> {
        private String id = "";

        @Override
        protected Boolean doInBackground(String... params) {
            return DownloadAndCacheData(params[0], params[1], params[2]);

        }

        @Override
        protected void onPostExecute(Boolean rawData) {
            if (mapCallback.containsKey(id) == true) {
                AmaResponse callback = mapCallback.get(id);
                if (callback != null) {
                    callback.onSuccess(rawData);
                }
            }
        }

        /**
         * Returns true after the copy, false for a rejected name, and null on any exception. A
         * failed download leaves no file behind. The video's caller also checks this value, since
         * its cache file is shared; the others check that the file exists.
         */
        private Boolean DownloadAndCacheData(String addressUrl, String fileName, String idCallback) {
            this.id = idCallback;
            try {
                String filePathTest = mContext.getFilesDir().getPath().toString() + "/AmaCP/";
                Log.d(TAG, "DownloadAndCacheData->FilePath:" + filePathTest);
                File file = new File(filePathTest, fileName);
                // A name that resolves outside the cache folder, such as one starting with ../, is
                // refused before any connection is made.
                if (!isInsideFolder(new File(filePathTest), file)) {
                    ShowLog("AmaCP Error: invalid cache file name " + fileName);
                    return false;
                }
                URL url = new URL(addressUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                // The folder must exist before FileOutputStream can create the file in it.
                FileUtilities.MakeSureDirectoryExists(mContext);
                byte data[] = new byte[1024];
                int count = 0;
                try (InputStream input = c.getInputStream(); FileOutputStream output = new FileOutputStream(file)) {
                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                    }
                } catch (IOException e) {
                    file.delete(); // no partial or older file passes for this download
                    throw e;
                } finally {
                    c.disconnect();
                }
                if (data != null && data.length > 0) {
                    return true;
                }
                return false;
            } catch (Exception ex) {
                ShowLog("AmaCP Error:" + ex.getMessage());
                return null;
            }
        }

        /**
         * Compares canonical paths, which resolve .. segments and links, and appends a separator
         * so a sibling such as AmaCP2 does not pass as inside AmaCP.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }
    }

    /**
     * Routes a failure to the callback for the current type; both of those set the status back to
     * None.
     */
    public void OnRequestAdsFail() {
        if (adsTypeCurrent == AdsType.IntertitialAds) {
            OnInterstitialRequestFailed();
        } else if (adsTypeCurrent == AdsType.RewardVideoAds) {
            OnRewardedVideoAdRequestFailed();
        }
    }

    @Override
    public void OnInitIntertitialAds() {
        Log.e("Cpro", "OnInitIntertitialAds");
        adsStatus = AdsStatus.None;
        UnityCallBack(AnalyticsEventConst.fulads_init);
    }

    @Override
    public void OnInterstitialRequest() {
        Log.e("Cpro", AnalyticsEventConst.Cpro_Request);
        RequestDataEventApi(AnalyticsEventConst.Cpro_Request);
        UnityCallBack(AnalyticsEventConst.Cpro_Request);
    }

    @Override
    public void OnInterstitialRequestFailed() {
        adsStatus = AdsStatus.None;
        Log.e("Cpro", AnalyticsEventConst.Cpro_error);
        RequestDataEventApi(AnalyticsEventConst.Cpro_error);
        UnityCallBack(AnalyticsEventConst.fullads_error);
    }

    /**
     * A load success resets the status and reruns ProcessInHouseConfig, which moves to the next
     * item and variant before the loaded event is sent.
     */
    @Override
    public void OnInterstitialRequestSuccess() {
        Log.e("Cpro", AnalyticsEventConst.Cpro_loaded);
        adsStatus = AdsStatus.None;
        ProcessInHouseConfig(); //update new configs
        RequestDataEventApi(AnalyticsEventConst.Cpro_loaded);
        UnityCallBack(AnalyticsEventConst.Cpro_loaded);
    }

    @Override
    public void OnInterstitialShowSuccess() {
        Log.e("Cpro", AnalyticsEventConst.fullads_show);
        RequestDataEventApi(AnalyticsEventConst.fullads_show);
        UnityCallBack(AnalyticsEventConst.fullads_show);
    }

    /**
     * The close event is posted before OnCloseAds runs Reset, because Reset clears the item and
     * variant that the event reads.
     */
    @Override
    public void OnInterstitialClosed() {
        Log.e("Cpro", AnalyticsEventConst.fullads_close);
        RequestDataEventApi(AnalyticsEventConst.fullads_close);
        OnCloseAds();
        UnityCallBack(AnalyticsEventConst.fullads_close);
    }

    @Override
    public void OnInterstitialEnd() {
        Log.e("Cpro", AnalyticsEventConst.fullads_end);
        RequestDataEventApi(AnalyticsEventConst.fullads_end);
        UnityCallBack(AnalyticsEventConst.fullads_end);
    }

    /**
     * OnClickedAds opens the link before the click event is posted.
     */
    @Override
    public void OnInterstitialClicked() {
        Log.e("Cpro", AnalyticsEventConst.fullads_click);
        OnClickedAds();
        RequestDataEventApi(AnalyticsEventConst.fullads_click);
        UnityCallBack(AnalyticsEventConst.fullads_click);
    }

    @Override
    public void OnInitRewardAds() {
        Log.e("Cpro", "OnInitRewardAds");
        adsStatus = AdsStatus.None;
        UnityCallBack(AnalyticsEventConst.videoads_init);
    }

    @Override
    public void OnRewardVideoRequest() {
        Log.e("Cpro", AnalyticsEventConst.Cpro_Request);
        RequestDataEventApi(AnalyticsEventConst.Cpro_Request);
        UnityCallBack(AnalyticsEventConst.Cpro_Request);
    }

    @Override
    public void OnRewardVideoShowSuccess() {
        Log.e("Cpro", AnalyticsEventConst.videoads_show);
        RequestDataEventApi(AnalyticsEventConst.videoads_show);
        UnityCallBack(AnalyticsEventConst.videoads_show);
    }

    /**
     * Unlike the interstitial close, this does not call OnCloseAds, so no Reset runs on this path.
     */
    @Override
    public void OnRewardVideoClosed() {
        Log.e("Cpro", AnalyticsEventConst.videoads_close);
        RequestDataEventApi(AnalyticsEventConst.videoads_close);
        UnityCallBack(AnalyticsEventConst.videoads_close);
    }

    @Override
    //Reward video request ads success
    public void OnRewardedVideoAdsRequestSuccess() {
        adsStatus = AdsStatus.None;
        Log.e("Cpro", AnalyticsEventConst.Cpro_loaded);
        ProcessInHouseConfig(); //update new configs
        RequestDataEventApi(AnalyticsEventConst.Cpro_loaded);
    }

    @Override
    public void OnRewardedVideoAdEnded() {
        Log.e("Cpro", AnalyticsEventConst.videoads_end);
        RequestDataEventApi(AnalyticsEventConst.videoads_end);
        UnityCallBack(AnalyticsEventConst.videoads_end);
    }

    @Override
    public void OnRewardedVideoAdRequestFailed() {
        adsStatus = AdsStatus.None;
        Log.e("Cpro", AnalyticsEventConst.Cpro_error);
        RequestDataEventApi(AnalyticsEventConst.Cpro_error);
        UnityCallBack(AnalyticsEventConst.videoads_error);
    }

    /**
     * Opens the link, then posts the click event; no Unity message is sent from here.
     */
    @Override
    public void OnRewardedVideoAdClicked() {
        Log.e("Cpro", AnalyticsEventConst.videoads_click);
        OnClickedAds();
        RequestDataEventApi(AnalyticsEventConst.videoads_click);
    }

    @Override
    public void OnVideoads_10sview(){
        Log.e("Cpro", AnalyticsEventConst.videoads_10sview);
        RequestDataEventApi(AnalyticsEventConst.videoads_10sview);
    }

    public void OnActiveAds() {
        //do nothing here
    }

    /**
     * Sends without checking useUnity; only some call sites check that flag first.
     */
    private void LogUnityEvent(String eventName) {
        UnityCallBack(eventName);
    }
}
