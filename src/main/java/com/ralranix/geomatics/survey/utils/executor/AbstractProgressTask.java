/*
 * Runs a subclass's run() once per start() on a new background thread and delivers its result,
 * error, progress and cancellation back on the Android main thread. Each outcome first calls the
 * protected hook (onSuccess, onError, onProgress, onCancelled) and then the optional Action
 * registered through the matching fluent setter. Progress goes through a shared PublishSubject:
 * run() may call publishProgress() on the worker thread, and the subscriber passes each value to
 * the main thread. Register Actions before start(); cancel() disposes both subscriptions.
 */
package com.ralranix.geomatics.survey.utils.executor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

public abstract class AbstractProgressTask<PROGRESS, RESULT> {

    /**
     * Progress values reach only subscribers that exist when the values are emitted, so start()
     * subscribes before the task begins.
     */
    private final PublishSubject<PROGRESS> mProgressObservable = PublishSubject.create();

    private Disposable mTaskSubscription;
    private Disposable mProgressSubscription;
    private boolean mCancelled;
    private boolean mRunning = false;
    private boolean mHasError = false;
    private boolean mSuccessful;

    private Action<Void> mPrepareAction;
    private Action<PROGRESS> mProgressAction;
    private Action<RESULT> mSuccessAction;
    private Action<Throwable> mErrorAction;
    private Action<Void> mCancelAction;


    public interface Action<T> {
        void call(T data);
    }

    protected void beforeRun() {

    }

    protected void onPrepare() {

    }

    protected void onSuccess(RESULT result) {

    }

    protected void onError(Throwable e) {

    }


    protected void onProgress(PROGRESS progress) {

    }

    protected void onCancelled() {

    }


    /**
     * The prepare hook and prepare Action run synchronously on the calling thread before the
     * background work is scheduled, so they run before run() starts.
     */
    public void start() {
        if (isRunning()) {
            throw new IllegalStateException("already started");
        }
        mSuccessful = false;
        mRunning = true;

        // The progress subscription is created only on the first start, so later starts share one
        // subscriber.
        if (mProgressSubscription == null) {
            mProgressSubscription = mProgressObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progress -> {
                        onProgress(progress);
                        if (mProgressAction != null) {
                            mProgressAction.call(progress);
                        }
                    }, e -> Timber.e(e.toString()));

        }

        onPrepare();

        if (mPrepareAction != null) {
            mPrepareAction.call(null);
        }

        // An exception thrown by beforeRun() or run() is caught by Single.create and sent to the
        // error handler below.
        mTaskSubscription = Single.create((SingleEmitter<RESULT> emitter) -> {
            beforeRun();
            RESULT result = run();
            emitter.onSuccess(result);
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    // Disposal also happens when cancel() is called after the task has already
                    // finished, and these flags keep onCancelled from firing in that case.
                    if (!mSuccessful && !mHasError && mCancelled) {
                        onCancelled();
                        if (mCancelAction != null) {
                            mCancelAction.call(null);
                        }
                    }
                })
                .subscribe(result -> {
                            mRunning = false;
                            mSuccessful = true;
                            onSuccess(result);
                            if (mSuccessAction != null) {
                                mSuccessAction.call(result);
                            }
                        }
                        , (e) -> {
                            mRunning = false;
                            mHasError = true;
                            mSuccessful = false;
                            onError(e);
                            if (mErrorAction != null) {
                                mErrorAction.call(e);
                            }
                        });
    }

    protected abstract RESULT run() throws Exception;

    /**
     * Returns false after cancel(), even though run() may still be executing on its thread.
     */
    public boolean isRunning() {
        return !mCancelled && mRunning;
    }

    public void cancel() {
        mCancelled = true;
        if (mTaskSubscription != null) {
            mTaskSubscription.dispose();
        }
        if (mProgressSubscription != null) {
            mProgressSubscription.dispose();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Values are delivered to onProgress and the progress Action on the main thread, not on the
     * caller's thread.
     */
    public void publishProgress(PROGRESS progress) {
        mProgressObservable.onNext(progress);
    }


    public AbstractProgressTask<PROGRESS, RESULT> onPrepare(Action<Void> prepare) {
        mPrepareAction = prepare;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onProgress(Action<PROGRESS> progress) {
        mProgressAction = progress;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onSuccess(Action<RESULT> success) {
        mSuccessAction = success;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onError(Action<Throwable> error) {
        mErrorAction = error;
        return this;
    }

    public AbstractProgressTask<PROGRESS, RESULT> onCancelled(Action<Void> cancelled) {
        mCancelAction = cancelled;
        return this;
    }

}
