/*
 * Search light values: off is 0 and on is 100.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class SearchLight {
    public static final int OFF = 0;
    public static final int ON = 100;
}
