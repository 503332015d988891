/*
 * Abstract HTTP-style header that subclasses supply as a name and value pair.
 */
package com.ralranix.geomatics.cloud.header;

public abstract class BaseHeader {
   public abstract String name();
   public abstract String value();
}
