/*
 * Base class for dialog listeners. Subclasses override only the hooks they need, and every hook
 * does nothing by default.
 */
package com.dorravia.support.design.dialog;

public abstract class DialogActionCallback {
    public static final int YES = 1;
    public static final int NO = 2;

    /**
     * Sends YES to onYes and NO to onNo, then passes every id, including unknown ones, to
     * onAction, so onAction always runs last.
     */
    public void dispatchAction(XDialogFragment fragment, int actionId) {
        switch (actionId) {
            case YES: {
                onYes(fragment);
                break;
            }
            case NO: {
                onNo(fragment);
                break;
            }
        }
        onAction(actionId);
    }

    public void onYes(XDialogFragment fragment) {

    }

    public void onNo(XDialogFragment fragment) {

    }

    public void onTextEditComplete(XDialogFragment fragment, String content) {

    }

    public void onItemClick(XDialogFragment fragment, int position) {

    }

    public void onSelect(XDialogFragment fragment, int selectPosition) {

    }

    public void onAction(int actionId) {

    }
}
