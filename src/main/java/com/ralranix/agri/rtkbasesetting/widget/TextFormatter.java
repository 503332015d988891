/*
 * Single-method interface that turns a value of type T into display text.
 */
package com.ralranix.agri.rtkbasesetting.widget;

public interface TextFormatter<T> {
    String format(T data);
}
