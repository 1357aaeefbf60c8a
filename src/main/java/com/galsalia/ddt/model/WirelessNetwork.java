/*
 * Wraps a single network SSID string that can be replaced through its setter.
 */
package com.galsalia.ddt.model;

public class WirelessNetwork {

    private String SSID;

    public WirelessNetwork(String SSID) {
        this.SSID = SSID;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
}
