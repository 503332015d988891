/*
 * Base view model that holds Rx disposables and background tasks registered by subclasses. When
 * the model is cleared, it clears the disposables, then cancels and forgets every task.
 */
package com.ralranix.geomatics.ui.base

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.ralranix.geomatics.utils.executor.AbstractTask
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    protected val mDisposable = CompositeDisposable()
    protected val mTask = ArrayList<AbstractTask<*>>()

    override fun onCleared() {
        super.onCleared()
        //在ViewModel销毁时清除
        Log.d("+++++", "${javaClass.simpleName} -> onCleared()")
        mDisposable.clear()
        mTask.forEach {
            it.cancel()
        }
        mTask.clear()
    }
}

/**
 * Lets callers write mDisposable add call() with a nullable result; a null is ignored instead of
 * being passed to add.
 */
infix fun CompositeDisposable.add(d: Disposable?) {
    if (d != null) this.add(d)
}
