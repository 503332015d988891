/*
 * Reports fixed name and version strings for this module to the host and, on init, prepares length
 * units and selects the OSMDROID map.
 */
package com.ralranix.agri.rtkbasesetting

import android.content.Context
import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.rtkbasesetting.map.MapFactory
import com.dorravia.support.unit.LengthUnits

class AppModuleHandler : IModuleInitializable{

    override fun getModuleName(): String {
        return "Rtk Base Setting"
    }

    public override fun getModuleVersion(): String {
        return "1.0.0"
    }

    public override fun getModulePackageName(): String {
        // Falls back to the module name when the class has no package information.
        return javaClass.getPackage()?.getName()?: "Rtk Base Setting"
    }

    public override fun init(context: Context) {
        LengthUnits.init(context)
        MapFactory.init(MapFactory.OSMDROID)
    }

}
