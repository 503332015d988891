/*
 * Turns a list item into its display string: strings as they are, anything else via toString, so a
 * null item throws.
 */
package com.dorravia.support.design.dialog.adapter;

/**
 * 内容格式化的类，默认字符串直接展示，其他类型使用toString()的结果；
 * <p>
 * 对于较复杂的内容类型，请自行扩展。
 */
public abstract class DialogListContentFormatter<T> {

    public String format(T item) {
        if (item instanceof String)
            return (String) item;
        else
            return item.toString();
    }
}
