/*
 * Lets a seek bar pick from a fixed list. Progress is an index into items, from 0 to the last
 * index, and the values are the elements themselves. The range comes only from the list, set
 * through the constructor or setItems, which copies the elements into this adapter's own list.
 */
package com.ralranix.agri.base.widget

class ItemXSeekBarAdapter<T> :
    XSeekBarAdapter<T> {

    private var minInt = 0
    private var valueInt = 0
    private var items = arrayListOf<T>()

    private fun getMaxInt(): Int = items.size - 1

    constructor(items: List<T>) {
        this.setItems(items)
    }

    constructor() {
    }

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }

    override fun getMax(): T {
        return items[getMaxInt()]
    }

    override fun getMin(): T {
        return items[minInt]
    }

    override fun setValue(value: T) {
        // A value not in the list has index -1, which the clamp turns into 0, selecting the first
        // item.
        this.valueInt = items.indexOf(value).coerceAtMost(getMaxInt()).coerceAtLeast(minInt)
    }

    override fun getValue(): T {
        return items[getProgress()]
    }

    override fun getProgress(): Int {
        return valueInt
    }

    override fun setProgress(progress: Int) {
        this.valueInt = progress.coerceAtMost(getMaxInt()).coerceAtLeast(minInt)
    }

    override fun setMax(max: T) {

    }

    override fun setMin(min: T) {

    }

    override fun setStep(step: T) {
    }

    override fun getTicks(): Int {
        // This returns the highest progress index, one less than the item count.
        return getMaxInt().coerceAtLeast(0)
    }

    /**
     * Returns -1 when the value is not in the list.
     */
    override fun convertBack(value: T): Int {
        return items.indexOf(value)
    }

    override fun convert(progress: Int): T {
        return items[minInt + progress]
    }
}
