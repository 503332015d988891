/*
 * Adapter that shows each item as one line of text in an inflated row. It uses a TextFormatter
 * when one is set and toString otherwise, and hands every bound holder to the shared Selector.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralranix.agri.rtkbasesetting.R;
import com.ralranix.agri.rtkbasesetting.widget.TextFormatter;

public class SimpleTextListAdapter<T> extends SimpleDataAdapter<SimpleTextListItemViewHolder, T> {
    private TextFormatter<T> mTextFormatter;

    @Override
    public SimpleTextListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = inflater.inflate(R.layout.rtkbasesetting_item_bluetooth_device, parent, false);
        return new SimpleTextListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SimpleTextListItemViewHolder holder, int position) {
        // The guard skips positions outside the list, so no text or selection binding happens for
        // them.
        if (position > -1 && position < getItemCount()) {
            T item = getItem(position);
            if (this.mTextFormatter == null) {
                holder.setText(item.toString());
            } else {
                holder.setText(this.mTextFormatter.format(item));
            }
            getSelector().bindHolder(holder, position);
        }
    }

    public void setTextFormatter(TextFormatter<T> formatter) {
        this.mTextFormatter = formatter;
    }
}
