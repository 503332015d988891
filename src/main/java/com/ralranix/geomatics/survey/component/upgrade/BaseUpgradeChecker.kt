/*
 * Base for upgrade checks; subclasses deliver a DeviceUpgradeInfo list on success.
 */
package com.ralranix.geomatics.survey.component.upgrade

import com.ralranix.agri.common.executor.SimpleTask

abstract class BaseUpgradeChecker :SimpleTask<Unit,List<DeviceUpgradeInfo>>() {
}
