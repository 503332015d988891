/*
 * A circular hold-to-check control: startAnima grows a stroked arc from the top through a full
 * turn over five seconds, and that animation's start and cancel callbacks start and cancel a
 * background SimpleTask. The task polls the PeriodChecker entries, then announces the result and
 * two reminders by speech and toast. The task callbacks move status to STATUS_START, then to
 * STATUS_COMPLETE or STATUS_CANCEL, and report each step to the listener. Detaching the view after
 * a completed check counts as the finger lifting and fires onFingerUp. The checker list is filled
 * once per instance in the constructors and is read by both the task and getNoPassString.
 */
package com.ralranix.geomatics.survey.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.geomatics.survey.component.flight.route.Checker
import com.ralranix.geomatics.survey.component.flight.route.PeriodChecker
import com.ralranix.geomatics.survey.component.flight.route.RtkChangeChecker
import com.ralranix.geomatics.survey.component.flight.route.RtkTimeoutStateChecker
import com.ralranix.geomatics.survey.component.flight.route.SatellitesChangeChecker
import com.ralranix.geomatics.survey.component.flight.route.UserChecker
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.SoundEffectUtil
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.utils.ToastUtils
import timber.log.Timber

class CheckProgressView : View {

    companion object {
        const val STATUS_START = 1
        const val STATUS_COMPLETE = 2
        const val STATUS_CANCEL = 3
        const val STATUS_FINGER_UP = 4
    }

    /**
     * Degrees of arc drawn clockwise from the top, driven from 0 to 360 by the animator.
     */
    private var sweepAngle = 0f
    private var radius: Float = 100f
    private var strokeWidth = 10f
    private var strokePaint: Paint = Paint()
    private var bgPaint: Paint = Paint()

    private var strokeColor = 0xff00ff00.toInt()
    private var bgColor = 0x3300FF00

    private var animator: ValueAnimator? = null
    /**
     * Starts at 0, which matches none of the STATUS_ constants, until the first check begins.
     */
    private var status = 0
    private var checkTask: SimpleTask<String, Boolean>? = null
    private var listener: OnUavCheckViewListener? = null
    /**
     * Shared by the background task and getNoPassString; only the PeriodChecker entries in it are
     * polled.
     */
    private val checkers = ArrayList<Checker>()


