/*
 * A plain record of three public strings: adsID, bundleID and OS.
 */
package com.welvolia.inhouseads2;

class DataInstalled {
    public String adsID;
    public String bundleID;
    public String OS;
}
