/*
 * Base for adapters that map between a seek bar's integer progress and a typed value. Subclasses
 * supply the conversions in both directions, the tick count and the value, min and max storage.
 * setProgress stores convert(progress), getProgress returns convertBack of the stored value, and
 * dispatchOnValueChanged reports both to the listener. Value, min and max texts all go through one
 * formatter, which defaults to toString().
 */
package com.ralranix.agri.base.widget

abstract class XSeekBarAdapter<T> {
    var onValueChangedListener: OnValueChangedListener<T>? = null
    abstract fun getValue(): T
    abstract fun setValue(value: T)
    abstract fun getMax(): T
    abstract fun setMax(max: T)
    abstract fun getMin(): T
    abstract fun setMin(min: T)
    abstract fun setStep(step: T)
    abstract fun convertBack(value: T): Int
    abstract fun convert(progress: Int): T
    open fun getProgress(): Int = convertBack(getValue())

    open fun setProgress(progress: Int) {
        setValue(convert(progress))
    }

    fun dispatchOnValueChanged() {
        onValueChangedListener?.onValueChanged(this, getProgress(), getValue())
    }

    interface OnValueChangedListener<T> {
        fun onValueChanged(adapter: XSeekBarAdapter<T>, progress: Int, value: T)
    }

    interface ValueTextFormatter<T> {
        fun format(adapter: XSeekBarAdapter<T>, progress: Int, value: T): String
    }

    private var valueFormatter: ValueTextFormatter<T> = object : ValueTextFormatter<T> {
        override fun format(adapter: XSeekBarAdapter<T>, progress: Int, value: T): String {
            return value.toString()
        }
    }

    fun setValueFormatter(formatter: ValueTextFormatter<T>) {
        valueFormatter = formatter
    }

    val valueString: String
        get() = valueFormatter.format(this, getProgress(), getValue())

    /**
     * The formatter gets the current progress even for min and max, so only its value argument
     * carries the bound being formatted.
     */
    val minString: String
        get() = valueFormatter.format(this, getProgress(), getMin())

    val maxString: String
        get() = valueFormatter.format(this, getProgress(), getMax())
    abstract fun getTicks(): Int
}
