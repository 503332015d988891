package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.land.Land

/**
 * 快速模式 显示流程提示
 */
class ShowFastModeCopyEvent(val land: Land)
