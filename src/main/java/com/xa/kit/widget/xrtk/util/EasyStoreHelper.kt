/*
 * Keeps one shared store opened under the name MAPPING; init must run before getEasyStore, which
 * throws NullPointerException until then.
 */
package com.xa.kit.widget.xrtk.util

import android.content.Context
import com.ralranix.support.easystore.EasyStore
import com.ralranix.support.easystore.IStore

/**
 * 偏好配置辅助类
 */
class EasyStoreHelper {
    companion object {
        private val NAME = "MAPPING"
        private var easyStore: IStore? = null

        fun init(context: Context) {
            easyStore = EasyStore.get(context, NAME)
        }

        fun getEasyStore() = easyStore ?: throw NullPointerException()
    }
}
