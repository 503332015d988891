package com.ralranix.geomatics.utils.executor

/**
 * Description: 进度任务简单实现
 */
abstract class SimpleProgressTask<PROGRESS, RESULT> : AbstractProgressTask<PROGRESS, RESULT>()
