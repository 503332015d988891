/*
 * Holds settings as public fields: resolution, UAV type, version, horizontal and vertical overlap,
 * and app version, with no defaults set.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * 新box的设置信息
 */
public class XConfig {
    /**
     * resolution : 5
     * uavType : MG-1
     * version : 1
     * horizontalOverlap : 80
     * verticalOverlap : 70
     */

    public int resolution;
    public String uavType;
    public int version;
    public int horizontalOverlap;
    public int verticalOverlap;
    public String appVersion;
}
