/*
 * Discovers feature modules by reflection and runs their one-time startup. register builds the
 * class name <namespace>.AppModuleHandler, instantiates it and stores it under that namespace.
 * dispatchInit then calls init on each stored handler in registration order, once per instance,
 * and getList exposes the handlers as module info. All public methods lock on the same instance.
 */
package com.ralranix.agri.common

import android.app.Application
import android.util.Log

import com.ralranix.agri.common.interfaces.IModuleInfo
import com.ralranix.agri.common.interfaces.IModuleInitializable

import java.util.ArrayList
import java.util.LinkedHashMap

class ModuleInitializer {

    /**
     * Registration order sets init order; re-registering a namespace replaces its handler but
     * keeps its original position.
     */
    private val handlers = LinkedHashMap<String, IModuleInitializable>()
    private var init = false

    @Synchronized
    fun register(moduleNamespace: String) {
        val classPath = "$moduleNamespace.AppModuleHandler"
        try {
            val classLoader = javaClass.classLoader
            // Example: namespace "com.x.farm" loads class "com.x.farm.AppModuleHandler" through
            // its no-argument constructor.
            val handler = classLoader?.loadClass(classPath)?.newInstance() as IModuleInitializable
            handlers[moduleNamespace] = handler
        } catch (e: ClassNotFoundException) {
            Log.e("App", "module handler is not found: ${e.message}")
        } catch (e: InstantiationException) {
            Log.e("App", "module handler create fail: ${e.message}")
        } catch (e: IllegalAccessException) {
            Log.e("App", "module handler create fail: ${e.message}")
        }
    }

    @Synchronized
    fun unregister(moduleNamespace: String) {
        TODO()
    }

    @Synchronized
    fun dispatchInit(appContext: Application) {
        if (!init) {
            handlers.forEach { (_, handler) ->
                handler.init(appContext)
                Log.d(
                    "App",
                    "init module: { name='${handler.getModuleName()}', version=${handler.getModuleVersion()}, namespace=${handler.getModulePackageName()}}"
                )
            }
            // Set only after the loop, so modules registered later are never initialized by this
            // instance.
            init = true
        }
    }

    @Synchronized
    fun getList(): List<IModuleInfo> {
        val list = ArrayList<IModuleInfo>()
        handlers.forEach { (_, handler) ->
            list += handler
        }
        return list
    }
}
