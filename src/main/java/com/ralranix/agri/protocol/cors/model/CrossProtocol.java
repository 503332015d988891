/*
 * Enum of protocols, each carrying an integer index; NTRIP_V1 has index 1.
 */
package com.ralranix.agri.protocol.cors.model;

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
