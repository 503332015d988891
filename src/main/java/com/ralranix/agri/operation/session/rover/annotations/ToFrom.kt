/*
 * Attaches one Int to a function, getter or setter.
 */
package com.ralranix.agri.operation.session.rover.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Runtime retention lets reflection read the Int from the annotated function or accessor.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class ToFrom(val value: Int)
