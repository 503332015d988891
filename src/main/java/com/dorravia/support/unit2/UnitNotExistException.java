/*
 * Unchecked error for an unregistered unit id; the message includes that id.
 */
package com.dorravia.support.unit2;

public class UnitNotExistException extends RuntimeException {

    public UnitNotExistException(String unitId) {
        super("Unit " + unitId + " is not exist");
    }
}
