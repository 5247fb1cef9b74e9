/*
 * Keeps one lazily created shared instance holding the parsed ad data, the current item and
 * variant, the next variant, and progress counters that other code reads and updates between
 * calls.
 */
package com.welvolia.inhouseads2;

public class InHouseDataHelper {
    public InHouseCrossData inHouseAdsData;
    public CrossElement currentAdsItem;
    public CrossElementVariant currentAdsItemVar;
    public CrossElementVariant nextAdsItemVar;

    public int Ads_Process_Percent = 0;
    public int Ads_Process_Rollout = 0;
    public long Ads_Process_Time = 0;
    public String event_previous_timestamp;

    public static InHouseDataHelper initInHouseData;
    public static InHouseDataHelper GetInHouseDataHelper(){
        if(initInHouseData==null){
            initInHouseData = new InHouseDataHelper();
        }
        return initInHouseData;
    }
}
