/*
 * Wires a view inside a dialog fragment's content view to an action callback: clicking the view
 * with the given id sends the fragment and its action code to dispatchAction, and a null callback
 * leaves the click doing nothing. The content view must already exist and contain that id.
 */
package com.dorravia.support.design.dialog.utils;

import android.view.View;

import com.dorravia.support.design.dialog.DialogActionCallback;
import com.dorravia.support.design.dialog.XDialogFragment;

/**
 * 对话框页面适配的工具类
 */
public class DialogCompact {

    public static void bindActionButton(XDialogFragment pFragment, int btnViewId, int actionCode,
                                        DialogActionCallback callback) {
        pFragment.getContentView().findViewById(btnViewId)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.dispatchAction(pFragment, actionCode);
                    }
                });
    }
}
