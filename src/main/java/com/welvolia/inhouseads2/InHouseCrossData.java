/*
 * Builds an in-memory ad configuration from a JSONObject: top-level settings first, then a
 * required cross_items array of promoted apps, each with a required variants array of creatives.
 * Most settings and variant fields are optional and keep their field default unless the key is
 * present. The item names, dates, variant lists and each variant's app_link must exist. Parsing
 * runs once, in the constructor, and stops at the first JSONException, which is logged rather than
 * thrown, and callers read isInitial to tell whether a usable item list was produced.
 */
package com.welvolia.inhouseads2;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InHouseCrossData {

    public static final String TAG = "AmaCP";

    /**
     * Stays false with the no-argument constructor, and with the JSON constructor unless parsing
     * reached the end with at least one item.
     */
    public boolean isInitial = false;

    public String region = "";
    public String type = "Loop";
    public float screen_ratio=1.0f;
    public float video_screen_ratio=0.5f;
    public ArrayList<CrossElement> cross_items = new ArrayList<>();
    public boolean alway_tracking = false;
    public int loading_type = 0;
    public boolean loop_video = false;
    public float time_wait_ads=10.0f;
    public float time_wait_video=5.0f;
    public float time_delay_show = 0.0f;
    public String server_link = "https://promo-functions.example/";
    public String check_ip_link = "http://203.0.113.10:8081/geoip?pass=YOUR_PASSWORD";

    /**
     * Read as a float here, whereas each variant's roll_out is read with getInt, which truncates a
     * fractional JSON value such as 12.7 to 12.
     */
    public float roll_out = 100.0f;
    public float caps = 0;
    public String caps_type = "session";

    public int index_update = 0;
    public boolean is_auto_close = true;

    public InHouseCrossData(){}

    /**
     * Each optional key is tested with has() first, so an absent key leaves the default above; a
     * present key whose value cannot be converted, such as a boolean field holding "yes", throws
     * and ends parsing.
     */
    public InHouseCrossData(JSONObject obj){
        try {
            if(obj.has("type")) this.type = obj.getString("type");
            if(obj.has("screen_ratio")) this.screen_ratio = (float)obj.getDouble("screen_ratio");
            if(obj.has("video_screen_ratio")) this.video_screen_ratio = (float)obj.getDouble("video_screen_ratio");
            if(obj.has("alway_tracking")) this.alway_tracking = obj.getBoolean("alway_tracking");
            if(obj.has("loading_type")) this.loading_type = obj.getInt("loading_type");
            if(obj.has("loop_video")) this.loop_video = obj.getBoolean("loop_video");
            if(obj.has("time_wait_ads")) this.time_wait_ads = (float)obj.getDouble("time_wait_ads");
            if(obj.has("time_wait_video")) this.time_wait_video = (float)obj.getDouble("time_wait_video");
            if(obj.has("time_delay_show")) this.time_delay_show = (float)obj.getDouble("time_delay_show");
            if(obj.has("server_link")) this.server_link = obj.getString("server_link");
            if(obj.has("check_ip_link")) this.check_ip_link = obj.getString("check_ip_link");
            if(obj.has("region")) this.region = obj.getString("region");

            if(obj.has("roll_out")) this.roll_out = (float)obj.getDouble("roll_out");
            if(obj.has("caps")) this.caps = (float)obj.getDouble("caps");
            if(obj.has("caps_type")) this.caps_type = obj.getString("caps_type");
            if(obj.has("index_update")) this.index_update = obj.getInt("index_update");
            if(obj.has("is_auto_close")) this.is_auto_close = obj.getBoolean("is_auto_close");

            // Replaced before the array is read, so if cross_items is missing, getJSONArray throws
            // and the object ends with an empty list and isInitial false.
            this.cross_items = new ArrayList<>();
            JSONArray cross_JO = obj.getJSONArray("cross_items");
            if(cross_JO!=null) {
                for (int i = 0; i < cross_JO.length(); i++) {
                    JSONObject cross_childJO = cross_JO.getJSONObject(i);
                    if(cross_childJO!=null){
                        CrossElement nElement = new CrossElement();
                        // These three keys and variants are required; a missing one throws, so
                        // this item and all later ones are dropped.
                        nElement.app_name = cross_childJO.getString("app_name");
                        nElement.bundle_id = cross_childJO.getString("bundle_id");
                        nElement.cross_game_created_date = cross_childJO.getString("cross_game_created_date");

                        JSONArray cross_childJArray = cross_childJO.getJSONArray("variants");
                        nElement.variants = new ArrayList<>();
                        // An empty variants array is accepted and still adds the item, with zero
                        // variants.
                        for (int j = 0; j < cross_childJArray.length(); j++) {
                            JSONObject cross_v_JO = cross_childJArray.getJSONObject(j);

                            CrossElementVariant nElementVar = new CrossElementVariant();
                            nElementVar.app_link = cross_v_JO.getString("app_link");
                            if(cross_v_JO.has("image_link")) nElementVar.image_link = cross_v_JO.getString("image_link");
                            if(cross_v_JO.has("video_link")) nElementVar.video_link = cross_v_JO.getString("video_link");
                            // The JSON key icon_link_v2 fills the icon_link field.
                            if(cross_v_JO.has("icon_link_v2")) nElementVar.icon_link = cross_v_JO.getString("icon_link_v2");
                            if(cross_v_JO.has("time_show_close")) nElementVar.time_show_close = (float)cross_v_JO.getDouble("time_show_close");
                            if(cross_v_JO.has("market_link")) nElementVar.market_link = cross_v_JO.getString("market_link");
                            if(cross_v_JO.has("loop_video")) nElementVar.loop_video = cross_v_JO.getBoolean("loop_video");

                            if(cross_v_JO.has("badge_type"))nElementVar.badge_type = cross_v_JO.getString("badge_type");
                            if(cross_v_JO.has("region_ads")) nElementVar.region_ads = cross_v_JO.getString("region_ads");

                            if(cross_v_JO.has("banner_at_end")) nElementVar.banner_at_end = cross_v_JO.getBoolean("banner_at_end");

                            if(cross_v_JO.has("vleft")) nElementVar.vleft = cross_v_JO.getInt("vleft");
                            if(cross_v_JO.has("vtop")) nElementVar.vtop = cross_v_JO.getInt("vtop");
                            if(cross_v_JO.has("vright")) nElementVar.vright = cross_v_JO.getInt("vright");
                            if(cross_v_JO.has("vbottom")) nElementVar.vbottom = cross_v_JO.getInt("vbottom");
                            if(cross_v_JO.has("close_location")) nElementVar.close_location = cross_v_JO.getString("close_location");
                            if(cross_v_JO.has("type_install_animation")) nElementVar.type_install_animation = cross_v_JO.getInt("type_install_animation");

                            if(cross_v_JO.has("roll_out")) nElementVar.roll_out = cross_v_JO.getInt("roll_out");
                            // Read as a string at variant level, unlike the int loading_type at
                            // top level.
                            if(cross_v_JO.has("loading_type")) nElementVar.loading_type = cross_v_JO.getString("loading_type");
                            if(cross_v_JO.has("created_ads_date")) nElementVar.created_ads_date = cross_v_JO.getString("created_ads_date");
                            if(cross_v_JO.has("creative_name")) nElementVar.creative_name = cross_v_JO.getString("creative_name");

                            nElement.variants.add(nElementVar);
                        }

                        this.cross_items.add(nElement);
                    }
                }
            }

            // Reached only when no exception occurred; a well-formed but empty cross_items array
            // also leaves isInitial false.
            if(this.cross_items.size()>0){
                isInitial = true;
            }
        } catch (JSONException e) {
            // Assignments made before the failing key are kept: with a malformed third item, the
            // settings and the first two items remain in this object, and isInitial stays false.
            Log.e(TAG, "InHouseCrossData: parse json error:"+e.getMessage());
        }
    }
}
