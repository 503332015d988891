package com.ralranix.geomatics.utils.executor

/**
 * Description: 任务简单实现
 */
abstract class SimpleTask<RESULT> : AbstractTask<RESULT>()
