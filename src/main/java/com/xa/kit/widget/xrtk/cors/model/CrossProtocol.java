/*
 * Supported CORS protocols, each with an integer index; NTRIP_V1 is 1.
 */
package com.xa.kit.widget.xrtk.cors.model;

public enum CrossProtocol {

    NTRIP_V1(1);

    private int mIndex;

    CrossProtocol(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
