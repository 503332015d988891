/*
 * Runs run() on a new thread while a loading tip dialog showing msg stays on screen, then reports
 * the result on the main thread. execute calls onPrepare to show the dialog and subscribes a
 * Single that wraps run. The value goes to onSuccess and an exception to onError, and the
 * subscription is disposed after either one. Subclasses that override these callbacks need to call
 * super, or the dialog stays visible.
 */
package com.ralranix.geomatics.survey.utils.extension

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class SimpleTaskWithLoading<T : Any>(val context: Context, val msg: String) : IAsyncTask<T> {


    /**
     * Written in onSubscribe and read by release on the main thread. Volatile keeps the write
     * visible across those threads.
     */
    @Volatile
    private var mDisposable: Disposable? = null

    private var loading: QMUITipDialog? = null

    /**
     * 默认超时时间 10s
     */
    private val timeout = 10 * 1000L

    /**
     * task execute
     */
    fun execute() {
        // onPrepare runs on the calling thread before the subscription starts, so execute must be
        // called from a thread that can show a dialog.
        onPrepare()
        Single.create(SingleOnSubscribe<T> { emitter ->
            try {
                val res = run()
                emitter.onSuccess(res)
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<T> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onSuccess(t: T) {
                    this@SimpleTaskWithLoading.onSuccess(t)
                    // The subclass's onSuccess runs before release, so the subscription is
                    // disposed only after the result has been handled.
                    this@SimpleTaskWithLoading.release()
                }

                override fun onError(e: Throwable) {
                    this@SimpleTaskWithLoading.onError(e)
                    this@SimpleTaskWithLoading.release()
                }
            })
    }


    /**
     * Only hides the dialog; the running subscription is left alone.
     */
    override fun onTimeout() {
        loading?.hide()
    }


    override fun onPrepare() {
        loading =
            QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create()

        loading?.show()
    }


    override fun onSuccess(data: T) {
        loading?.hide()
    }


    override fun onError(e: Throwable) {
        loading?.hide()

    }


    override fun onCancel() {
        loading?.hide()
    }

    @Throws(Exception::class)
     abstract fun run(): T


    private fun release() {
        mDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
    }

}
