package com.ralranix.member.util.executor

/**
 * @Description: task of simple
 *
 *
 * 1. will be run at worked thread.
 * 2. will not check internet.
 * 3. will not check user.
 */
abstract class SimpleTask<RESULT> : AbstractTask<RESULT>()
