/*
 * Runtime method annotation whose monitorFilter lists the hotspot states a registered receiver
 * method is invoked for; it defaults to all four.
 */
package com.ralranix.geomatics.utils.NetWork;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ApMonitor {
    ApState[] monitorFilter() default {ApState.OPENING, ApState.OPENED, ApState.CLOSING, ApState.CLOSED};
}
