/*
 * Describes the Station module to the module-initialization contract: a fixed name and version,
 * and a package name taken from the class, with "Station" as fallback. Init prepares the area and
 * length unit helpers with the context.
 */
package com.ralranix.geo.xstation

import android.content.Context
import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class AppModuleHandler:IModuleInitializable {
    override fun getModuleName(): String {
        return "Station"
    }

    override fun getModuleVersion(): String {
        return "1.1.3"
    }

    override fun getModulePackageName(): String {
        return this.javaClass.`package`?.name ?: "Station"
    }

    override fun init(context: Context) {
        AreaUnits.init(context)
        LengthUnits.init(context)
    }
}
