/*
 * toString prints only the key and leaves out the token, so logging the object never shows it.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * Qiniu upload credentials for one file: the storage key and the upload token.
 */
public class UploadToken {
    public String key;
    public String token;

    @Override
    public String toString() {
        return "UploadToken{key='" + key + "'}";
    }
}
