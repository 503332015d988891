/*
 * Keeps sub-pack responses in a table keyed by a long id. newResponse adds one bound to its
 * command, getResponse finds it and removeResponse drops it.
 */
package com.ralranix.agri.operation.session.core;

/**
 * Tracks sub-pack responses by command id between start and stop.
 */
public interface ISubPackReceiver {
    void start();

    void stop();

    ISubPackResponse<?> getResponse(long id);

    /**
     * Registers a new response under this id for the given command.
     */
    <T> ISubPackResponse<T> newResponse(long id, ICommand<T> command);

    void removeResponse(long id);

    int getResponseCount();
}
