/*
 * Checks that ModuleInitializer loads a handler for each registered namespace in registration
 * order, skips a namespace with no handler, and runs each handler's init only once across repeated
 * dispatchInit calls. The Counted namespace's handler records every Application it is given in a
 * static list, so the list's size counts its inits. A namespace registered after a dispatch is
 * listed but does not make a later dispatch re-run the earlier inits.
 */
package com.ralranix.agri.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ralranix.agri.common.counted.AppModuleHandler;
import com.ralranix.agri.common.interfaces.IModuleInfo;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The shared base's module start-up: ModuleInitializer as GeoSurveyApp
 * uses it (register each module's namespace, then dispatchInit with the Application).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    @Test
    public void eachNamespaceHandlerLoadsInOrderAndInitsOnceAMissingOneIsSkipped() {
        Application app = StartScreen.open().app;
        // INITS is static and outlives a single test, so it is emptied before anything is
        // dispatched.
        AppModuleHandler.INITS.clear();
        ModuleInitializer modules = new ModuleInitializer();
        modules.register("com.ralranix.agri.rtkbasesetting");
        // No handler exists for this namespace, so the list below holds two entries, not three.
        modules.register("com.ralranix.agri.no_such_module");
        modules.register("com.ralranix.agri.common.counted");
        // Module names follow registration order: the rtkbasesetting namespace first, then
        // Counted.
        assertEquals(Arrays.asList("Rtk Base Setting", "Counted"),
                modules.getList().stream().map(IModuleInfo::getModuleName).collect(Collectors.toList()));

        modules.dispatchInit(app);
        // The second dispatch must not re-init: only one entry is expected below, although
        // dispatchInit ran twice.
        modules.dispatchInit(app);
        assertEquals(1, AppModuleHandler.INITS.size());
        assertSame(app, AppModuleHandler.INITS.get(0));

        // registered after the dispatch: listed, never initialised by it
        modules.register("com.ralranix.geo.xstation");
        modules.dispatchInit(app);
        // The late namespace is listed, giving three modules, while Counted's init count stays at
        // one after the third dispatch.
        assertEquals(3, modules.getList().size());
        assertEquals(1, AppModuleHandler.INITS.size());
    }
}
