package com.ralranix.deviceactivation.network.bean

import androidx.annotation.Keep

/**
 * The answer to an activation-code check; callers only need it to be present (status 200 with a
 * body means the code is accepted).
 */
@Keep
class CheckCodeBean
