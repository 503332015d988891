/*
 * Receiver record for hotspot callbacks; the public constructor passes every ApState constant to
 * the base class.
 */
package com.ralranix.geomatics.utils.NetWork;

public class ApStateReceiverMethod extends IStateReceiverMethod<ApState> {
    public ApStateReceiverMethod() {
        super(ApState.values());
    }

    private ApStateReceiverMethod(ApState[] state) {
        super(state);
    }
}
