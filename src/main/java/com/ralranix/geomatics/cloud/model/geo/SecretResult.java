package com.ralranix.geomatics.cloud.model.geo;

/**
 * Key与accessKey查询应答
 */
public class SecretResult {

    /**
     * name :
     * secret : YOUR_SECRET
     * uuid : b72b25e1c8fa4bfbb75ff73d8370e550
     */

    public String name; // key name
    /**
     * Holds the access key; toString prints it in full, so any logged instance exposes it.
     */
    public String secret; // accessKey
    public String uuid; // user uuid

    @Override public String toString() {
        return "SecretResult{" +
                "name='" + name + '\'' +
                ", secret='" + secret + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
