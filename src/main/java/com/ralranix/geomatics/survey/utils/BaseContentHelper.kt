package com.ralranix.geomatics.survey.utils

/**
 * Description: 获取字符串资源工具类
 *
 * @constructor Creates an empty BaseContentHelper.
 */
open class BaseContentHelper {
    /**
     * Both overloads pass straight through to Res, so lookups here and through Res give the same
     * text.
     */
    companion object {
        /**
         * 获取字符串资源
         * @param resId Int 资源
         */
        fun getString(resId: Int): String {
            return Res.getString(resId)
        }

        /**
         * 获取字符串资源
         * @param resId Int 资源
         * @param formatArgs Array<out Any> 参数
         */
        fun getString(resId: Int, vararg formatArgs: Any): String {
            return Res.getString(resId, *formatArgs)
        }
    }
}
