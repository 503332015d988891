/*
 * Holds a single IStore named XSTATION for the whole process. init must run first, or the !! in
 * getEasyStore throws.
 */
package com.ralranix.geo.xstation.utils

import android.content.Context

import com.ralranix.support.easystore.EasyStore
import com.ralranix.support.easystore.IStore

class EasyStoreHelper {
    companion object {
        private const val NAME = "XSTATION"
        private var easyStore: IStore? = null
        fun init(context: Context) {
            easyStore = EasyStore.get(context, NAME)
        }

        fun getEasyStore(): IStore {
            return easyStore!!
        }
    }
}
