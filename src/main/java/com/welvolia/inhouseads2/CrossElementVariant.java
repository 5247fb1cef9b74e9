/*
 * Holds the settings of one variant: links to its app, market, icon, image and video, display
 * flags, four integer edge values, a close-button delay and a rollout number.
 */
package com.welvolia.inhouseads2;

class CrossElementVariant {
    public String app_link;
    public String badge_type;
    public boolean banner_at_end;
    public String created_ads_date;
    public String icon_link;
    public String image_link;
    public String loading_type;
    public boolean loop_video;
    public String market_link;
    public String close_location;
    public int roll_out;
    public String creative_name;
    public int type_install_animation;
    public String region_ads;
    public String video_link;
    public float time_show_close;
    public int vbottom;
    public int vleft;
    public int vright;
    public int vtop;

    /**
     * Every string field gets a non-null default except close_location, which stays null. Check
     * close_location before calling methods on it.
     */
    public CrossElementVariant() {
        this.creative_name = "";
        this.app_link = "";
        this.image_link = "";
        this.video_link = "";
        this.icon_link = "";
        this.market_link = "";
        this.loop_video = true;
        this.banner_at_end = false;
        this.badge_type = "";
        this.region_ads = "";
        this.vleft = 0;
        this.vtop = 0;
        this.vright = 0;
        this.vbottom = 0;
        this.type_install_animation = 0;
        // roll_out starts at 100 and loading_type at "cached". loop_video defaults to true,
        // banner_at_end to false, and time_show_close to zero.
        this.roll_out = 100;
        this.loading_type = "cached";
        this.time_show_close = 0.0f;
        this.created_ads_date = "";
    }
}
