/*
 * Unchecked error for a unit id that is not registered; the message names the id.
 */
package com.dorravia.support.unit;

public class UnitNotExistException extends RuntimeException {

    public UnitNotExistException(String unitId) {
        super("Unit " + unitId + " is not exist");
    }
}
