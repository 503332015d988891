/*
 * Contract for mapping an exception to a Solution through its position in a mutable solution list.
 */
package com.ralranix.guideandhelper.exceptionhelper.handler

import com.ralranix.guideandhelper.exceptionhelper.model.Solution

interface IExceptionHandler {
    var solutionList:ArrayList<Solution>

    fun getSolutionIndex(e: Exception):Int

    fun getSolution(e: Exception):Solution?
}
