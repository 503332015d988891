/*
 * Feeds a list of items to an AdapterView, turning each item into text through a required
 * formatter and drawing it in one row layout. Callers set the data, text gravity, choice mode and
 * selected position. The gravity, choice-mode and selection setters only store a value, so their
 * change shows on the next getView pass, while the data methods refresh at once. getView reads all
 * of this shared state for every row it binds. It adds a tinted checkbox drawable when a choice
 * mode is active and marks the row selected when its position matches the stored one.
 */
package com.dorravia.support.design.dialog.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dorravia.support.design.dialog.DialogListFragment;
import com.dorravia.support.design.dialog.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对话框的适配器
 */
public class DialogListAdapter<T> extends BaseAdapter {

    private DialogListContentFormatter<T> mContentFormatter;
    private List<T> data = new ArrayList<>();
    private int mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private DialogListFragment.ChoiceMode mChoiceMode = DialogListFragment.ChoiceMode.NONE;
    /**
     * -1 means no selection: no row position equals it, so getView marks no row selected.
     */
    private int mSelectPosition = -1;

    /**
     * The formatter is required because getView calls it for every row; a null one fails here with
     * NullPointerException rather than later during layout.
     */
    public DialogListAdapter(DialogListContentFormatter<T> formatter) {
        if (formatter == null)
            throw new NullPointerException("set a contentFormatter for the adapter");
        this.mContentFormatter = formatter;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * 设置内容的Gravity
     *
     * @param gravity {@link Gravity}
     */
    public void setTextGravity(int gravity) {
        this.mTextGravity = gravity;
    }

    /**
     * 设置项的选择模式
     */
    public void setChoiceMode(DialogListFragment.ChoiceMode choiceMode) {
        this.mChoiceMode = choiceMode;
    }

    /**
     * 设置数据
     *
     * @param items 数据列表，为null时表示清空列表
     */
    public void setData(List<T> items) {
        // A non-null list is held by reference, not copied, so later changes to it appear after
        // the next refresh; null instead empties the list currently held, in place.
        if (items == null)
            data.clear();
        else
            data = items;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addData(T item) {
        // Null items are ignored without a refresh; any other item is appended and the view
        // refreshed.
        if (item != null) {
            data.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * List.remove drops only the first element equal to item; the refresh runs even when no
     * element matched.
     */
    public void removeData(T item) {
        if (item != null) {
            data.remove(item);
            notifyDataSetChanged();
        }
    }


    public List<T> getData() {
        return data;
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are, which is why gravity, drawables and selected state
        // are all reset below on every call rather than only after inflation.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.support_dialog_item_dialog_list, parent, false);

        TextView tvContent = convertView.findViewById(R.id.tv_title);
        tvContent.setGravity(mTextGravity);
        if (mChoiceMode == DialogListFragment.ChoiceMode.NONE)
            tvContent.setCompoundDrawables(null, null, null, null);
        else {
            Context context = parent.getContext();
            ColorStateList colorStateList = AppCompatResources.getColorStateList(context, R.color.support_dialog_checkbox_color);
            // The drawable is wrapped so the tint applies to the wrapper; its selector and the
            // color state list both react to the selected state set on the TextView below.
            Drawable drawableRight = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.support_dialog_selector_checkbox));
            DrawableCompat.setTintList(drawableRight, colorStateList);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; with empty bounds the checkbox would not show.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            tvContent.setCompoundDrawables(null, null, drawableRight, null);
        }

        // With selection position 2, only row 2 turns selected; every other row, including a
        // recycled one that was selected before, is cleared.
        int selectedPosition = getSelectPosition();
        if (selectedPosition == position)
            tvContent.setSelected(true);
        else
            tvContent.setSelected(false);

        // The formatter decides the displayed text; the default one passes strings through and
        // uses toString for anything else.
        T item = getItem(position);
        String show = mContentFormatter.format(item);
        tvContent.setText(show);
        return convertView;
    }
}
