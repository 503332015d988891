/*
 * Holds the fragment used by the station rename task and its success callbacks.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class StationRenameListener(val fragment: DeviceGeneralFragment)
