package com.ralranix.geomatics.survey.component.alarm.model

class StatefulInspector{
    var lastState: Int = 0
        private set

    var state: Int = 0
        private set

    private var match: Boolean = false

    /**
     * 获取状态
     * <pre>
     * match = false match = true
     * last = false       0                1(出现)
     * last = true        3(消失)          2(继续)
     * 用法：
     * <p>
     * state == STATE_ARISE;表示"出现"
     * <p>
     * state == STATE_CONTINUE;表示"继续"
     * <p>
     * state == STATE_RETIRE;表示"消失"
     * <p>
     * @param conditionMatch 通过某种条件判断，返回true/false
     */
    fun setMatch(conditionMatch: Boolean) {
        // The previous match must be saved before overwriting to pick the transition.
        val lastMatch = match
        match = conditionMatch

        // lastState holds the state from the previous call, not the previous match value.
        lastState = state

        // The four branches cover every pair, so state is always one of NONE, ARISE, CONTINUE or
        // RETIRE.
        if (!lastMatch && !conditionMatch) {
            state = STATE_NONE
        } else if (!lastMatch && conditionMatch) {
            state = STATE_ARISE
        } else if (lastMatch && conditionMatch) {
            state = STATE_CONTINUE
        } else if (lastMatch && !conditionMatch) {
            state = STATE_RETIRE
        }
    }

    /**
     * 是状态否发生变化
     *
     * @return boolean
     */
    fun isStateChanged(): Boolean {
        // A steady condition after an arise goes ARISE to CONTINUE and counts as a change once; a
        // steady false after a retire goes RETIRE to NONE and also counts.
        return lastState != state
    }

    /**
     * 是状态否发生变化
     *
     * @param conditionMatch 通过某种条件判断，返回true/false
     * @return boolean
     */
    fun setAndCheckChanged(conditionMatch: Boolean): Boolean {
        setMatch(conditionMatch)
        return isStateChanged()
    }

    /**
     * 重置
     *
     */
    fun reset() {
        // 匹配初始值
        match = false

        // 状态
        lastState = STATE_NONE
        state = STATE_NONE
    }

    /**
     * 常量
     *
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_ARISE = 1
        const val STATE_CONTINUE = 2
        const val STATE_RETIRE = 3
    }
}