    constructor(context: Context?) : super(context) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The float-bounds drawArc overload needs API 21, so below Lollipop nothing is drawn, and
        // startAnima also does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With the defaults, the filled background circle is centered at (110, 110) with
            // radius 100, and the arc starts at -90 degrees, the top.
            canvas.drawCircle(radius + strokeWidth, radius + strokeWidth, radius, bgPaint)
            canvas.drawArc(
                strokeWidth / 2,
                strokeWidth / 2,
                2 * (radius + strokeWidth),
                2 * (radius + strokeWidth),
                -90f,
                sweepAngle,
                false,
                strokePaint
            )
        }
    }


    fun startAnima(uav: Uav) {

        // A second call while the animator runs does nothing; otherwise a fresh animator replaces
        // the old one.
        if (animator != null && animator!!.isRunning) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The default interpolator eases in and out, so at 2500 ms of the 5000 ms the sweep is
            // exactly 180 degrees.
            animator = ValueAnimator.ofFloat(0f, 360f)
            animator?.duration = 5000

            animator?.addUpdateListener {
                sweepAngle = it.animatedValue as Float
                invalidate()
            }

            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelCheck()
                }

                // The check starts together with the animation, so it runs while the arc fills
                // rather than after it.
                override fun onAnimationStart(animation: Animator) {
                    startCheck(uav)
                }

            })

            animator?.start()
        }
    }


    fun cancelAnima() {
        animator?.cancel()
    }


    private fun startCheck(uav: Uav) {

        // Guards against a second task while one is still running.
        if (checkTask != null && checkTask!!.isRunning) {
            return
        }

        checkTask = object : SimpleTask<String, Boolean>() {
            override fun run(): Boolean {

                // Poll the period checkers five times, 500 ms apart
                var count = 5
                // The test happens before the decrement, giving exactly five passes with count 5
                // down to 1. That is about 2.5 s of polling, and with the two 1 s pauses below the
                // task takes about 4.5 s, inside the 5 s animation.
                while (count-- > 0) {
                    if (Thread.currentThread().isInterrupted) {
                        break
                    }
                    try {
                        for (checker in checkers) {
                            if (checker is PeriodChecker) {
                                checker.check(uav)
                            }
                        }
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        // Restoring the interrupt flag lets the isInterrupted test at the top of
                        // the next pass end the loop.
                        Thread.currentThread().interrupt()
                    }
                }

                // Checkers are marked completed after polling, whether the loop ran all five
                // passes or stopped on an interrupt.
                checkers.forEach {
                    if (it is PeriodChecker) {
                        it.isCompleted = true
                    }
                }

                var noPassStr = getNoPassString()
                // A null or empty result means no PeriodChecker failed, so the fixed default
                // message is announced instead.
                noPassStr = if (TextUtils.isEmpty(noPassStr)) "定位系统正常" else noPassStr
                publishProgress(noPassStr!!)
                Thread.sleep(1000)
                publishProgress("请确认起飞范围内10米无人")
                Thread.sleep(1000)
                publishProgress("请确认作业航线区域无人")
                return true
            }

        }

        // onPrepare sets STATUS_START. onSuccess sets STATUS_COMPLETE, which onDetachedFromWindow
        // later needs. onCancelled also drops the listener, so no further events are reported
        // until a new listener is set.
        checkTask?.onPrepare {
            listener?.onStart()
            status = STATUS_START
            KitUtil.speak("开始检查航线上传")
        }?.onProgress {
            KitUtil.speakAndSound(it, SoundEffectUtil.NOTIFY)
            ToastUtils.showToast(it)
        }?.onSuccess {
            listener?.onComplete()
            status = STATUS_COMPLETE
            KitUtil.speakAndSound("检查成功, 请抬起手指上传航线", SoundEffectUtil.SUCCESS)
            ToastUtils.showSuccessToast("检查成功, 请抬起手指上传航线")
        }?.onError {}?.onCancelled {
            listener?.onCancel()
            listener = null
            status = STATUS_CANCEL
            KitUtil.speakAndSound("取消上传检查", SoundEffectUtil.FAILURE)
            ToastUtils.showErrorToast("取消上传航线检查")
        }?.start()


    }


    private fun cancelCheck() {
        checkTask?.cancel()
    }


    /**
     * Property initializers run before any secondary constructor body, so userConfirm1 and
     * userConfirm2 are already set here although they are declared below. The insertion order
     * decides which failure getNoPassString reports.
     */
    private fun addCheckers() {
        checkers.add(SatellitesChangeChecker())
        checkers.add(RtkChangeChecker())
        checkers.add(RtkTimeoutStateChecker())
        checkers.add(userConfirm1)
        checkers.add(userConfirm2)
    }

    private val userConfirm1 = UserChecker()
    private val userConfirm2 = UserChecker()


    /**
     * Returns the noPassMessage of the first PeriodChecker, in list order, whose isPass is false,
     * or null when all of them pass or there are none.
     */
    private fun getNoPassString(): String? {
        for (checker in checkers) {
            if (checker is PeriodChecker) {
                if (!checker.isPass()) {
                    return checker.noPassMessage
                }
            }
        }
        return null
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("onAttachedToWindow()")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("onDetachedFromWindow()")
        // Only a completed check turns detaching into a finger-up; in any other status, detaching
        // leaves status and listener unchanged.
        if (status == STATUS_COMPLETE) {
            status = STATUS_FINGER_UP
            listener?.onFingerUp()
            listener = null
        }
    }


    /**
     * Must be set before startAnima for onStart to be delivered; cancellation and finger-up both
     * clear it again.
     */
    fun setOnUavCheckViewListener(listener: OnUavCheckViewListener?) {
        this.listener = listener
    }


    interface OnUavCheckViewListener {

        fun onStart()

        fun onCancel()

        fun onComplete()

        fun onFingerUp()
    }
}
