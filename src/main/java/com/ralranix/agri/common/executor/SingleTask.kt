/*
 * Runs one computation on a new thread through an RxJava Maybe and reports the outcome through
 * callbacks. The callbacks run on the Android main thread, or on the computation scheduler when
 * Task.ANDROID_PLATFORM is false. Callbacks are registered through the fluent
 * before/success/error/interrupted setters before start() is called. start() resets the flags,
 * runs the before hooks, builds the chain and subscribes. cancel() sets isCancelled and disposes
 * the subscription, which sends the run down the doOnDispose path to report an interruption. The
 * flags isCancelled, isSuccess, hasError and running are read and written from both the worker and
 * the callback threads.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class SingleTask<RESULT> : ITask {

    private var disposable: Disposable? = null
    private var beforeAction: (() -> Unit)? = null
    var isCancelled = false
        private set
    private var hasError = false
    private var isSuccess = false
    private var running = false
    private var successAction: ((RESULT) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null
    private var interruptedAction: (() -> Unit)? = null

    /**
     * By default this calls onTaskRun, so a subclass override is used unless start(runnable)
     * replaces it; the task is passed in so the work can check isCancelled.
     */
    private var runnable: (SingleTask<*>) -> RESULT? = { onTaskRun() }

    fun isRunning(): Boolean {
        // True only between subscribe and the first success, error or cancel, because both outcome
        // handlers clear running.
        return disposable != null && !(disposable!!.isDisposed) && running && !isCancelled
    }

    fun start(): SingleTask<RESULT> {
        // Blocks a second subscription while one is live; after any outcome the task may be
        // started again, and the flags below are reset.
        if (isRunning()) {
            throw IllegalStateException("already started")
        }
        hasError = false
        isCancelled = false
        isSuccess = false
        running = true
        onTaskBefore()
        beforeAction?.invoke()
        // The before action may call cancel(); in that case nothing is subscribed and no callback
        // fires.
        if (isCancelled) {
            return this
        }
        val single: Maybe<NullableResult<RESULT>> = Maybe.create(MaybeOnSubscribe { emitter ->
            try {
                // cancel() can land after subscribe but before the new thread runs this block.
                if (isCancelled) {
                    throw RuntimeException("task is already cancelled")
                }
                emitter.onSuccess(NullableResult(runnable!!.invoke(this)))
            } catch (e: Exception) {
                println("catch " + e.message)
                // Once cancelled, a thrown exception is swallowed and nothing is emitted; the
                // dispose path reports the interruption instead.
                if (!isCancelled) {
                    println("emitter error " + e.message)
                    emitter.onError(e)
                }
            }
        }).subscribeOn(
                (Schedulers.newThread())
        ).observeOn(
                    if (Task.ANDROID_PLATFORM) {
                        AndroidSchedulers.mainThread()
                    } else {
                        Schedulers.computation()
                    }
                )
                .unsubscribeOn(
                    if (Task.ANDROID_PLATFORM) {
                        AndroidSchedulers.mainThread()
                    } else {
                        Schedulers.computation()
                    })
                .doOnDispose {
                    println("doOnDispose")
                    // Disposed before finishing: report the interruption if it was a cancel
                    if (!isSuccess && !hasError) {
                        // isCancelled is hopped onto the callback scheduler so interruption
                        // callbacks run on the same kind of thread as success and error. For
                        // example, cancel() during the work leaves isSuccess and hasError false
                        // with isCancelled true, so onTaskInterrupted and interruptedAction both
                        // run.
                        Single.just(isCancelled)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(
                                if (Task.ANDROID_PLATFORM) {
                                    AndroidSchedulers.mainThread()
                                } else {
                                    Schedulers.computation()
                                }
                            )
                            .subscribe({ cancelled: Boolean ->
                                if (cancelled) {
                                    onTaskInterrupted()
                                    interruptedAction?.invoke()
                                }
                            })
                    }
                }
        // Checked again in case cancel() was called from another thread while the chain was being
        // built.
        if (isCancelled) {
            println("start cancelled!!!!!!!!!!!!!!2222")
            return this
        }

        disposable = single.subscribe({
            // A cancel that arrives after the emission but before delivery suppresses the success
            // callbacks.
            if (!isCancelled) {
                running = false
                isSuccess = true
                onTaskSuccess(it.result)
                @Suppress("UNCHECKED_CAST")
                successAction?.invoke(it.result as RESULT)
            }
        }, {
            if (!isCancelled) {
                running = false
                isSuccess = false
                hasError = true
                onTaskError(it)
                errorAction?.invoke(it)
            }
        })

        return this
    }

    /**
     * The given runnable replaces onTaskRun for this run and for every later start().
     */
    fun start(runnable: (SingleTask<*>) -> RESULT?): SingleTask<RESULT> {
        this.runnable = runnable
        return start()
    }

    /**
     * Cancelling before start only sets the flag, and the next start() clears it again.
     */
    fun cancel() {
        isCancelled = true
        if (disposable == null) {
            println("disposable is null")
        }
        disposable?.dispose()

    }

    fun before(action: () -> Unit): SingleTask<RESULT> {
        beforeAction = action
        return this
    }

    fun success(action: (RESULT) -> Unit): SingleTask<RESULT> {
        successAction = action
        return this
    }

    fun error(action: (Throwable) -> Unit): SingleTask<RESULT> {
        errorAction = action
        return this
    }

    fun interrupted(action: () -> Unit): SingleTask<RESULT> {
        interruptedAction = action
        return this
    }

    /**
     * Lets ITask users drive the task, where stop() maps to cancel().
     */
    override val proxy: ITaskProxy = object : ITaskProxy {
        override fun start() {
            this@SingleTask.start()
        }

        override fun stop() {
            cancel()
        }
    }

    /**
     * The default throws, so a task needs either an override or start(runnable).
     */
    protected open fun onTaskRun() : RESULT? {
        throw NotImplementedError()
    }

    protected fun onTaskBefore() {

    }

    protected fun onTaskSuccess(result: RESULT?) {

    }

    protected fun onTaskError(error: Throwable) {

    }

    protected fun onTaskInterrupted() {

    }

    // Wraps the result so that a null result can still be emitted through Maybe
    class NullableResult<RESULT>(val result: RESULT?)
}
