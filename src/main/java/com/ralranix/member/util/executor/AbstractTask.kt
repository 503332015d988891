package com.ralranix.member.util.executor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @Description: Sub task on work thread once time. use live-data pattern to notify result.
 * 任务抽象类
 */
abstract class AbstractTask<RESULT> {

    /**
     * 被取消
     */
    var isCancelled : Boolean = false
    /**
     * 正在运行
     */
    private var mRunning : Boolean = false
    /**
     * 异常,如果发生了不会回调onSuccess
     */
    private var mHasError : Boolean = false
    /**
     * 任务是否执行成功
     */
    private var mSuccessful : Boolean = false
    /**
     * 任务订阅
     */
    private var mTaskSubscription : Disposable? = null
    /**
     * 准备阶段回调
     */
    private var mPrepareAction: Action<Void?>? = null
    /**
     * 任务成功回调
     */
    private var mSuccessAction: Action<RESULT>? = null
    /**
     * 异常回调
     */
    private var mErrorAction: Action<Throwable>? = null
    /**
     * 取消回调
     */
    private var mCancelAction: Action<Void?>? = null
    /**
     * 结果
     */
    private val result = MediatorLiveData<Resource<RESULT>>()

    /**
     * Is task running, when onPrepare to onSuccess
     * @return true if task running.
     */
    fun isRunning() : Boolean {
        // A cancelled task reports not running even if the work thread has not finished yet.
        return !isCancelled && mRunning
    }

    /**
     * callback on the starting thread when prepare start
     */
    open fun onPrepare() {
        // set default value
        setValue(Resource.loading(null))
    }

    /**
     * callback at work thread when run time
     *
     * @return result
     */
    @Throws(Exception::class)
    protected abstract fun run(): RESULT?

    /**
     * callback at main thread when run task success.
     * @param result task run result
     */
    open fun onSuccess(result: RESULT) {
        setValue(Resource.success(result))
    }

    /**
     * callback at main thread when run task error.
     * @param error Throwable
     */
    open fun onError(error: Throwable) {}

    /**
     * callback when run task cancelled
     */
    open fun onCancelled() {}

    /**
     * 创建任务
     */
    private val observable: Observable<RESULT> = Observable.create(
        ObservableOnSubscribe { e: ObservableEmitter<RESULT> ->
            beforeRun()
            // A null result fails here and is delivered to the error callback instead of
            // onSuccess.
            val o = run()!!
            e.onNext(o)
            e.onComplete()
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())

    @Throws(Exception::class)
    open fun beforeRun() {
    }

    /**
     * start task at main thread
     * @return Current Task
     * @throws IllegalStateException if task is running.
     */
    fun start(): AbstractTask<RESULT> {
        // A task may be restarted only after it finished, failed or was cancelled.
        if (isRunning()) {
            throw IllegalStateException("task is already started")
        }
        // Reset so a restarted task can report cancellation; mHasError and isCancelled are not
        // reset here.
        mSuccessful = false
        mRunning = true
        // onPrepare runs on the calling thread before subscription, so the loading value is set
        // before work starts.
        onPrepare()
        if (mPrepareAction != null) {
            mPrepareAction?.call(null)
        }
        // Each start subscribes again to the same cold observable, so run executes once per start.
        mTaskSubscription = observable.singleElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                // Only a dispose after cancel, with no result or error yet, counts as a
                // cancellation.
                if (!mSuccessful && !mHasError && isCancelled) {
                    onCancelled();
                    if (mCancelAction != null) {
                        mCancelAction?.call(null)
                    }
                }
            }
            .subscribe(
                        Consumer<RESULT> { result: RESULT ->
                            mRunning = false
                            // Set before the callbacks so a later dispose does not also report
                            // cancellation.
                            mSuccessful = true
                            onSuccess(result)
                            if (mSuccessAction != null) {
                                mSuccessAction?.call(result)
                            }
                        }
                        ,
                        Consumer<Throwable> { error: Throwable? ->
                            mRunning = false
                            // Prevents the dispose handler from reporting a cancellation after a
                            // failure.
                            mHasError = true
                            mSuccessful = false
                            // Errors from beforeRun and run both arrive here on the main thread.
                            onError(error!!)
                            if (mErrorAction != null) {
                                mErrorAction?.call(error)
                            }
                        })
        return this
    }

    fun getDisposable() : Disposable? {
        return mTaskSubscription
    }

    /**
     * cancel task
     * 取消任务
     */
    open fun cancel() {
        // Set before dispose so the dispose handler sees the task as cancelled.
        isCancelled = true
        if (mTaskSubscription != null) {
            mTaskSubscription?.dispose()
        }
    }

    /**
     * Define a single callback action block
     *
     * @param T parameter type
     */
    interface Action<T> {
        fun call(t: T)
    }

    /**
     * add onPrepare callback
     * @param action prepare callback
     * @return Current Task
     */
    fun onPrepare(action: Action<Void?>): AbstractTask<RESULT> {
        mPrepareAction = action
        return this
    }

    /**
     * add onSuccess callback
     * @param action success callback
     * @return Current Task
     */
    fun onSuccess(action: Action<RESULT>): AbstractTask<RESULT> {
        mSuccessAction = action
        return this
    }

    /**
     * add onError callback
     * @param action error callback
     * @return Current Task
     */
    fun onError(action: Action<Throwable>): AbstractTask<RESULT> {
        mErrorAction = action
        return this
    }

    /**
     * add onCancelled callback
     * @param action cancel callback
     * @return Current Task
     */
    fun onCancelled(action: Action<Void?>): AbstractTask<RESULT> {
        mCancelAction = action
        return this
    }

    /**
     * get live data result
     * @return live data, observable.
     */
    fun asLiveData(): LiveData<Resource<RESULT>> {
        // Observing a task that is not running starts it, so calling this twice does not start it
        // twice.
        if (!isRunning()) {
            start()
        }
        return result
    }

    /**
     * get observer result
     * @return observer
     */
    fun asObserver(): Observable<RESULT> {
        // Subscribing here runs the task again without the prepare, success or live data
        // callbacks.
        return observable
    }

    /**
     * set value for resource result
     * @param newValue new resource result
     */
    private fun setValue(newValue: Resource<RESULT>) {
        // Skips equal values so observers are not notified twice for the same resource.
        if (result.value != newValue) {
            result.value = newValue
        }
    }
}
