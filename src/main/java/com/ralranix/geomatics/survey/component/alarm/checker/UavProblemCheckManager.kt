/*
 * Runs problem checks for each UAV and turns alarm broadcasts into speech and vibration. start
 * registers the alarm receiver and subscribes to the Bus, so each UavCheckEvent reaches check. The
 * first time check sees a serial number it builds five checkers for it, and it reuses them after
 * that. check and reset share the checker map under one lock, and stop clears the map, so checkers
 * built after a restart begin from fresh state.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.model.event.UavCheckEvent
import com.ralranix.geomatics.survey.model.uav.Uav
import com.xa.kit.util.VibrationUtils
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.utils.Bus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 *管理器
 *
 */
object UavProblemCheckManager {
    /**
     * Checker lists keyed by UAV serial number; every entry lives until reset clears the whole
     * map.
     */
    private val mCheckers = HashMap<String, List<Checker<Uav>>?>()
    private val sync = Object()
    private val alarmReceiver by lazy { AlarmBroadcastReceiver() }
    /**
     * True from start until the receiver is unregistered, so stop skips unregistering a receiver
     * that was never registered.
     */
    private var isStart = false

    fun start(context: Context) {
        // Calling stop first keeps a second start from registering the receiver twice and clears
        // the checkers left from the earlier run.
        stop(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(alarmReceiver, IntentFilter(Alarm.INTENT_ACTION), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(alarmReceiver, IntentFilter(Alarm.INTENT_ACTION))
        }
        isStart = true
        Bus.register(this)
        Timber.d("注册Warning广播")
    }

    fun stop(context: Context) {
        reset()
        if (!isStart) {
            return
        }
        try {
            context.unregisterReceiver(alarmReceiver)
            isStart = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Bus.unregister(this)
        Timber.d("注销Warning广播")
    }

    fun check(uav: Uav?) {
        uav ?: return
        synchronized(sync) {
            if (!mCheckers.containsKey(uav.sn)) {
                // uav.sn must be non-null here: with a null serial, containsKey returns false and
                // the !! below then throws.
                KitUtil.app.let { app ->
                    mCheckers[uav.sn!!] = mutableListOf<Checker<Uav>>(
                        FCChecker(app),
                        GNSSChecker(app),
                        BatteryChecker(app),
                        PowerDetector(app),
                        CameraChecker(app)
                    )
                }
            }
            val checkers = mCheckers[uav.sn]!!
            checkers.forEach {
                it.check(uav)
            }
        }
    }

    @Subscribe
    fun uavCheckEvent(event: UavCheckEvent) {
        check(event.uav)
    }

    /**
     * 重置
     *
     */
    fun reset() {
        synchronized(sync) {
            mCheckers.clear()
        }
    }

    class AlarmBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast that carries no Alarm extra is ignored.
            val alarm = intent.getParcelableExtra<Alarm>(Alarm.EXTRA_ALARM) ?: return
            // action is a bit set, so one alarm can both speak and vibrate; for example, action 3
            // passes both this mask and the VIBRATE mask.
            if ((alarm.action and Alarm.SPEAK) == Alarm.SPEAK) {
                alarm.message?.let {
                    KitUtil.speak(it, false)
                }
            }
            if ((alarm.action and Alarm.VIBRATE) == Alarm.VIBRATE) {
                if (alarm.vibrate > 0) {
                    VibrationUtils.vibrate(context)
                }
            }
        }
    }
}
