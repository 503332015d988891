package com.ralranix.geomatics.ui.event

/**
 * Description //UI更新辅助标记
 */
class UIUpdateEvent(var timestamp: Long)
