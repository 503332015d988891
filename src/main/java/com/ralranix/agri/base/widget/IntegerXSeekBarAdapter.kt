/*
 * Maps a seek bar's integer progress index to an integer value in min..max, spaced by step, and
 * maps values back. Each range setter recomputes ticks from the current min, max and step, so
 * ticks reflects whichever values were set last.
 */
package com.ralranix.agri.base.widget

class IntegerXSeekBarAdapter : XSeekBarAdapter<Int>() {
    private var min = 0
    private var value = 0
    private var max = 100
    private var step = 1

    private var ticks = 100
    override fun setMax(max: Int) {
        this.max = max
        // Integer division drops a partial last step: min 0, max 10 and step 3 give 3 ticks, and
        // convert(3) = 9.
        ticks = ((max - min) / step)
    }

    override fun getMax(): Int {
        return max
    }

    override fun setMin(min: Int) {
        this.min = min
        ticks = ((max - min) / step)
    }

    override fun getMin(): Int {
        return min
    }

    override fun setValue(value: Int) {
        this.value = value.coerceAtMost(max).coerceAtLeast(min)
    }

    override fun getValue(): Int {
        return value
    }

    override fun setStep(step: Int) {
        if (step == 0) {
            throw RuntimeException("step can not be zero")
        }
        this.step = step
        ticks = ((max - min) / step)
    }

    override fun getTicks(): Int {
        return ticks
    }

    /**
     * Example with min 0 and step 3: value 5 gives 5 / 3 + 0.5 = 2.17, which truncates to progress
     * 2.
     */
    override fun convertBack(valueT: Int): Int {
        // rounds to the nearest step
        return ((valueT - min).toDouble() / step + 0.5).toInt()
    }

    override fun convert(progress: Int): Int {
        return min + progress * step
    }

    init {
        setValueFormatter(object : ValueTextFormatter<Int> {
            override fun format(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int): String {
                return "WTF:$value"
            }
        })
    }
}
