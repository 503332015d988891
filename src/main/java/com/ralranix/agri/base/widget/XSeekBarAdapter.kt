package com.ralranix.agri.base.widget

abstract class XSeekBarAdapter<T> {
    var onValueChangedListener: OnValueChangedListener<T>? = null
    abstract var value: T
    abstract var max: T
    abstract var min: T
    abstract fun setStep(step: T)
    abstract fun convertBack(value: T): Int
    abstract fun convert(progress: Int): T
    /**
     * Progress is not stored; it is derived from value each time, so convert and convertBack must
     * be inverses for a round trip to keep its position.
     */
    open var progress: Int
        get() = convertBack(value)
        set(progress) {
            value = convert(progress)
        }

    fun dispatchOnValueChanged() {
        onValueChangedListener?.onValueChanged(this, progress, value)
    }

    interface OnValueChangedListener<T> {
        fun onValueChanged(adapter: XSeekBarAdapter<T>, progress: Int, value: T)
    }

    interface ValueTextFormatter<T> {
        fun format(adapter: XSeekBarAdapter<T>, progress: Int, value: T): String
    }

    var valueFormatter: ValueTextFormatter<T> = object : ValueTextFormatter<T> {
        override fun format(adapter: XSeekBarAdapter<T>, progress: Int, value: T): String {
            return value.toString()
        }
    }

    val valueString: String
        get() = valueFormatter.format(this, progress, value)

    /**
     * The min and max labels pass the current progress with the bound value, so a formatter that
     * reads progress gets the current position, not the bound's position.
     */
    val minString: String
        get() = valueFormatter.format(this, progress, min)

    val maxString: String
        get() = valueFormatter.format(this, progress, max)
    /**
     * Tick count becomes the bar's max, so progress runs from 0 to ticks inclusive.
     */
    abstract val ticks: Int
}
