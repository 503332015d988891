/*
 * Menu item showing a figure image, a title, a summary and a check mark, inflated from one layout.
 * onCreateView runs in the base constructor and caches the child views, so the setters called by
 * the convenience constructors already find them. Each setter does nothing when its view is
 * missing from the layout, and returns the item for chaining.
 */
package com.xa.xdk.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xa.xdk.R;

public class FigureTextBottomSheetItem extends BottomSheetItem {
    /**
     * These fields have no initializers, so the values assigned in onCreateView during super()
     * survive; an initializer such as "= null" would run afterwards and erase them.
     */
    private View itemView;
    private TextView tv_title, tv_summary;
    private ImageView iv_figure, iv_checked;

    public FigureTextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    /**
     * title and summary are string resource ids, and figure is a drawable resource id.
     */
    public FigureTextBottomSheetItem(Context context, int id, int title, int summary, int figure) {
        super(context, id);
        setTitle(title);
        setSummary(summary);
        setFigure(figure);
    }

    public FigureTextBottomSheetItem(Context context, int id, String title, String summary, int figure) {
        super(context, id);
        setTitle(title);
        setSummary(summary);
        setFigure(figure);
    }

    public String getTitle() {
        // Returns an empty string rather than null when the title view is missing.
        if (tv_title != null && tv_title.getText() != null)
            return tv_title.getText().toString();
        else
            return "";
    }

    public FigureTextBottomSheetItem setTitle(int title) {
        if (tv_title != null)
            tv_title.setText(title);
        return this;
    }

    public FigureTextBottomSheetItem setTitle(String title) {
        if (tv_title != null)
            tv_title.setText(title);
        return this;
    }

    public FigureTextBottomSheetItem setSummary(int summary) {
        if (tv_summary != null)
            tv_summary.setText(summary);
        return this;
    }

    public FigureTextBottomSheetItem setSummary(String summary) {
        if (tv_summary != null)
            tv_summary.setText(summary);
        return this;
    }

    public FigureTextBottomSheetItem setFigure(int figure) {
        if (iv_figure != null)
            iv_figure.setImageResource(figure);
        return this;
    }

    @Override
    public BottomSheetItem setChecked(boolean checked) {
        // Stores the flag first, so isChecked stays consistent with the icon.
        super.setChecked(checked);
        if (iv_checked != null)
            iv_checked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        itemView = inflater.inflate(R.layout.bottom_sheet_item_figure, parent, false);
        iv_checked = itemView.findViewById(R.id.iv_checked);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_summary = itemView.findViewById(R.id.tv_summary);
        iv_figure = itemView.findViewById(R.id.iv_figure);
        return itemView;
    }
}
