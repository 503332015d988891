/*
 * Module info plus an init step that receives a Context.
 */
package com.ralranix.agri.common.interfaces

import android.content.Context

/**
 * 模块是否需要初始化
 */
interface IModuleInitializable : IModuleInfo {
    fun init(context: Context)
}
