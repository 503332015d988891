/*
 * Attaches one Int to a function, getter or setter.
 */
package com.ralranix.agri.operation.session.rover.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Runtime retention makes the Int readable reflectively from the annotated method or accessor.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class RcType(val value: Int)
