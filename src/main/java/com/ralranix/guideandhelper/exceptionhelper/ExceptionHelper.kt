/*
 * Maps exception classes to handlers that turn an exception into a Solution, shows it in a warning
 * dialog, and opens ExceptionHelperActivity with it when the dialog is confirmed. Handlers are
 * registered once, when the object first initializes. Exceptions with no handler get a fallback
 * built from their message.
 */
package com.ralranix.guideandhelper.exceptionhelper

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.guideandhelper.exceptionhelper.exception.DefaultException
import com.ralranix.guideandhelper.exceptionhelper.handler.DefaultExceptionHandler
import com.ralranix.guideandhelper.exceptionhelper.handler.IExceptionHandler
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.ExceptionHelperActivity

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList

object ExceptionHelper {

    private val handlerMap = mutableMapOf<Class<out Exception>, IExceptionHandler>()
    /**
     * Gathers every registered handler's solutions in registration order, so registering a handler
     * again appends its solutions a second time.
     */
    val solutionList = ArrayList<Solution>()

    /**
     * The upload handler is looked up by class name and read from the static INSTANCE field of its
     * Kotlin object; if either class cannot be loaded, Class.forName throws and this object fails
     * to initialize.
     */
    init {
        register(DefaultException::class.java, DefaultExceptionHandler)
        //动态获取upload module中的处理方法
        register(
            Class.forName("com.ralranix.geomatics.survey.model.exception.UploadException") as Class<out Exception>,
            Class.forName("com.ralranix.geomatics.survey.model.exception.UploadExceptionHandler")
                .getDeclaredField("INSTANCE")
                .get(Class.forName("com.ralranix.geomatics.survey.model.exception.UploadExceptionHandler")) as IExceptionHandler
        )
    }

    private fun register(
        exception: Class<out Exception>,
        exceptionHandler: IExceptionHandler
    ) {
        handlerMap[exception] = exceptionHandler
        solutionList.addAll(exceptionHandler.solutionList)
    }

    fun showDialog(activity: FragmentActivity, exception: Exception) {
        // Fallback: the message, an empty cause and no solution entries.
        val solution = getSolution(exception) ?: Solution(
            exception.message ?: "",
            "-1",
            "",
            LinkedList()
        )
        // The cause follows a comma only when it is non-empty, e.g. "Timeout" with "no network"
        // gives "Timeout,no network".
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
            // Equality rather than isInstance, so a subclass of a registered exception finds no
            // handler and gets null.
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
        Intent(activity, ExceptionHelperActivity::class.java).apply {
            // The Solution is passed as a Serializable extra under the key "index".
            putExtra("index", solution as Serializable)
            activity.startActivity(this)
        }
    }

}
