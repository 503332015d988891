/*
 * Shows a warning dialog for MembershipException and opens MembershipHelperActivity with a
 * Solution. The Solution comes from the registered handler on an exact class match, or otherwise
 * from a fallback built from the exception message. The page can also be opened with no solution
 * at all.
 */
package com.ralranix.guideandhelper.exceptionhelper

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.guideandhelper.exceptionhelper.exception.MembershipException
import com.ralranix.guideandhelper.exceptionhelper.handler.IExceptionHandler
import com.ralranix.guideandhelper.exceptionhelper.handler.MembershipExceptionHandler
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.MembershipHelperActivity

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList

object MembershipExceptionHelper {

    /**
     * Holds only MembershipExceptionHandler, keyed by MembershipException's exact class;
     * registering the same class again would replace it.
     */
    private val handlerMap = mutableMapOf<Class<out Exception>, IExceptionHandler>()
    val solutionList = ArrayList<Solution>()

    init {
        register(MembershipException::class.java, MembershipExceptionHandler)
    }

    private fun register(
        exception: Class<out Exception>,
        exceptionHandler: IExceptionHandler
    ) {
        handlerMap[exception] = exceptionHandler
        solutionList.addAll(exceptionHandler.solutionList)
    }

    fun showDialog(activity: FragmentActivity, exception: Exception) {
        // Unmatched exceptions get the message, an empty cause and an empty solution list.
        val solution = getSolution(exception) ?: Solution(
            exception.message ?: "",
            "-1",
            "",
            LinkedList()
        )
        // The cause is added after a comma only when non-empty, so for the fallback the first line
        // shows the message alone.
        Dialogs.warningMoreClose(
            "${exception.message}${
                if (solution.cause != "") ",${solution.cause}" else ""
            }",
            // the fallback solution has no entries, so show nothing then
            "${solution.solution.getOrNull(0)?.toString()?.dropLast(1) ?: ""}"
        )
            .setOnYesClick {
                jumpToHelperPage(activity, solution)
            }
            .show(activity.supportFragmentManager)
    }

    fun getSolution(exception: Exception): Solution? {
        handlerMap.forEach {
            // Exact class comparison, so subclasses of MembershipException fall through and the
            // method returns null.
            if (exception::class.java == it.key) {
                return it.value.getSolution(exception)
            }
        }
        return null
    }


    fun jumpToHelperPage(activity: FragmentActivity, exception: Exception) {
        val solution = getSolution(exception) ?: Solution(
            exception.message ?: "",
            "-1",
            "",
            LinkedList()
        )
        jumpToHelperPage(activity, solution)
    }

    fun jumpToHelperPage(activity: FragmentActivity, solution: Solution) {
        Intent(activity, MembershipHelperActivity::class.java).apply {
            // The Solution is passed as a Serializable extra keyed "index".
            putExtra("index", solution as Serializable)
            activity.startActivity(this)
        }
    }

    /**
     * Unlike the overloads above, this starts the page without any extra, so no solution is
     * passed.
     */
    fun jumpToHelperPage(activity: FragmentActivity) {
        Intent(activity, MembershipHelperActivity::class.java).apply {
            activity.startActivity(this)
        }
    }

}
