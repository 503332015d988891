/*
 * The four portable hotspot states that receiver methods are notified of.
 */
package com.ralranix.geomatics.utils.NetWork;

/**
 * wifi ap状态
 */
public enum ApState {
    OPENING, OPENED, CLOSING, CLOSED
}
