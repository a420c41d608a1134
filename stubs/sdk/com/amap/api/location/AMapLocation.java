package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the map SDK's location: the platform's fix, an error code (c(), 0 for none) and
 * its text (d()). This stand-in does no reverse geocoding, so the address parts are empty.
 */
public class AMapLocation extends Location {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_FIX = 4;
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = ERROR_NONE;
        errorInfo = "success";
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** The error code. */
    public int c() {
        return errorCode;
    }

    /** The error's text. */
    public String d() {
        return errorInfo;
    }

    /** The country. */
    public String r() {
        return "";
    }

    /** The province. */
    public String s() {
        return "";
    }

    /** The city. */
    public String g() {
        return "";
    }

    /** The district. */
    public String e() {
        return "";
    }

    /** The street. */
    public String h() {
        return "";
    }

    /** The street number. */
    public String i() {
        return "";
    }

    /** The city code. */
    public String j() {
        return "";
    }

    /** The area code. */
    public String n() {
        return "";
    }

    /** The address. */
    public String o() {
        return "";
    }

    /** The point of interest. */
    public String k() {
        return "";
    }

    /** The area of interest. */
    public String l() {
        return "";
    }

    /** The description. */
    public String m() {
        return "";
    }

    /** The floor. */
    public String q() {
        return "";
    }

    /** How the fix was found: the platform's provider. */
    public String a() {
        return getProvider();
    }

    /** The building. */
    public String b() {
        return "";
    }
}
