package com.dorverix.ad;

/** The two networks the inbox takes its sponsored row from, in turn. */
public enum AdSource {
    BAT, FACEBOOK
}
