/*
 * Declares an empty class with no properties or methods.
 */
package com.ralranix.cloud.gis.model

class ConnectWirelessBean
