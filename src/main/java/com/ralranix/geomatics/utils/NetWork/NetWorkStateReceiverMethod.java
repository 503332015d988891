/*
 * Receiver record for network-state callbacks; its public constructor passes every NetWorkState
 * constant to the base class.
 */
package com.ralranix.geomatics.utils.NetWork;

public class NetWorkStateReceiverMethod extends IStateReceiverMethod<NetWorkState> {

    public NetWorkStateReceiverMethod() {
        super(NetWorkState.values());
    }

    private NetWorkStateReceiverMethod(NetWorkState[] state) {
        super(state);
    }
}
