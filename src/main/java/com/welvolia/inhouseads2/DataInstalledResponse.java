/*
 * Pairs an int result code, starting at 0, with a one-element array holding an empty string.
 */
package com.welvolia.inhouseads2;

class DataInstalledResponse {
    public String[] dataReturn;
    public int resultCode;

    public DataInstalledResponse() {
        this.resultCode = 0;
        this.dataReturn = new String[]{""};
    }
}
