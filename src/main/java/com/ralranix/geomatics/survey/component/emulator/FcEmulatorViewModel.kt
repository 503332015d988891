/*
 * Turns the emulator on or off by sending a setEmulator command over the local session to the
 * given uav's local endpoint. Each method builds the command inside a SimpleTask's run and waits
 * up to 1000 ms for the reply. The Boolean result becomes a success or failure toast, while a
 * thrown error goes to onError and shows its message. Start sends flag 1 with a filled data set
 * that places the aircraft at the given center and altitude, and stop sends flag 0 with no data
 * set. Each task's disposable is added to the inherited mDisposable.
 */
package com.ralranix.geomatics.survey.component.emulator

import android.app.Application

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetEmulatorData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.ui.base.BaseViewModel
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.ILatLng

class FcEmulatorViewModel(application: Application) : BaseViewModel(application) {

    /**
     * center sets both the emulated position and home, altitude is the value the fragment shows in
     * metres, and uav supplies the endpoint the command is sent to.
     */
    fun openFcEmu(center: ILatLng, altitude: Double, uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean? {
                val localSession = SessionManager.getLocalSession()
                val localEndpoint = uav.localEndpoint
                // SetEmulatorData takes the flag first and the data set second; start passes 1
                // here, and stopFcEmu passes 0 with null.
                val command = CommandManager.fcCommand.setEmulator(
                    SetEmulatorData(1, SetEmulatorData.DataSet().also { ds ->
                        // 经纬度按1e7缩放，高度按1000缩放
                        val lng = (center.longitude * 1E7).toInt()
                        // Double.toInt truncates toward zero and clamps at the Int limits. For
                        // example, latitude 30.5 gives 305000000, and longitude 180 gives
                        // 1800000000, which is still below Int.MAX_VALUE, 2147483647.
                        val lat = (center.latitude * 1E7).toInt()
                        // An altitude of 50.0 becomes 50000, and 12.3456 becomes 12345, because
                        // anything below a thousandth is dropped.
                        val alt = (altitude * 1E3).toInt()

                        // Every field in this block is a fixed constant except the home and
                        // current position fields further down, which take the scaled inputs.
                        ds.UseGPSState = 6
                        //前推时间
                        ds.Latency = 0
                        ds.VelocityLatency = 0
                        //可识别方向的GPS模块
                        ds.GPSHeadFlag = 1
                        ds.RawNSV = 20
                        //航向精度
                        ds.GPSHeadAccuracy = 1
                        ds.PositioningAccuracy = 1
                        //航速精度
                        ds.VelocityAccuracy = 1
                        //状态标志位
                        ds.Status = 0
                        //经典差分信号时间
                        ds.DiffAge = 1
                        //NSV 卫星数目
                        ds.NSV = 20
                        //定位模式
                        ds.FixMode = 6
                        //温度
                        ds.XTemp = 55
                        ds.YTemp = 55
                        ds.ZTemp = 55
                        //使用GPS状态
                        ds.UseGPSState = 6
                        //航向误差
                        ds.ConrolHeadErr = 0
                        //使用光流状态
                        ds.UseFlowState = 0
                        //高度校准
                        ds.BaroCorrectState = 1
                        //航向预测累计误差
                        ds.HeadErrBadFlag = 0
                        //MAG 状态
                        ds.MagState = 3
                        //陀螺状态
                        ds.GyroTestState = 1
                        //加速度传感器状态
                        ds.AccelTestState = 1
                        //RTK和航姿高度差
                        ds.RTKHeightErr = 0
                        //粗定位和GPS的位置偏差
                        ds.RTKPositionErr = 0
                        ds.UseEstimateHeadingState = 0
                        ds.XGyro = 0
                        ds.YGyro = 0
                        ds.ZGyro = 0
                        ds.XAccel = 0
                        ds.YAccel = 0
                        ds.ZAccel = 0

                        ds.RollAngle = 1
                        ds.PitchAngle = -1
                        ds.YawAngle = 1
                        ds.RollRate = 0
                        ds.PitchRate = 0
                        ds.YawRate = 0
                        ds.XPosition = 1
                        ds.YPosition = -1
                        ds.ZPosition = 1
                        ds.XEerthAccel = 0
                        ds.YEerthAccel = 0
                        ds.ZEerthAccel = 0
                        ds.XV = 0
                        ds.YV = 0
                        ds.ZV = 0
                        ds.XINSV = 0
                        ds.YINSV = 0
                        ds.ZINSV = 0
                        ds.BaroV = 0
                        ds.BaroPosition = 0

                        // Home and current position get the same scaled coordinates and altitude,
                        // so the emulated aircraft starts at its home point.
                        ds.LoHome = lng
                        ds.LaHome = lat
                        ds.AlHome = alt
                        ds.ITOW = 0
                        ds.Week = 1975
                        ds.Lo = lng
                        ds.La = lat
                        ds.Al = alt
                        ds.XGpsV = 0
                        ds.YGpsV = 0
                        ds.ZGpsV = 0
                        ds.GPSHead = 0
                        ds.Restart = 1
                        ds.Mode = 2
                    })
                )
                // A missing local session or a null result both give false rather than an error,
                // so onSuccess fires and shows a failure toast when nothing was sent or
                // the UAV did not confirm.
                return localSession?.call(command)?.setTo(localEndpoint)?.timeout(1000L)
                    ?.execute()?.result ?: false
            }

            // Only the Boolean chooses the message: true shows the started toast and false shows
            // the failure toast.
            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                if (result) ToastUtils.showToast("FC Emulator Started")
                else ToastUtils.showErrorToast("Failed to start FC Emulator")
            }

            // This path runs when the task reports a Throwable instead of a result, so the toast
            // adds the exception message to the failure text.
            override fun onError(error: Throwable) {
                super.onError(error)
                ToastUtils.showErrorToast("Failed to start FC Emulator, ${error.message}")
            }

        }.start().disposable!!)
    }

    /**
     * Only the uav is needed, because stopping sends flag 0 and a null data set instead of a
     * position.
     */
    fun stopFcEmu(uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean? {
                val localSession = SessionManager.getLocalSession()
                val localEndpoint = uav.localEndpoint
                val command = CommandManager.fcCommand.setEmulator(SetEmulatorData(0, null))
                // As with start, a missing session gives false and a failure toast
                // shows.
                return localSession?.call(command)?.setTo(localEndpoint)?.timeout(1000L)
                    ?.execute()?.result ?: false
            }

            // As in openFcEmu, true shows the stopped toast, and false, including when there is no
            // session, shows the failure toast.
            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                if (result) ToastUtils.showToast("FC Emulator Stopped")
                else ToastUtils.showErrorToast("Failed to stop FC Emulator")
            }

            // This path runs when the stop task reports a Throwable, and the toast adds the
            // exception message to the failure text.
            override fun onError(error: Throwable) {
                super.onError(error)
                ToastUtils.showErrorToast("Failed to stop FC Emulator, ${error.message}")
            }
        }.start().disposable!!)
    }

}
