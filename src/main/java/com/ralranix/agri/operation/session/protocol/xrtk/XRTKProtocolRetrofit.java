/*
 * Builds implementations of command interfaces such as XRTKProtocol at runtime with a
 * java.lang.reflect.Proxy. create checks the interface, reads its optional @ProtocolVersion once,
 * and returns a proxy whose every method call produces a new XRTKCommand without sending it. Each
 * command takes its id from the method's @CommandID, its response mode from @NoResponse or
 * @JustWait, its result class from the XRTKCommand type argument, and its data from the call's
 * arguments.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.JustWait;
import com.ralranix.agri.operation.session.rover.annotations.NoResponse;
import com.ralranix.agri.operation.session.rover.annotations.ProtocolVersion;
import com.ralranix.agri.operation.session.rover.annotations.U16;
import com.ralranix.agri.operation.session.rover.annotations.U32;
import com.ralranix.agri.operation.session.rover.annotations.U8;
import com.ralranix.agri.operation.session.session.XRTKCommand;
import com.ralranix.agri.operation.session.util.BufferBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public class XRTKProtocolRetrofit {

    public <T> T create(final Class<T> service) {

        validateInterface(service);

        final ProtocolVersion versionAnnotation = service.getAnnotation(ProtocolVersion.class);
        final String versionText = versionAnnotation != null ? versionAnnotation.value() : null;
        // Without @ProtocolVersion, every command carries version 0; the text form is converted to
        // a number through XRTKProtocolVersion.
        final long version = versionText != null ? XRTKProtocolVersion.from(versionText).toLong() : 0;

        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                // Methods declared by Object, such as toString and hashCode, run on the handler
                // object itself, not on the proxy.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }

                // create XRTKCommand
                Class<?> resultType = getResultType(method);

                // The result class tells the command what to decode the reply into; it is null
                // when the return type is a raw XRTKCommand.
                XRTKCommand command = new XRTKCommand(resultType);

                // command id
                CommandID commandIDAnnotaion = method.getAnnotation(CommandID.class);

                if (commandIDAnnotaion != null) {
                    command.setCommandId(commandIDAnnotaion.value());
                } else {
                    // A missing @CommandID is detected only when the method is called, not when
                    // create runs.
                    throw new RuntimeException("API declarations need @CommandID");
                }

                // protocol version - optional
                command.setVersion(version);

                // protocol config
                Annotation[] apiAnnotations = method.getAnnotations();

                // A method that carries both annotations gets both flags set.
                for (int index = 0; index < apiAnnotations.length; index++) {

                    Annotation annotation = apiAnnotations[index];

                    if (annotation instanceof NoResponse) {
                        // no response
                        command.setNoResponse(true);
                    } else if (annotation instanceof JustWait) {
                        // response only
                        command.setResponseOnly(true);
                    }
                }

                // Argument-free methods such as getDeviceInfo return with no data set.
                if (args == null || args.length <= 0) {
                    return command;
                }

                Annotation[][] parameterAnnotations = method.getParameterAnnotations();

                BufferBuilder buffer = new BufferBuilder();

                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    // A serializable argument supplies the whole payload and ends the loop, so
                    // arguments after it are not encoded.
                    if (arg instanceof BufferSerializable) {
                        command.setData(((BufferSerializable) arg).getBuffer());
                        break;
                    } else if (arg instanceof Integer) {
                        for (Annotation curAnnotation : parameterAnnotations[i]) {
                            if (curAnnotation instanceof U8) {
                                buffer.putU8((int) arg);
                            } else if (curAnnotation instanceof U16) {
                                buffer.putU16((int) arg);
                            }
                        }
                    } else if (arg instanceof Long) {
                        for (Annotation curAnnotation : parameterAnnotations[i]) {
                            if (curAnnotation instanceof U32) {
                                buffer.putU32((long) arg);
                            }
                        }
                    } else if (arg instanceof byte[]) {
                        buffer.putBytes((byte[]) arg);
                    }
                }

                // Data is set only when the arguments produced bytes, so an empty byte[] argument
                // leaves data unset.
                if (buffer.size() > 0) {
                    command.setData(buffer.buffer());
                }

                return command;
            }
        });
    }

    private Class<?> getResultType(Method method) throws IllegalAccessException {
        Class resultType = null;
        if (!XRTKCommand.class.isAssignableFrom(method.getReturnType())) {
            throw new IllegalStateException("return type must be XRTKCommand");
        }

        // A raw return type skips this block and yields null. A type argument that is itself
        // generic is not a Class, so the cast throws ClassCastException.
        if (method.getGenericReturnType() instanceof ParameterizedType) {
            ParameterizedType type = (ParameterizedType) method.getGenericReturnType();
            Type[] types = type.getActualTypeArguments();
            if (types == null) {
                return null;
            }
            if (types.length <= 0) {
                return null;
            }
            resultType = (Class<?>) (type.getActualTypeArguments()[0]);
        }

        return resultType;
    }

    private static <T> void validateInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Only interfaces with no super-interfaces are accepted, so the annotations the proxy
        // reads are the ones declared on the service itself.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }
}
