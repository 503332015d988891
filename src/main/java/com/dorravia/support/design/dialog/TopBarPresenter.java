/*
 * Wraps an already inflated top bar view and forwards calls to its title, subtitle, toolbar and
 * navigation button, which are looked up once in the constructor. Visibility calls act on the
 * whole root view, while menu calls go to the toolbar.
 */
package com.dorravia.support.design.dialog;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

public class TopBarPresenter {
    private final View rootView;
    private final TextView tv_title;
    private final TextView tv_subtitle;
    private final Toolbar toolbar;
    private final AppCompatImageButton btn_nav;

    /**
     * Each child is found by id once and kept. A root without one of these ids leaves that field
     * null.
     */
    public TopBarPresenter(View rootView) {
        this.rootView = rootView;
        this.tv_title = rootView.findViewById(R.id.tv_title);
        this.tv_subtitle = rootView.findViewById(R.id.tv_subtitle);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.btn_nav = rootView.findViewById(R.id.btn_nav);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * Menu items are added through the toolbar, and their clicks reach the listener passed to
     * setOnMenuItemClickListener.
     */
    public void inflateMenu(int resId) {
        toolbar.inflateMenu(resId);
    }

    public void setTitleTextColor(@ColorInt int textColor) {
        tv_title.setTextColor(textColor);
    }

    public void setSubTitleTextColor(@ColorInt int color) {
        tv_subtitle.setTextColor(color);
    }

    public TextView getTitleView() {
        return tv_title;
    }

    public TextView getSubTitleView() {
        return tv_subtitle;
    }

    public void setNavigationIcon(int resid) {
        btn_nav.setImageResource(resid);
    }

    public void setNavigationVisible(boolean visible) {
        // Hiding uses GONE, so the button takes no space in the bar.
        btn_nav.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        btn_nav.setOnClickListener(listener);
    }

}
