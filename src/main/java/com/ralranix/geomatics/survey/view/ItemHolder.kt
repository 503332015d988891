/*
 * Base holder that inflates its view through the subclass's onCreateView at construction and adds
 * it straight to the given container.
 */
package com.ralranix.geomatics.survey.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread

abstract class ItemHolder(container: ViewGroup) {

    lateinit var view: View

    init {
        val layoutInflater = LayoutInflater.from(container.context)
        // onCreateView runs from the base initializer, before any subclass property initializers
        // run, so it must not depend on subclass fields.
        view = onCreateView(layoutInflater, container)
        container.addView(view)
    }

    /**
     * 创建View
     */
    @MainThread
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View

}
