/*
 * Turns an annotated command interface into a working object. create checks that it is an
 * interface and returns a proxy whose handler answers equals, hashCode and toString itself. Every
 * other call goes through findFactory, getResultType and packArguments, and then the chosen
 * factory is called. build copies the factory map, so every proxy from one instance shares a fixed
 * lookup.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.rover.annotations.S32
import com.ralranix.agri.operation.session.rover.annotations.U16
import com.ralranix.agri.operation.session.rover.annotations.U32
import com.ralranix.agri.operation.session.rover.annotations.U64
import com.ralranix.agri.operation.session.rover.annotations.U8
import com.ralranix.agri.operation.session.util.BufferBuilder
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Builds command interfaces as dynamic proxies, the way the XRTK protocol's retrofit does: each
 * call of a proxy method packs its arguments into bytes (little-endian, as @U8/@U16/@U32/@S32/@U64
 * say; a BufferSerializable gives its buffer, a ByteArray goes raw) and asks the registered
 * [ICommandFactory] for the command. Nothing is sent here.
 *
 * The factory is looked up first by the command interface itself, then by the raw class of the
 * method's return type or one of its superclasses.
 */
class ProtocolRetrofit private constructor(private val factories: Map<Class<*>, ICommandFactory>) {

    class Builder {
        private val factories = LinkedHashMap<Class<*>, ICommandFactory>()

        /** Registers the factory for a command class (or for a whole command interface). */
        fun addCommandFactory(commandClass: Class<*>, factory: ICommandFactory): Builder {
            // Registering the same class twice keeps only the later factory.
            factories[commandClass] = factory
            return this
        }

        /**
         * Copies the map so that factories registered on the Builder after build do not change
         * this instance.
         */
        fun build(): ProtocolRetrofit = ProtocolRetrofit(LinkedHashMap(factories))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        validateInterface(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service),
            InvocationHandler { proxy, method, args ->
                if (method.declaringClass == Any::class.java) {
                    // Object methods are answered here, so proxies compare and hash by identity
                    // and never reach a factory.
                    return@InvocationHandler when (method.name) {
                        "equals" -> proxy === args?.get(0)
                        "hashCode" -> System.identityHashCode(proxy)
                        "toString" -> "${service.name}@proxy"
                        else -> null
                    }
                }
                val factory = findFactory(service, method)
                    ?: throw IllegalStateException("no command factory for ${service.name}.${method.name}")
                // Arguments are evaluated left to right, so getResultType rejects a return type
                // that is not a command before any bytes are packed.
                factory.getCommand(method, getResultType(method), packArguments(method, args))
            }) as T
    }

    private fun findFactory(service: Class<*>, method: Method): ICommandFactory? {
        factories[service]?.let { return it }
        var type: Class<*>? = method.returnType
        // Only superclasses are walked, so for a return type Foo extends Base a factory for Base
        // is found, but the interfaces the type implements are not searched.
        while (type != null) {
            factories[type]?.let { return it }
            type = type.superclass
        }
        return null
    }

    /** The command's RESULT type argument, such as Boolean; Unit for a raw return type. */
    private fun getResultType(method: Method): Type {
        if (!ICommand::class.java.isAssignableFrom(method.returnType)) {
            throw IllegalStateException("return type of ${method.name} must be a command")
        }
        // A return type parameterized with Boolean gives Boolean; a raw command type has no type
        // arguments and gives Unit.
        val generic = method.genericReturnType
        if (generic is ParameterizedType) {
            val types = generic.actualTypeArguments
            if (types.isNotEmpty()) return types[0]
        }
        return Unit::class.java
    }

    /** The arguments as bytes, in order; null when the method takes none. */
    private fun packArguments(method: Method, args: Array<out Any?>?): ByteArray? {
        // A method with no arguments passes null to the factory, not an empty array.
        if (args == null || args.isEmpty()) return null
        val annotations = method.parameterAnnotations
        val buffer = BufferBuilder()
        for (i in args.indices) {
            // A null argument adds no bytes, so the arguments after it move to earlier offsets.
            val arg = args[i] ?: continue
            when (arg) {
                is BufferSerializable -> buffer.putBytes(arg.buffer)
                is ByteArray -> buffer.putBytes(arg)
                is Number -> {
                    // toLong truncates floating values toward zero, so 2.9 is packed as 2.
                    val value = arg.toLong()
                    // Each annotation on the parameter writes the value once, so a number with no
                    // size annotation writes nothing and two annotations write it twice.
                    for (annotation in annotations[i]) {
                        when (annotation) {
                            is U8 -> buffer.putU8(value.toInt())
                            is U16 -> buffer.putU16(value.toInt())
                            is U32, is S32 -> buffer.putU32(value)
                            is U64 -> {
                                // The full value is passed for the low word first, then value ushr
                                // 32 for the high word; for 0x100000002 the second call gets 1.
                                buffer.putU32(value)
                                buffer.putU32(value ushr 32)
                            }
                        }
                    }
                }
            }
        }
        return buffer.buffer()
    }

    private fun validateInterface(service: Class<*>) {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
    }
}
