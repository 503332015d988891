/*
 * Declares a class that has no constructor parameters, properties or methods.
 */
package com.ralranix.cloud.gis.model

class DisconnectWirelessBean
