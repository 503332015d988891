/*
 * Runtime annotation for types, carrying one required string value that reflection can read from
 * the annotated class.
 */
package com.ralranix.agri.operation.session.rover.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolVersion {
    String value();
}
