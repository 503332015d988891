/*
 * Declares a base class that adds nothing to AbstractProgressTask.
 */
package com.ralranix.geomatics.survey.utils.executor

abstract class SimpleProgressTask<PROGRESS, RESULT> : AbstractProgressTask<PROGRESS, RESULT>()
