/*
 * Shows a dialog with a hint label and a text field for editing a string. setHintMessage and
 * setContent store their values and update the views once those exist. onCreateView binds the
 * views and calls both setters to apply the stored values. OK passes the trimmed text to
 * onTextEditComplete without dismissing and without dispatching YES. Cancel dismisses and reports
 * NO.
 */
package com.dorravia.support.design.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class TextEditDialogFragment extends XDialogFragment {
    private TextView mHintMessageTv;
    private EditText mContentEt;
    private String mHintMessage = "";
    private String mContent = "";
    private DialogActionCallback mCallback;

    public void setHintMessage(String message) {
        mHintMessage = message;
        if (mHintMessageTv != null) {
            mHintMessageTv.setText(message);
        }
    }

    public void setContent(String content) {
        mContent = content;
        if (mContentEt != null) {
            mContentEt.setText(content);
            // Moves the cursor to the end of the new text, so typing continues after it.
            mContentEt.setSelection(mContentEt.getText().length());
        }
    }

    public void setCallback(DialogActionCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.dialog_text_edit);
        mHintMessageTv = (TextView) view.findViewById(R.id.tv_edit_dialog_hint);
        mContentEt = (EditText) view.findViewById(R.id.et_edit_dialog_content);
        // These calls run after the view lookups, so the stored values reach the newly bound
        // views.
        setContent(mContent);
        setHintMessage(mHintMessage);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.dispatchAction(TextEditDialogFragment.this, DialogActionCallback.NO);
                }
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is removed, so input made only of spaces arrives
                // as an empty string.
                String content = mContentEt.getText().toString().trim();
                if (mCallback != null) {
                    mCallback.onTextEditComplete(TextEditDialogFragment.this, content);
                }
            }
        });


        return view;
    }
}
