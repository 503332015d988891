/*
 * Declares a session bound to the link that getLink returns. Once it is open, send delivers a
 * command to an endpoint and returns its response, while call only prepares an ISessionCall.
 */
package com.ralranix.agri.operation.session.core;

/**
 * A connection that sends commands over its link and gathers the replies.
 */
public interface ISession {
    boolean isOpened();

    /**
     * Either of these may throw any exception, so callers must catch Exception.
     */
    void initConfig() throws Exception;

    void open() throws Exception;

    void close();

    ILink getLink();

    <T> IResponse justWait(ICommand<T> command);

    IResponse send(ICommand<?> command, IEndPoint endpoint);

    /**
     * Creates a configurable call without sending anything yet.
     */
    <T> ISessionCall<T> call(ICommand<T> command);
}
