/*
 * Contract for pages that check for problems and report their count.
 */
package com.ralranix.geomatics.survey.component.more

interface IProblemVisible {
    /**
     * 检查问题
     */
    fun checkProblem()

    /**
     * 获取IProblemVisible中问题的数量
     */
    val problemCount: Int
}
