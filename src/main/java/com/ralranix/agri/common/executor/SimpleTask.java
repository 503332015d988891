/*
 * Runs run() on a new background thread for each start() and reports the outcome on the Android
 * main thread. Each outcome goes both to an overridable hook and to an optional listener action
 * set through the chained setters. start() first calls onPrepare and the prepare action on the
 * caller's thread, then runs beforeRun and run in the background. The result or exception comes
 * back on the main thread as onSuccess or onError. A separate subscription relays values from
 * publishProgress to the main thread. cancel() disposes both subscriptions, which drops any later
 * result and, if nothing has finished, posts onCancelled.
 */
package com.ralranix.agri.common.executor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import kotlin.DeprecationLevel;

@kotlin.Deprecated(level = DeprecationLevel.WARNING, message = "不够好用要淘汰了")
public abstract class SimpleTask<PROGRESS, RESULT> {

    /**
     * cancel() sets this before disposing, so the dispose callback in start() reads true.
     */
    private boolean mCancelled;
    /**
     * Values reach listeners only while the subscription made in start() is alive. A
     * PublishSubject keeps nothing for later observers, so values published before start() or
     * after cancel() are lost.
     */
    private final PublishSubject<PROGRESS> mProgressObservable = PublishSubject.create();
    private Disposable mTaskSubscription;
    private Disposable mProgressSubscription;
    /**
     * Cleared only when a result or error arrives. After cancel() it stays true, and isRunning()
     * turns false through the disposed subscription instead.
     */
    private boolean mRunning = false;
    private boolean mSuccessful;
    private boolean mHasError = false;

    private Action<Void> mPrepareAction;
    private Action<PROGRESS> mProgressAction;
    private Action<RESULT> mSuccessAction;
    private Action<Throwable> mErrorAction;
    private Action<Void> mCancelAction;


    /**
     * Throws only while a previous run has neither finished nor been cancelled. A finished or
     * cancelled task can start again, with its flags reset below.
     */
    public void start() {
        if (isRunning()) {
            throw new IllegalStateException("already started");
        }
        mSuccessful = false;
        mHasError = false;
        mCancelled = false;
        mRunning = true;
        // The progress subscription is reused on later starts unless cancel() disposed it, so
        // listeners are not subscribed twice.
        if (mProgressSubscription == null || mProgressSubscription.isDisposed()) {
            mProgressSubscription = mProgressObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progress -> {
                        onProgress(progress);
                        if (mProgressAction != null) {
                            mProgressAction.call(progress);
                        }
                    }, e -> {
                        e.printStackTrace();
                    });
        }

        // The prepare hooks run synchronously on the calling thread, before the background work is
        // subscribed.
        onPrepare();
        if (mPrepareAction != null) {
            mPrepareAction.call(null);
        }
        // Inside the anonymous Consumer below, this refers to the Consumer, so the task needs its
        // own reference.
        final SimpleTask<PROGRESS, RESULT> current = this;
        // Until subscribe() below returns there is no subscription, and run() may already be asking isRunning().
        mTaskSubscription = null;
        mTaskSubscription = Single.create((SingleOnSubscribe<RESULT>) emitter -> {
            try {
                beforeRun();
                emitter.onSuccess(run());
            } catch (Exception e) {
                // tryOnError does not raise the error elsewhere if cancel() has already disposed
                // the single. An exception from beforeRun skips run() and arrives as onError.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    // Disposed before finishing: report cancellation on the main thread
                    if (!mSuccessful && !mHasError) {
                        // The flag's value at dispose time is carried through a new thread to the
                        // main thread, so onCancelled is delivered asynchronously, not inside
                        // cancel().
                        Single.just(mCancelled).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(b -> {
                                    if (b) {
                                        onCancelled();
                                        if (mCancelAction != null) {
                                            mCancelAction.call(null);
                                        }
                                    }
                                })
                        ;
                    }

                })
                .subscribe(new Consumer<RESULT>() {
                    @Override
                    public void accept(RESULT result) throws Exception {
                        // mRunning is cleared before the hooks run, so isRunning() is already
                        // false inside onSuccess and a hook may call start() again.
                        mRunning = false;
                        mSuccessful = true;
                        current.onSuccess(result);
                        if (mSuccessAction != null) {
                            mSuccessAction.call(result);
                        }
                    }
                }, (throwable) -> {
                    mRunning = false;
                    mHasError = true;
                    mSuccessful = false;
                    current.onError(throwable);
                    if (mErrorAction != null) {
                        mErrorAction.call(throwable);
                    }
                })
        ;
    }

    public boolean isRunning() {
        // Both conditions are needed. A disposed subscription means the task was cancelled, and
        // mRunning false means a result was delivered. No subscription yet means start() is still subscribing.
        return (mTaskSubscription == null || !mTaskSubscription.isDisposed())
                && mRunning;
    }

    /**
     * Works before start() or when called twice: the null checks skip subscriptions not yet made,
     * and disposing again has no further effect.
     */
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

    protected abstract RESULT run() throws Exception;

    protected void onPrepare() {
    }

    protected void beforeRun() throws Exception {
    }

    /**
     * Can be called from run() on the background thread; values reach onProgress and the progress
     * action on the main thread.
     */
    public void publishProgress(PROGRESS progress) {
        mProgressObservable.onNext(progress);
    }

    protected void onProgress(PROGRESS progress) {

    }

    protected void onSuccess(RESULT result) {

    }

    protected void onError(Throwable throwable) {

    }

    protected void onCancelled() {

    }

    /**
     * Each setter holds one listener and replaces any earlier one. It returns this so calls can be
     * chained before start().
     */
    public SimpleTask<PROGRESS, RESULT> onPrepare(Action<Void> listener) {
        mPrepareAction = listener;
        return this;
    }


    public SimpleTask<PROGRESS, RESULT> onProgress(Action<PROGRESS> listener) {
        mProgressAction = listener;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onSuccess(Action<RESULT> listener) {
        mSuccessAction = listener;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onError(Action<Throwable> listener) {
        mErrorAction = listener;
        return this;
    }

    public SimpleTask<PROGRESS, RESULT> onCancelled(Action<Void> listener) {
        mCancelAction = listener;
        return this;
    }

    /**
     * The prepare and cancel actions are called with null.
     */
    public interface Action<T> {
        void call(T t);
    }

}
