/*
 * A plain record holding one public dataReturn string, which its getter returns unchanged.
 */
package com.welvolia.inhouseads2;

class DataCountryResponse {
    public String dataReturn;

    public String getDataReturn() {
        return dataReturn;
    }
}
