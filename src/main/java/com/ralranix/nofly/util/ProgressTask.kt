package com.ralranix.nofly.util

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.Single

/**
 * A simple background task with progress.
 *
 * @param PROGRESS progress type
 * @param RESULT result type
 */
open class ProgressTask<PROGRESS : Any, RESULT : Any> {
    /**
     * Holds the main work subscription; isRunning and cancel depend on it.
     */
    private var disposable: Disposable? = null
    private var progressDisposable: Disposable? = null
    private var progressPublishSubject: PublishSubject<PROGRESS>? = null

    private var beforeAction: (() -> Unit)? = null
    private var progressAction: ((PROGRESS) -> Unit)? = null
    private var successAction: ((RESULT) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null
    internal var interruptedAction: (() -> Unit)? = null

    private var running: Boolean = false
    /**
     * Once set, success, error and emitter errors are suppressed; start resets it.
     */
    internal var isCancelled: Boolean = false
    internal var isSuccess: Boolean = false
    /**
     * Start does not reset this flag, so after an error a later dispose never reports an
     * interruption.
     */
    internal var hasError: Boolean = false

    /**
     * Is running or not.
     */
    fun isRunning(): Boolean {
        // A task that finished, failed or was cancelled counts as not running, so start may be
        // called again.
        return disposable != null && !disposable!!.isDisposed && running && !isCancelled
    }

    /**
     * Start task in background thread.
     *
     * You can specify a [before] action before start, a [progress] action while updating,
     * a [success] action when success, a [error] action when an error happens and a [interrupted]
     * action when the task is interrupt to stop(there is no response after it's stopped).
     *
     * @return task itself. You can call [cancel] to stop it before it finishes.
     * @throws java.lang.IllegalStateException if this task is already started.
     */
    @Suppress("LocalVariableName")
    fun start(): ProgressTask<PROGRESS, RESULT> {
        if (isRunning())
            throw IllegalStateException("already started")

        isSuccess = false
        isCancelled = false
        // Set before the work subscription exists; isRunning stays false until it is assigned.
        running = true

        // A new subject per start, so progress published by an earlier run cannot reach this run's
        // observers.
        progressPublishSubject = PublishSubject.create()
        progressDisposable = progressPublishSubject!!.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                onTaskProgress(it)
                progressAction?.invoke(it)
            }, Consumer {
                it.printStackTrace()
            })

        // Before actions run synchronously on the caller's thread, ahead of the background work.
        onTaskBefore()
        beforeAction?.invoke()

        disposable = Maybe.create<RESULT> { emitter ->
            try {
                // Runs on a new thread; the result is delivered on the main thread.
                emitter.onSuccess(onTaskRun())
            } catch (ex: Exception) {
                // After cancellation the exception is swallowed and no error is emitted.
                if (!isCancelled)
                    emitter.onError(ex)
            }
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                // Dispose also happens after a normal finish, so only runs that neither succeeded
                // nor failed can report an interruption.
                if (!isSuccess && !hasError) {
                    // The cancellation flag is read now and the interrupted callbacks are posted
                    // to the main thread.
                    Single.just(isCancelled).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            if (it) {
                                onTaskInterrupted()
                                interruptedAction?.invoke()
                            }
                        })

                }
            }
            .subscribe(Consumer {
                // A result arriving after cancel is dropped so success callbacks never follow an
                // interruption.
                if (!isCancelled) {
                    running = false
                    isSuccess = true

                    onTaskSuccess(it)
                    successAction?.invoke(it)
                }
            }, Consumer {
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
     * Cancel running task. It will not be stopped immediately after calling this function.
     */
    fun cancel() {
        isCancelled = true

        // Progress is disposed first, so no progress callback arrives after cancel.
        progressDisposable?.dispose()
        // Disposing does not interrupt onTaskRun; the background work keeps running until it
        // returns.
        disposable?.dispose()
    }

    /**
     * Publish new progress data [PROGRESS] to [progress].
     * @param data progress data
     */
    fun publishProgress(data: PROGRESS) {
        // Does nothing before start; events are delivered on the main thread.
        progressPublishSubject?.onNext(data)
    }

    /**
     * Specify a [before] action before [start] the task.
     *
     * @return task itself, you can continue call [progress], [success], [error] and [interrupted] functions.
     */
    fun before(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        beforeAction = action
        return this
    }

    /**
     * Specify a [progress] action while updating, you can update progress bar inside the action.
     *
     * @return task itself, you can continue call [before], [success], [error] and [interrupted] functions.
     */
    fun progress(action: (PROGRESS) -> Unit): ProgressTask<PROGRESS, RESULT> {
        progressAction = action
        return this
    }

    /**
     * Specify a [success] action when task finishes successfully, create or update ui in main thread inside the action.
     *
     * @return task itself, you can continue call [before], [progress], [error] and [interrupted] functions.
     */
    fun success(action: (RESULT) -> Unit): ProgressTask<PROGRESS, RESULT> {
        successAction = action
        return this
    }

    /**
     * Specify a [error] action when a error happens.
     *
     * @return task itself, you can continue call [before], [progress], [success] and [interrupted] functions.
     */
    fun error(action: (Throwable) -> Unit): ProgressTask<PROGRESS, RESULT> {
        errorAction = action
        return this
    }

    /**
     * Specify a [interrupted] action when the task is interrupted to stop.
     *
     * @return task itself, you can continue call [before], [progress], [success] and [error] functions.
     */
    fun interrupted(action: () -> Unit): ProgressTask<PROGRESS, RESULT> {
        interruptedAction = action
        return this
    }

    /**
     * You can't call this function directly.
     *
     * It's called when background thread is running.
     *
     * You can return the RESULT or throw an error in this function, return value will be passed to [success] action
     * and exception will be passed to [error] action.
     *
     * You can send current progress to [progress] actions by calling [publishProgress] function.
     */
    protected open fun onTaskRun(): RESULT {
        // Subclasses must override this; the default throws NotImplementedError, which is reported
        // to the error action.
        TODO()
    }

    /**
     * You can't call this function directly.
     *
     * It's called on the main thread for each published progress.
     *
     * Current progress will be passed to this through [publishProgress] function.
     *
     * @see onTaskRun
     * @see publishProgress
     */
    protected fun onTaskProgress(progress: PROGRESS) {}

    /**
     * You can't call this function directly.
     *
     * It's called before executing background thread.
     */
    protected fun onTaskBefore() {}

    /**
     * You can't call this function directly.
     *
     * It's called when task is interrupted.
     */
    protected fun onTaskInterrupted() {}

    /**
     * You can't call this function directly.
     *
     * It's called when task finished successfully.
     */
    protected fun onTaskSuccess(result: RESULT) {}

    /**
     * You can't call this function directly.
     *
     * It's called when an error happened.
     */
    protected fun onTaskError(error: Throwable) {}

}
