/*
 * Runs a subclass's run() on a new background thread and reports its result, error, progress and
 * cancellation on the Android main thread, through overridable hooks and optional Action callbacks
 * set by chainable setters. start() calls the prepare hook and action on the caller's thread, then
 * beforeRun() and run() run on the worker. publishProgress() feeds a subject whose subscription
 * forwards each value on the main thread. cancel() disposes both subscriptions, and the dispose
 * handler turns that into the cancel callbacks.
 */
package com.ralranix.geomatics.utils.executor;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public abstract class AbstractProgressTask<PROGRESS, RESULT> {

	/**
	 * Values published before start() subscribes are dropped, because a PublishSubject replays
	 * nothing.
	 */
	private final PublishSubject<PROGRESS> mProgressObservable;
	private Disposable mProgressSubscription;

	private Disposable mTaskSubscription;

	private Action<Void> mPrepareAction;
	private Action<PROGRESS> mProgressAction;
	private Action<RESULT> mSuccessAction;
	private Action<Throwable> mErrorAction;
	private Action<Void> mCancelAction;

	private boolean mCancelled;
	private boolean mRunning;
	private boolean mSuccessful;
	private boolean mHasError;

	public AbstractProgressTask() {
		mProgressObservable = PublishSubject.create();
		mRunning = false;
		mHasError = false;
	}

	@SuppressWarnings("unchecked")
	public void start() {
		if (isRunning()) {
			throw new IllegalStateException("already started");
		}

		mSuccessful = false;
		mRunning = true;
		
		// The progress subscription is made once per instance, so a later start() reuses it rather
		// than adding a second subscriber.
		if (mProgressSubscription == null) {
			mProgressSubscription = this.mProgressObservable
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(progress -> {
												onProgress(progress);
												if (mProgressAction != null) {
													mProgressAction.call(progress);
												}
											}, err -> LogUtils.e(err.toString()));
		}

		onPrepare();
		if (mPrepareAction != null) {
			mPrepareAction.call(null);
		}

		// An exception thrown by beforeRun() or run() inside create is routed by RxJava to the
		// error consumer below, which sets the flags and runs onError and the error action.
		mTaskSubscription = Single.<RESULT> create(emitter -> {
									beforeRun();
									RESULT result = run();
									emitter.onSuccess(result);
								})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnDispose(()->{
					// The flags limit the cancel callbacks to a cancel() that lands before success
					// or error has been recorded.
					if (mSuccessful || mHasError) {
						// Task already finished
					} else if (mCancelled){
						onCancelled();
						if(mCancelAction!=null){mCancelAction.call(null);}
					}
				}).subscribe(result -> {
							mRunning = false;
							mSuccessful = true;
							onSuccess(result);
							if (mSuccessAction != null) {
								mSuccessAction.call(result);
							}
						}, error -> {
							mRunning = false;
							mHasError = true;
							mSuccessful = false;
							onError(error);
							if (mErrorAction != null) {
								mErrorAction.call(error);
							}
						});

	}

	public boolean isRunning() {
		// Returns false for good once cancel() has been called, since mCancelled is never cleared.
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

	protected abstract RESULT run() throws Exception;

	public void publishProgress(PROGRESS progress) {
		mProgressObservable.onNext(progress);
	}

	protected void beforeRun() {

	}

	protected void onPrepare() {

	}

	protected void onProgress(PROGRESS progress) {

	}

	protected void onSuccess(RESULT result) {

	}

	protected void onError(Throwable err) {

	}

	protected void onCancelled() {

	}

	public AbstractProgressTask<PROGRESS, RESULT> onPrepare(Action<Void> prepareAction) {
		this.mPrepareAction = prepareAction;
		return this;
	}

	public AbstractProgressTask<PROGRESS, RESULT> onProgress(Action<PROGRESS> progressAction) {
		this.mProgressAction = progressAction;
		return this;
	}

	public AbstractProgressTask<PROGRESS, RESULT> onSuccess(Action<RESULT> successAction) {
		this.mSuccessAction = successAction;
		return this;
	}

	public AbstractProgressTask<PROGRESS, RESULT> onError(Action<Throwable> errorAction) {
		this.mErrorAction = errorAction;
		return this;
	}

	public AbstractProgressTask<PROGRESS, RESULT> onCancelled(Action<Void> cancelAction) {
		this.mCancelAction = cancelAction;
		return this;
	}

	public interface Action<T> {
		void call(T value);
	}

}
