/*
 * Row holder for a single TextView that mirrors its activated flag onto the item view.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.View;
import android.widget.TextView;

import com.ralranix.agri.rtkbasesetting.R;

public class SimpleTextListItemViewHolder extends SelectableViewHolder {
    private final TextView tv_text;

    public SimpleTextListItemViewHolder(View itemView) {
        super(itemView);
        tv_text = (TextView) itemView.findViewById(R.id.tv_text);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Setting the view's activated state lets state_activated drawables in the row show the
        // selection.
        itemView.setActivated(activated);
    }
}
