package com.ralranix.geomatics.utils.NetWork;

import java.lang.reflect.Method;

/**
 * A registered state handler: the annotated method, the object it is invoked on and the states it
 * accepts.
 */
public abstract class IStateReceiverMethod<T> {
    private T[] state;
    private Method method;
    private Object object;

    protected IStateReceiverMethod(T[] state) {
        this.state = state;
    }

    public T[] getState() {
        return state;
    }

    public void setState(T[] state) {
        this.state = state;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
