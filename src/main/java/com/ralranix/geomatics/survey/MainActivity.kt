/*
 * Hosts the survey screen. Users without an access token are sent to the splash route. Otherwise
 * the activity requests location, storage and phone permissions before creating the osmdroid map,
 * its camera manager and the root HomeFragment. Through IHomeDelegate it lends the map, camera
 * tool and per-UAV overlay map to fragments; getMap and getCameraTool throw until the grant
 * callback has run. USB listening follows the resume/pause cycle, and onDestroy tears down shared
 * state unless a configuration change has replaced this instance.
 */
package com.ralranix.geomatics.survey

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.constant.PermissionConstants
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.bugly.Bugly
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.geomatics.repository.interfaces.KMLFilePathEvent
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.map.MapCameraManager
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.deviceactivation.util.PermissionHelper
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.utils.usb.UsbConnectionManager
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.geomatics.utils.Bus
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

import java.util.Collections
import java.util.HashMap

import me.yokeyword.fragmentation.ISupportFragment

import org.osmdroid.tileprovider.BitmapPool

import timber.log.Timber

class MainActivity : BaseActivity(), IHomeDelegate {


    override fun getLayoutId(): Int = R.layout.activity_survey_fly

    /**
     * A synchronized wrapper lets overlays be added or removed from several threads, but iterating
     * its views still needs a lock on the map itself.
     */
    private var uavMapOverlays: MutableMap<Uav, UavMapOverlayGroup> = Collections.synchronizedMap(HashMap())


    private var map: IMap? = null

    private var mapCameraTool: MapCameraManager? = null

    private var homeFragment: HomeFragment? = null

    /**
     * Set by onConfigurationChanged so that onDestroy leaves the session, sticky events, bitmap
     * pool and upload queue for the new instance.
     */
    private var replacedByNewInstance = false

    override fun initView(savedInstanceState: Bundle?) {

        // With no access token, the activity finishes before any map or fragment is created.
        if(TextUtils.isEmpty(AccountManager.getInstance().user.accessToken)){
            ARouter.getInstance().build("/auth/splash").navigation()
            finish()
            return
        }
        //沉浸式状态栏 这里的代码一定要放到Fragment loadRootFragment之前
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        // The map manager takes the user's guid as its token, then loads its config with this
        // activity.
        MapManager.instance.token = AccountManager.getInstance().user.guid
        MapManager.instance.config.load(this)
        loadHome()
    }

    private fun loadHome() {

        // The home screen is loaded only from the granted callback. Denial calls loadHome again,
        // which requests the permissions again.
        PermissionHelper.request(object : PermissionHelper.OnPermissionGrantedListener {
            override fun onPermissionGranted() {
                initMap()
                TaskQueueManager.getInstance().initDir()
                AreaUnits.init(KitUtil.app)
                LengthUnits.init(KitUtil.app)
                VolumeUnits.init(KitUtil.app)
                SpeedUnits.init(KitUtil.app)
                homeFragment = HomeFragment()
                // The fragment is loaded into fl_main_root only after initMap, so by then getMap
                // and getCameraTool return non-null values.
                loadRootFragment(R.id.fl_main_root, homeFragment as ISupportFragment)
            }
        }, object : PermissionHelper.OnPermissionDeniedListener {
            override fun onPermissionDenied() {
                loadHome()
            }
        }, PermissionConstants.LOCATION, PermissionConstants.STORAGE, PermissionConstants.PHONE)
    }


    private fun initMap() {
        //加载地图框架
        SurveyIniter.initOsmdroid()
        map = OsmdroidMapFactory.createMap(this)
        // The camera manager wraps the map created on the previous line, so map!! cannot fail
        // here.
        mapCameraTool = MapCameraManager(map!!);
    }


    /**
     * Throws NullPointerException if called before the grant callback created the map, or after
     * onDestroy cleared it.
     */
    override fun getMap(): IMap {
        return map!!
    }

    override fun getCameraTool(): MapCameraManager {
        return mapCameraTool!!
    }

    override fun getUavMapOverlays(): MutableMap<Uav, UavMapOverlayGroup> {
        return uavMapOverlays
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d("onKeyDown keyCode=" + KeyEvent.keyCodeToString(keyCode))
        // A custom key opens the crash-land dialog and consumes the event; any other key goes to
        // the default handling.
        val isCustomKey = KeyIdentifier.ifCustomKey(keyCode)
        if (isCustomKey) {
            val dialog = CrashLandDialogFragment()
            dialog.show(fragmentManager, "SelfDestruct")

            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SurveyIniter.init()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means USB events are handled only while
        // the activity is in the foreground.
        UsbConnectionManager.register(this)
    }

    override fun onPause() {
        super.onPause()
        UsbConnectionManager.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: the session first, then the sticky events, overlays and map, then the
        // pooled bitmaps and the upload queue. The fields are set to null last so stale references
        // are released. Global state is kept when a fresh instance has replaced this one.
        if (!replacedByNewInstance) {
            SessionManager.destroy()
            Bus.removeAllStickyEvents()
        }
        uavMapOverlays.clear()
        // The ?. calls cover an activity that finished in initView or never got permission, where
        // map and mapCameraTool are still null.
        map?.dispose()
        mapCameraTool?.destroy()
        if (!replacedByNewInstance) {
            BitmapPool.getInstance().clearBitmapPool()
            TaskQueueManager.getInstance().stop()
        }
        map = null
        mapCameraTool = null
        homeFragment  = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the KML request code that carries data posts the chosen
        // path, as a sticky event on Bus.
        if(resultCode == RESULT_OK
            && requestCode == KMLFilePathEvent.KML_REQUEST_CODE
            && data != null){
            // getStringExtra returns null when the extra is absent, and that null is passed into
            // the event.
            val pathName = data.getStringExtra("result_file_path")
            Bus.postSticky(KMLFilePathEvent(pathName))
        }
    }



    /**
     * 横竖屏切换尺寸会变化，重绘
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK clears the task, so this instance is destroyed and a fresh one
        // starts. The flag is set before startActivity so that the later onDestroy sees it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        replacedByNewInstance = true
        startActivity(intent)
    }


}
