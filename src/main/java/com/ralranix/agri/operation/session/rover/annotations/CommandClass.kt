/*
 * Tags a class with a reference to another class, which stays readable through reflection at
 * runtime.
 */
package com.ralranix.agri.operation.session.rover.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CommandClass(val value: KClass<*>)
