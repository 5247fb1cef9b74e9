/*
 * Declares bodiless callbacks for the stages of interstitial and rewarded video ads:
 * initialization, request, request success or failure, show, click, end and close. It adds
 * OnInfoAdNetwork and OnVideoads_10sview. An implementer must supply every method, since none has
 * a default.
 */
package com.welvolia.inhouseads2;

public interface AmaActionCallback {
    void OnInfoAdNetwork();

    void OnInitIntertitialAds();

    void OnInitRewardAds();

    void OnInterstitialClicked();

    void OnInterstitialClosed();

    void OnInterstitialEnd();

    void OnInterstitialRequest();

    void OnInterstitialRequestFailed();

    void OnInterstitialRequestSuccess();

    void OnInterstitialShowSuccess();

    void OnRewardVideoClosed();

    void OnRewardVideoRequest();

    void OnRewardVideoShowSuccess();

    void OnRewardedVideoAdClicked();

    void OnRewardedVideoAdEnded();

    void OnRewardedVideoAdRequestFailed();

    void OnRewardedVideoAdsRequestSuccess();

    void OnVideoads_10sview();
}
