/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package com.ralranix.cloud.gis.model

class ForgetWirelessBean
