package com.dorverix.util;

/**
 * A carrier's MMS settings: the MMSC address and the proxy (null and -1 when there is none).
 */
public final class ApnConfig {
    public final String operator;
    public final String mmscUrl;
    public final String proxy;
    public final int port;

    public ApnConfig(String operator, String mmscUrl, String proxy, int port) {
        this.operator = operator;
        this.mmscUrl = mmscUrl;
        this.proxy = proxy;
        this.port = port;
    }
}
