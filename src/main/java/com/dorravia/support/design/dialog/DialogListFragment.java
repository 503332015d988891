/*
 * Shows a list dialog backed by a caller-supplied DialogListAdapter, with optional single
 * selection. The adapter and choice mode are read when the view is built, so they must be set
 * before then, and the choice mode is also passed on to the adapter. In SINGLE mode, tapping a row
 * toggles the adapter's selected position, and OK is enabled only while a row is selected. OK then
 * reports YES followed by onSelect with that position. In NONE mode OK is hidden, and only row
 * taps and Cancel reach the callback.
 */
package com.dorravia.support.design.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorravia.support.design.dialog.adapter.DialogListAdapter;

public class DialogListFragment extends XDialogFragment {
    protected DialogListAdapter mAdapter;
    private Button mOkBtn;
    private String mOKText;
    private DialogActionCallback mCallback;
    private ChoiceMode mChoiceMode = ChoiceMode.NONE;

    public void setChoiceMode(ChoiceMode choiceMode) {
        mChoiceMode = choiceMode;
    }

    public void setAdapter(DialogListAdapter adapter) {
        mAdapter = adapter;
    }

    public DialogListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOKText(String message) {
        mOKText = message;
        if (mOkBtn != null) {
            mOkBtn.setText(message);
        }
    }

    public void setCallback(DialogActionCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.support_dialog_list);
        ListView listView = (ListView) view.findViewById(R.id.lv_content);
        if (mAdapter != null){
            listView.setAdapter(mAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChoiceMode == ChoiceMode.SINGLE) {
                    // Tapping the selected row again clears the selection. For example, with row 2
                    // selected, tapping row 2 sets -1 and disables OK, while tapping row 4 moves
                    // the selection to 4 and enables OK.
                    if (mAdapter.getSelectPosition() == position) {
                        mAdapter.setSelectPosition(-1);
                        mOkBtn.setEnabled(false);
                    } else {
                        mAdapter.setSelectPosition(position);
                        mOkBtn.setEnabled(true);
                    }
                }
                // onItemClick is called in both modes, after the selection has been updated.
                if (mCallback != null) {
                    mCallback.onItemClick(DialogListFragment.this, position);
                }
                // Redraws the rows so the adapter can show the new selection.
                mAdapter.notifyDataSetChanged();
            }
        });

        mOkBtn = (Button) view.findViewById(R.id.btn_ok);
        if (mOKText != null) {
            setOKText(mOKText);
        }

        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        // OK starts disabled because nothing is selected yet.
        mOkBtn.setEnabled(false);
        if (mChoiceMode == ChoiceMode.NONE) {
            mOkBtn.setVisibility(View.GONE);
            // With OK gone, Cancel gets the background used for a button that stands alone.
            cancelBtn.setBackgroundResource(R.drawable.support_dialog_selector_button);
        }
        if (mAdapter != null) {
            mAdapter.setChoiceMode(mChoiceMode);
        }

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.dispatchAction(DialogListFragment.this, DialogActionCallback.YES);
                    // OK leaves the dialog open. The chosen position reaches the callback only
                    // through onSelect, which runs after YES.
                    mCallback.onSelect(DialogListFragment.this, mAdapter.getSelectPosition());
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.dispatchAction(DialogListFragment.this, DialogActionCallback.NO);
                }
            }
        });

        return view;
    }

    public enum ChoiceMode {
        NONE, SINGLE,
    }
}
