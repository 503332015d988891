/*
 * Wraps a subclass's blocking run() in an RxJava Observable that works on the IO scheduler and
 * delivers on the Android main thread. The outcome is reported three ways: overridable hooks,
 * optional Action callbacks set through the fluent on* setters, and a MediatorLiveData of
 * Resource. start() sets the running flags, fires the prepare hooks and keeps the Disposable.
 * cancel() disposes it, and that fires the cancel hooks only if no result or error has arrived.
 * asLiveData() starts the task when it is not already running.
 */
package com.ralranix.geomatics.utils.executor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Description: 任务类，封装任务逻辑
 * @param RESULT 计算结果
 */
abstract class AbstractTask<RESULT> {

    /**
     * 数据返回 response
     */
    private val result = MediatorLiveData<Resource<RESULT>>()

    /**
     * 任务量
     */
    private val observable: Observable<RESULT>

    /**
     * Replaced on each start(), so it always refers to the latest run.
     */
    private var mTaskSubscription: Disposable? = null

    /** The running task's subscription, for callers that collect it in a CompositeDisposable. */
    val disposable: Disposable?
        @JvmName("disposableValue") get() = mTaskSubscription

    /**
     * 任务取消标志位
     */
    var isCancelled = false

    private var mPrepareAction: Action<Void?>? = null
    private var mSuccessAction: Action<RESULT>? = null
    private var mErrorAction: Action<Throwable>? = null
    private var mCancelAction: Action<Void?>? = null

    /**
     * 任务是否已经正常运行并处于挂起状态
     */
    private var mRunning: Boolean = false

    /**
     * 任务是否出错
     */
    private var mHasError: Boolean = false

    /**
     * 任务是否已经正常运行完成
     */
    private var mSuccessful: Boolean = false

    fun isRunning(): Boolean {
        // cancel() never clears mRunning, so this flag is what makes a cancelled task count as
        // stopped.
        return !isCancelled && mRunning
    }

    /**
     * 当prepare操作完成后，将执行此方法.
     * 在子线程执行
     */
    @Throws(Exception::class)
    open fun beforeRun() {}

    /**
     * 执行任务逻辑，返回结果
     * 在子线程执行
     *
     * @return 数据结果
     */
    @Throws(Exception::class)
    protected abstract fun run(): RESULT?

    /**
     * 取消任务
     */
    open fun cancel() {
        // Set before disposing, because the doOnDispose check in start() reads it.
        isCancelled = true
        if (mTaskSubscription != null) {
            mTaskSubscription!!.dispose()
        }
    }

    fun onPrepare(action: Action<Void?>): AbstractTask<RESULT> {
        this.mPrepareAction = action
        return this
    }

    fun onSuccess(action: Action<RESULT>): AbstractTask<RESULT> {
        this.mSuccessAction = action
        return this
    }

    fun onError(action: Action<Throwable>): AbstractTask<RESULT> {
        this.mErrorAction = action
        return this
    }

    fun onCancelled(action: Action<Void?>): AbstractTask<RESULT> {
        this.mCancelAction = action
        return this
    }

    /**
     * 任务开始前执行此方法.
     */
    open fun onPrepare() {
        // Calls LiveData's setValue, which must happen on the main thread, so start() must be
        // called there too.
        setValue(Resource.loading<RESULT>(null))
    }

    /**
     * 当成功获得run结果后，将执行此方法.
     * 在UI线程执行
     *
     * 该方法下的父类依赖于Lifecycle的生命周期，如果Activity DESTROY，那么会自动回收Observer；如果Activity 是ON_STOP状态，那么当ON_RESUME状态时自动唤醒Observer
     */
    open fun onSuccess(result: RESULT) {
        setValue(Resource.success(result))
    }

    open fun onError(error: Throwable) {}

    private fun setValue(newValue: Resource<RESULT>) {
        // Skips the write when Resource's equals says the value is unchanged.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    /**
     * 开始执行后台任务
     */
    fun start(): AbstractTask<RESULT> {
        // Calling start() a second time while running throws. After success, error or cancel, it
        // may be started again.
        if (isRunning()) {
            throw IllegalStateException("task is already started")
        }

        mSuccessful = false
        mRunning = true
        this.onPrepare()
        if (mPrepareAction != null) {
            mPrepareAction!!.call(null)
        }

        // singleElement keeps only the first item emitted, which is the single value run()
        // produces.
        mTaskSubscription = observable.singleElement()// 去呈现结果
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())// 指定主线程回调
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    // Dispose happens only through cancel(). These checks keep a late cancel from
                    // firing the cancel hooks after a result or error was delivered.
                    if (!mSuccessful && !mHasError && isCancelled) {
                        // 未成功调用，且没有出错，且被取消了
                        this@AbstractTask.onCancelled()
                        if (mCancelAction != null) {
                            mCancelAction!!.call(null)
                        }
                    }
                }
                .subscribe(
                        { data ->
                            mRunning = false
                            // Set before the hooks run, so a cancel() called from inside them will
                            // not trigger the cancel path.
                            mSuccessful = true
                            this@AbstractTask.onSuccess(data)

                            if (mSuccessAction != null) {
                                mSuccessAction!!.call(data)
                            }
                        },
                        { e ->
                            mRunning = false
                            // This path does not post to the LiveData, so LiveData observers keep
                            // the loading value.
                            mHasError = true
                            mSuccessful = false
                            this@AbstractTask.onError(e)
                            if (mErrorAction != null) {
                                mErrorAction!!.call(e)
                            }
                        })

        return this
    }

    open fun onCancelled() {}


    /**
     * 获得任务的Observable
     */
    fun asObserver(): Observable<RESULT> {
        return observable
    }

    /**
     * 获得LiveData，任务未运行时会先启动任务
     */
    fun asLiveData(): LiveData<Resource<RESULT>> {
        // Once a run has finished, this starts a fresh run.
        if (!isRunning()) {
            start()
        }
        return result
    }

    /**
     * Returns the same value as the disposable property. That property's getter is renamed to
     * disposableValue on the JVM so the two do not collide as getDisposable.
     */
    fun getDisposable(): Disposable? {
        return mTaskSubscription
    }

    fun interface Action<T> {
        fun call(t: T)
    }

    init {

        // Built once, but each subscription runs beforeRun() and run() again. RxJava passes any
        // exception thrown here to the error callback.
        observable = Observable.create<RESULT> { emitter ->

            beforeRun()

            val data = this.run()

            // A null from run() throws NullPointerException here, which arrives in the error
            // callback.
            emitter.onNext(data!!)
            emitter.onComplete()

        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())

    }

}
