/*
 * Holds the one address the IP endpoint returns, read through getIp.
 */
package com.nordedor.podcast.domain;

public class Ip {
    private String ip;

    public String getIp() {
        return ip;
    }
}
