package com.dorravia.support.design.dialog.Interface;

/**
 * {#link DialogFragment##onDismiss()} 和 {#link DialogFragment##onCancel()}的回调
 */
public interface OnDismissOrCancelListener {

    /**
     * Dismiss或Cancel响应的回调
     */
    void onDismissOrCancel();
}
