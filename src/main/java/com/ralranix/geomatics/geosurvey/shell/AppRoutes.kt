/*
 * Fills ARouter's route table by hand. register loads each listed class by name, takes its group
 * from the path and adds one dynamic route group per group name, after first adding ARouter's own
 * group if its class is present. A class that cannot be found is skipped quietly, so its path
 * simply has no route.
 */
package com.ralranix.geomatics.geosurvey.shell

import android.app.Activity
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.IRouteGroup

/**
 * The app's ARouter paths. The modules carry no generated route groups, so the start registers
 * them here, one group per first path segment; a path whose class is not in this build is left out.
 */
object AppRoutes {
    /**
     * Pairs of path and class name; the first path segment names the group, e.g. both /auth
     * entries go into the group auth.
     */
    private val routes = listOf(
        "/auth/splash" to "com.ralranix.agri.auth.ui.SplashActivity",
        "/auth/login" to "com.ralranix.agri.auth.ui.LoginV2Activity",
        "/auth/reLogin" to "com.ralranix.agri.auth.ui.ReLoginDialogFragment",
        "/auth/teamManage" to "com.ralranix.agri.auth.ui.TeamManageDialogFragment",
        "/geosurvey/home2" to "com.ralranix.geomatics.survey.MainActivity",
        "/geosurvey/session" to "com.ralranix.geomatics.survey.session.RCSessionProvider",
        "/member/home" to "com.ralranix.member.MemberCenterActivity",
        "/activation/home" to "com.ralranix.deviceactivation.ui.DeviceActivationActivity",
        "/rtkbasesetting/home" to "com.ralranix.agri.rtkbasesetting.ui.activity.MainActivity",
        "/xstation/home" to "com.ralranix.geo.xstation.ui.activity.HomeActivity"
    )

    /**
     * Called before ARouter.init: the groups go in through ARouter's own means for route groups
     * registered without generated code (LogisticsCenter.addRouteGroupDynamic, which the facade's
     * addRouteGroup calls once ARouter is up), ARouter's own group (interceptor and autowired
     * services) among them, so that init's after-init step finds the interceptor service.
     */
    fun register() {
        (classOrNull("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$arouter")?.newInstance() as? IRouteGroup)
            ?.let { LogisticsCenter.addRouteGroupDynamic("arouter", it) }
        // For /auth/login, split('/') gives an empty string, auth and login, so index 1 is the
        // group; grouping puts each group's routes together in one IRouteGroup.
        routes.mapNotNull { (path, name) -> classOrNull(name)?.let { Triple(path, it, path.split('/')[1]) } }
            .groupBy { it.third }
            .forEach { (group, entries) ->
                LogisticsCenter.addRouteGroupDynamic(group, IRouteGroup { atlas ->
                    entries.forEach { (path, cls, _) ->
                        atlas[path] = RouteMeta.build(typeOf(cls), cls, path, group, -1, Int.MIN_VALUE)
                    }
                })
            }
    }

    /**
     * Activity is tested first, then IProvider; anything else, such as the listed dialog
     * fragments, is registered as a fragment.
     */
    private fun typeOf(cls: Class<*>) = when {
        Activity::class.java.isAssignableFrom(cls) -> RouteType.ACTIVITY
        IProvider::class.java.isAssignableFrom(cls) -> RouteType.PROVIDER
        else -> RouteType.FRAGMENT
    }

    /**
     * Only ClassNotFoundException is caught; Class.forName also initializes the class, and errors
     * raised there still propagate.
     */
    private fun classOrNull(name: String) = try {
        Class.forName(name)
    } catch (e: ClassNotFoundException) {
        null
    }
}
