/*
 * Gathers analytics event names as string constants, grouped by prefix into Cpro, banner,
 * full-screen and video events. Each value is spelled exactly like its constant's name, including
 * case. Renaming a constant in code leaves the recorded string unchanged.
 */
package com.welvolia.inhouseads2;

public class AnalyticsEventConst {
    /**
     * The Cpro_ values keep their upper-case C, and string comparison is case-sensitive, so a
     * lower-case "cpro_request" would not match.
     */
    public static final String Cpro_Request = "Cpro_Request";
    public static final String Cpro_error = "Cpro_error";
    public static final String Cpro_loaded = "Cpro_loaded";
    public static final String bannerads_click = "bannerads_click";
    public static final String bannerads_close = "bannerads_close";
    public static final String bannerads_show = "bannerads_show";

    public static final String fulads_init = "fulads_init";

    public static final String fullads_click = "fullads_click";
    public static final String fullads_close = "fullads_close";
    public static final String fullads_end = "fullads_end";
    public static final String fullads_error = "fullads_error";
    public static final String fullads_show = "fullads_show";

    /**
     * This value matches the suffix of the OnVideoads_10sview callback name.
     */
    public static final String videoads_10sview = "videoads_10sview";
    public static final String videoads_click = "videoads_click";
    public static final String videoads_close = "videoads_close";
    public static final String videoads_end = "videoads_end";
    public static final String videoads_error = "videoads_error";
    public static final String videoads_init = "videoads_init";
    public static final String videoads_show = "videoads_show";

}
