/*
 * An empty class with no members or state, so its instances carry no data.
 */
package com.ralranix.geo.xstation.device.model

class UiEvent
