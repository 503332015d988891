/*
 * Shows a one-button message dialog with an optional icon and optionally colored text, with no top
 * bar and no menu. Setters can run before or after the view exists. Each one stores its value in a
 * field and, once the views are bound, also pushes it to the view. onCreateView then replays the
 * stored values. Pressing OK dismisses the dialog and then reports YES to the callback.
 */
package com.dorravia.support.design.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertDialogFragment extends XDialogFragment {
    /**
     * -1 means no icon was set, and in that case onCreateView hides the icon view.
     */
    private int mIconResId = -1;
    private ImageView mWarmingIconIv;
    private TextView mMessageTv;
    private String mMessage = "";
    /**
     * -1 means no color was set, so the layout's own color is kept. As an ARGB int, -1 is opaque
     * white (0xFFFFFFFF), so that exact color cannot be chosen this way.
     */
    private int mMessageColor = -1;
    private DialogActionCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.support_dialog_alert);
        setTopBarVisible(false);
        mWarmingIconIv = (ImageView) getContentView().findViewById(R.id.iv_warning_icon);
        mMessageTv = (TextView) getContentView().findViewById(R.id.tv_message);
        if (mIconResId != -1) {
            mWarmingIconIv.setImageResource(mIconResId);
        } else {
            mWarmingIconIv.setVisibility(View.GONE);
        }
        if (mMessageColor != -1) {
            mMessageTv.setTextColor(mMessageColor);
        }
        mMessageTv.setText(mMessage);
        getContentView().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the callback runs, so onYes is called after the
                // dialog has started closing.
                dismiss();
                if (mCallback != null) {
                    mCallback.dispatchAction(AlertDialogFragment.this, DialogActionCallback.YES);
                }
            }
        });
        return view;
    }

    @Override
    public void setMenuRes(int menuRes) {
    }

    public void setIcon(int iconResId) {
        mIconResId = iconResId;
        if (mWarmingIconIv != null) {
            mWarmingIconIv.setImageResource(iconResId);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        if (mMessageTv != null) {
            mMessageTv.setText(message);
        }
    }

    public void setMessageColor(int color) {
        mMessageColor = color;
        if (mMessageTv != null) {
            mMessageTv.setTextColor(color);
        }
    }

    public void setCallback(DialogActionCallback mCallback) {
        this.mCallback = mCallback;
    }
}
