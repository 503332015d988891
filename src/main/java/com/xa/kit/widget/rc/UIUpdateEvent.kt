/*
 * Holds only a timestamp, which can be changed after construction.
 */
package com.xa.kit.widget.rc

class UIUpdateEvent(var timestamp: Long)
