/*
 * Holds one transfer id, read from transfer_guid, and no other state.
 */
package com.ralranix.geomatics.cloud.model.member;

public class TransferInfo {
    public String transfer_guid;
}
