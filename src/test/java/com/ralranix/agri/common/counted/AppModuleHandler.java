package com.ralranix.agri.common.counted;

import android.content.Context;

import com.ralranix.agri.common.interfaces.IModuleInitializable;

import java.util.ArrayList;
import java.util.List;

/** A module namespace for ModuleStartTest: its handler notes each init it gets. */
public class AppModuleHandler implements IModuleInitializable {
    /**
     * Static and never cleared here; the test clears it before it starts counting.
     */
    public static final List<Context> INITS = new ArrayList<>();

    @Override public String getModuleName() { return "Counted"; }
    @Override public String getModuleVersion() { return "1"; }
    /**
     * Returns this class's own package, so the handler reports the namespace it was found in.
     */
    @Override public String getModulePackageName() { return getClass().getPackage().getName(); }
    @Override public void init(Context context) { INITS.add(context); }
}
