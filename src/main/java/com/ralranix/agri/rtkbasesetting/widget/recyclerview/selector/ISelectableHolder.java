/*
 * Contract for a row that stores selectable and activated flags and reports its position.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview.selector;

public interface ISelectableHolder {

    boolean isActivated();

    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    int getPosition();
}
