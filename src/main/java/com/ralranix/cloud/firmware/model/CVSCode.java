/*
 * Holds one integer code, printed by toString as {cvs_code=N}.
 */
package com.ralranix.cloud.firmware.model;

public class CVSCode {

    public int cvs_code;

    @Override
    public String toString() {
        return "{" +
                "cvs_code=" + cvs_code +
                '}';
    }
}
