package com.dorravia.support.design.dialog.Interface;

/**
 * 选择框内容的接口，选择框的内容实现改接口即可
 */
public interface SupportDialogSelectItem {

    /**
     * 选择框内容
     */
    String getContent();
}
