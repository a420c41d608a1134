/*
 * Plain fix returned by LocationHelper.findBestLocation; PositionHelper reads latitude, longitude
 * and accuracy.
 */
package com.norvarel.framework.core.location;

/**
 * A location fix: degrees, metres.
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public float accuracy;
    public double altitude;
    public float radius;
}
