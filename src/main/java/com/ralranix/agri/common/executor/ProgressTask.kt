/*
 * Runs onTaskRun on a new thread and reports its result, errors, progress and interruption to
 * overridable hooks and chained callbacks. start resets the state flags, opens a progress subject
 * and runs the before hooks on the calling thread. It then subscribes the work, observing on the
 * main thread or one shared thread according to Task.ANDROID_PLATFORM. cancel sets isCancelled and
 * disposes both subscriptions, which suppresses success and error and, for an unfinished run,
 * schedules the interrupted callbacks.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

open class ProgressTask<PROGRESS, RESULT> : ITask {
    private var disposable: Disposable? = null
    private var progressDisposable: Disposable? = null
    private var progressPublishSubject: PublishSubject<PROGRESS>? = null
    private var isSuccess = false
    private var isCancelled = false
    private var hasError = false
    private var running = false
    /**
     * True only while the work subscription is live, the run has not ended in success or error,
     * and it was not cancelled.
     */
    val isRunning: Boolean
        get() = !(disposable == null || disposable!!.isDisposed) && running && !isCancelled


    override val proxy: ITaskProxy = object : ITaskProxy {
        override fun start() {
            this@ProgressTask.start()
        }

        override fun stop() {
            this@ProgressTask.cancel()
        }
    }

    private var beforeAction: (() -> Unit)? = null
    private var progressAction: ((PROGRESS) -> Unit)? = null
    private var successAction: ((RESULT) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null
    private var interruptedAction: (() -> Unit)? = null

    open fun start(): ProgressTask<PROGRESS, RESULT> {
        // A task can be started again after it finishes or is cancelled; the flags below are reset
        // for each run.
        if (isRunning) {
            throw IllegalStateException("already started")
        }
        isSuccess = false
        isCancelled = false
        hasError = false
        running = true



        progressPublishSubject = PublishSubject.create<PROGRESS>()
        progressDisposable = progressPublishSubject!!
            .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
            .subscribe({
                onTaskProgress(it)
                progressAction?.invoke(it)
            }, { it.printStackTrace() })

        onTaskBefore()
        beforeAction?.invoke()

        disposable = Maybe
            .create<RESULT> {
                try {
                    // A null result fails the !! check and, like any Exception, is reported as an
                    // error unless cancelled. When the task is cancelled, the emitter gets no
                    // signal at all.
                    it.onSuccess(onTaskRun()!!)
                } catch (e: Exception) {
                    if (!isCancelled) {
                        it.onError(e)
                    }
                }
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
            .unsubscribeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
            .doOnDispose {
                // Disposed before finishing: report an interruption if it was cancelled
                if (!isSuccess && !hasError) {
                    // The interrupted callback is deferred onto the main thread (Android) or the
                    // single shared thread.
                    Single.just(isCancelled)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(if (Task.ANDROID_PLATFORM) AndroidSchedulers.mainThread() else Schedulers.single())
                        .subscribe { cancelled ->
                            if (cancelled) {
                                onTaskInterrupted()
                                interruptedAction?.invoke()
                            }
                        }
                }
            }
            .subscribe({
                // A result arriving after cancel is dropped. running is cleared before the hooks,
                // so isRunning is already false inside them and a success callback may restart the
                // task.
                if (!isCancelled) {
                    running = false
                    isSuccess = true
                    onTaskSuccess(it)
                    successAction?.invoke(it)
                }
            }, {
                // hasError marks the run as finished, so the dispose handler skips the interrupted
                // path for it.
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

    open fun cancel() {
        // The flag is set before disposing, so callbacks already queued on the observing thread
        // see it and return early.
        isCancelled = true
        progressDisposable?.dispose()
        disposable?.dispose()
    }


    /**
     * Subclasses supply the work here; it runs on the new thread, not the caller's.
     */
    @Throws(Exception::class)
    protected open fun onTaskRun(): RESULT? {
        throw NotImplementedError()
    }

    /**
     * Can be called from onTaskRun's thread; values reach the progress hooks on the observing
     * thread. Before the first start there is no subject, so nothing is delivered.
     */
    fun publishProgress(progress: PROGRESS) {
        progressPublishSubject?.onNext(progress!!)
    }


    open fun onTaskBefore() {}

    open fun onTaskProgress(progress: PROGRESS) {
    }

    open fun onTaskError(error: Throwable) {}

    open fun onTaskSuccess(result: RESULT) {}

    open fun onTaskInterrupted() {
    }

    /**
     * Each setter replaces any earlier callback; callbacks run after the matching hook.
     */
    fun before(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        beforeAction = action
        return this
    }

    fun progress(action: (PROGRESS) -> Unit): ProgressTask<PROGRESS, RESULT> {
        progressAction = action
        return this
    }

    fun success(action: (RESULT) -> Unit): ProgressTask<PROGRESS, RESULT> {
        successAction = action
        return this
    }

    fun error(action: (Throwable) -> Unit): ProgressTask<PROGRESS, RESULT> {
        errorAction = action
        return this
    }

    fun interrupted(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        interruptedAction = action
        return this
    }
}
