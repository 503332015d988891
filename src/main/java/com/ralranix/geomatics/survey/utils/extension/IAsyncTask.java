/*
 * Callback contract for an asynchronous task: prepare, success, error, cancel and timeout.
 */
package com.ralranix.geomatics.survey.utils.extension;

public interface IAsyncTask<T> {
    void onPrepare();

    void onSuccess(T result);

    void onError(Throwable e);

    void onCancel();

    void onTimeout();
}
