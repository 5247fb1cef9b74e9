/*
 * Collects one event record as flat string fields: the event name and timestamps, and parameters
 * such as creative name, rollout and progress. It also holds device details, language, address,
 * country, platform and user id. Numeric values such as rollout and progress percent are typed as
 * String, so callers must convert them to text before assigning.
 */
package com.welvolia.inhouseads2;

class DataRequestEvent {
    public String app_info_version;
    public String cross_game_created_date;
    public String device_advertising_id;
    public String device_category;
    public String device_language;
    public String device_mobile_brand_name;
    public String device_mobile_model_name;
    public String device_operating_system;
    public String device_operating_system_version;
    public String event_name;
    public String event_params_asset;
    public String event_params_created_ads_date;
    public String event_params_creative_name;
    public String event_params_given_game;
    public String event_params_original_url;
    public String event_params_preview;
    public String event_params_progress_percent;
    public String event_params_progress_time;
    public String event_params_received_game;
    public String event_params_rollout;
    public String event_previous_timestamp;
    public String event_timestamp;
    public String geo_country;
    public String ip_address;
    public String platform;
    public String user_id;

    /**
     * After construction every one of the 26 fields is non-null, and all but app_info_version are
     * empty strings. Code looking for an unset value should test for the empty string rather than
     * null.
     */
    public DataRequestEvent() {
        this.event_name = "";
        this.event_timestamp = "";
        this.event_previous_timestamp = "";
        this.event_params_received_game = "";
        this.cross_game_created_date = "";
        this.event_params_given_game = "";
        this.event_params_created_ads_date = "";
        this.event_params_asset = "";
        this.event_params_rollout = "";
        this.event_params_preview = "";
        this.event_params_creative_name = "";
        this.event_params_progress_time = "";
        this.event_params_progress_percent = "";
        this.device_category = "";
        this.device_mobile_brand_name = "";
        this.device_mobile_model_name = "";
        this.device_operating_system = "";
        this.device_operating_system_version = "";
        this.device_advertising_id = "";
        this.device_language = "";
        this.ip_address = "";
        // app_info_version is the only field that starts non-empty. An event built without setting
        // it still carries "1.0.0".
        this.app_info_version = "1.0.0";
        this.platform = "";
        this.user_id = "";
        this.geo_country = "";
        this.event_params_original_url = "";
    }
}
