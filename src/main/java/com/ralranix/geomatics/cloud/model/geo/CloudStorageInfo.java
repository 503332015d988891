/*
 * Holds a user id and a tile size, both nullable since tileSize is boxed.
 */
package com.ralranix.geomatics.cloud.model.geo;

public class CloudStorageInfo {
    public String userGuid;
    public Long tileSize;
}
