/*
 * Configurable call for one command. The setters for endpoint, timeout, retry, subscription,
 * dispatcher, trackers, session, async timeout and noWait each return the call for chaining. After
 * configuring it, run it synchronously with execute, which returns an IResp, or asynchronously
 * with enqueue and a SessionCallback. Use tcpCall or asyncCall to switch to a TCP call or a
 * sub-packet asynchronous call.
 */
package com.ralranix.agri.operation.session.core

interface ISessionCall<T> {

    /**
     * 同步执行命令结果
     */
    fun execute(): IResp<T>

    /**
     * 异步执行命令结果
     */
    fun enqueue(callback: SessionCallback<T>)

    /**
     * 取消命令
     */
    fun cancel()

    fun tcpCall(): ITcpSessionCall<T>

    /**
     * 命令发送对象
     */
    fun setTo(endpoint: IEndPoint?): ISessionCall<T>

    /**
     * 命令超时时间
     */
    fun timeout(timeout: Long): ISessionCall<T>

    /**
     * 命令重试次数
     */
    fun retry(retry: Int): ISessionCall<T>

    fun subscribe(callback: SubscribeCallback<T>): ISessionCall<T>

    fun unsubscribe(): ISessionCall<T>

    fun dispatcher(dispatcher: IDispatcher): ISessionCall<T>

    fun tracker(tracker: ITracker): ISessionCall<T>

    fun logTracker(tracker: ILogTracker): ISessionCall<T>

    fun session(session: ISession): ISessionCall<T>

    fun asyncCall(): IAsyncSubPackSessionCall<T>

    @Throws(InterruptedException::class)
    fun asyncCall(callback: BroadCallback)

    fun asyncTimeout(timeout: Long): ISessionCall<T>

    fun noWait(noWait: Boolean): ISessionCall<T>


}
