/*
 * Shows a two-button confirm dialog whose buttons are laid out horizontally or vertically,
 * depending on a field read when the view is built. Setters store values in fields and update live
 * views only when those exist. onCreateView then reapplies the stored icon, message color, message
 * and OK label. OK reports YES to the callback and leaves the dialog open, so closing it is up to
 * the callback. Cancel reports NO and then dismisses.
 */
package com.dorravia.support.design.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class ConfirmDialogFragment extends XDialogFragment {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mIconResId = -1;
    private ImageView mWarmingIconIv;
    private TextView mMessageTv;
    private String mMessage = "";
    private String mOKText;
    private Button mOkBtn;
    private int mMessageColor = -1;
    private DialogActionCallback mCallback;
    /**
     * This is read only in onCreateView, so setLayoutOrientation must be called before the view is
     * created to take effect.
     */
    private int mLayoutOrientation = HORIZONTAL;

    public ConfirmDialogFragment() {
        // Set in the constructor, so the top bar is already hidden before any view is built.
        setTopBarVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.support_dialog_confirm);

        ViewGroup content = view.findViewById(R.id.support_dialog_content_internal);
        int layoutResId;
        // Any value other than HORIZONTAL, not only VERTICAL, selects the vertical layout.
        if (mLayoutOrientation == HORIZONTAL) {
            layoutResId = R.layout.support_dialog_confirm_horizontal;
        } else {
            layoutResId = R.layout.support_dialog_confirm_vertical;
        }
        // Attaches the chosen button layout to the internal content container. The view lookups
        // below run after this, so they happen once that layout is in place.
        inflater.inflate(layoutResId, content);

        mWarmingIconIv = (ImageView) getContentView().findViewById(R.id.iv_warning_icon);
        mMessageTv = (TextView) getContentView().findViewById(R.id.tv_message);
        // The title color comes from the supportDialogTextColor resource and is applied even
        // though the top bar is hidden.
        getTopBar().setTitleTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.supportDialogTextColor, null));
        if (mIconResId != -1) {
            mWarmingIconIv.setImageResource(mIconResId);
        } else {
            mWarmingIconIv.setVisibility(View.GONE);
        }
        if (mMessageColor != -1) {
            mMessageTv.setTextColor(mMessageColor);
        }
        mMessageTv.setText(mMessage);
        mOkBtn = (Button) getContentView().findViewById(R.id.btn_ok);
        // mOkBtn is now bound, so going through setOKText both keeps the field and sets the button
        // text.
        if (mOKText != null) {
            setOKText(mOKText);
        }
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.dispatchAction(ConfirmDialogFragment.this, DialogActionCallback.YES);
                }
            }
        });

        getContentView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.dispatchAction(ConfirmDialogFragment.this, DialogActionCallback.NO);
                }
                dismiss();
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

    public void setOKText(String message) {
        mOKText = message;
        if (mOkBtn != null) {
            mOkBtn.setText(message);
        }
    }

    public void setMessageColor(int color) {
        mMessageColor = color;
        if (mMessageTv != null) {
            mMessageTv.setTextColor(color);
        }
    }

    public int getLayoutOrientation() {
        return mLayoutOrientation;
    }

    public void setLayoutOrientation(int layoutOrientation) {
        mLayoutOrientation = layoutOrientation;
    }

    public void setCallback(DialogActionCallback mCallback) {
        this.mCallback = mCallback;
    }
}
