/*
 * A plain record carrying one public ip_address string and no behaviour.
 */
package com.welvolia.inhouseads2;

class DataCountry {
    public String ip_address;
}
