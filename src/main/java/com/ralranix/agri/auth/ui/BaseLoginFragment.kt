/*
 * Abstract fragment base that inflates the subclass's layoutId. It stores two things the activity
 * injects: a LoginPresenter for subclasses to call, and a callback they invoke to switch ways.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralranix.agri.auth.domain.LoginPresenter

/**
 * A way of signing in shown inside LoginV2Activity (password or SMS code). The activity hands in
 * its presenter, and the listener set with setOnChangedLoginWayListener switches to the other way.
 */
abstract class BaseLoginFragment : Fragment() {

    abstract val layoutId: Int

    /**
     * Nullable because the fragment can exist before the activity injects it. Reading
     * loginPresenter while it is still null throws IllegalStateException rather than a
     * NullPointerException.
     */
    private var presenter: LoginPresenter? = null

    /** Set by the activity before the fragment is shown. */
    protected val loginPresenter: LoginPresenter
        get() = presenter ?: throw IllegalStateException("setLoginPresenter was not called")

    /**
     * Stays null until setOnChangedLoginWayListener is called, and its nullable type makes
     * subclasses invoke it null-safely.
     */
    protected var mLoginWayListener: (() -> Unit)? = null

    fun setLoginPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    fun setOnChangedLoginWayListener(listener: () -> Unit) {
        mLoginWayListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }
}
