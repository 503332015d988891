/*
 * Read-only holder for an upload result's hash and key; this class never assigns them.
 */
package com.ralranix.geomatics.survey.component.photo.upload;

public class QiNiuResponse {

    private String hash;

    private String key;

    public String getHash() {
        return hash;
    }

    public String getKey() {
        return key;
    }
}
